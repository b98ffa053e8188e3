/*
 * Dialog that only holds view references for a reply input row, which
 * DanceInputTextDialog_ViewBinding fills from a layout and clears on unbind.
 */
package com.alveza.lxy.player;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alveza.lxy.R;
import com.alveza.lxy.views.MentionEditText;

public class DanceInputTextDialog extends Dialog {



    @BindView(R.id.parent)
    public View parent;
    @BindView(R.id.tv_comment_at)
    public ImageView mTvCommentAt;
    @BindView(R.id.ll_send)
    public LinearLayout mLlSend;
    @BindView(R.id.edt_reply)
    public MentionEditText edtReply;
    @BindView(R.id.sent)
    public TextView tvSend;


    /**
     * Protected, so only this package and subclasses can create it; it sets no content view
     * itself.
     */
    protected DanceInputTextDialog(Context context) {
        super(context);
    }
}
