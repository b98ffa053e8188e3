/*
 * Declares three views of a dialog, a close image, an amount text and a receive button, which
 * ButterKnife fills from the given ids.
 */
package com.alveza.basic.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alveza.common.view.DrawableCenterTextView;
import com.alveza.lxy.R;

import app.core.common.dialog.BaseDialog;

public class RedDialog extends BaseDialog {

    @BindView(R.id.iv_close)
    public ImageView ivClose;
    @BindView(R.id.tv_amount)
    public TextView tvAmount;
    @BindView(R.id.tv_receive)
    public DrawableCenterTextView tvReceive;

    protected RedDialog(Context context) {
        super(context);
    }
}
