/*
 * Butter Knife binder for DanceInputTextDialog: the constructor looks up each view by id under a
 * source view and stores it into the dialog's fields, and unbind later nulls them so the dialog no
 * longer holds the views.
 */
package com.alveza.lxy.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alveza.lxy.R;
import com.alveza.lxy.views.MentionEditText;

public class DanceInputTextDialog_ViewBinding implements Unbinder {
  public DanceInputTextDialog target;

  public DanceInputTextDialog_ViewBinding(DanceInputTextDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, so the
    // layout must contain all five ids.
    target.mTvCommentAt = Utils.findRequiredViewAsType(source, R.id.tv_comment_at, "field 'mTvCommentAt'", ImageView.class);
    target.mLlSend = Utils.findRequiredViewAsType(source, R.id.ll_send, "field 'mLlSend'", LinearLayout.class);
    target.edtReply = Utils.findRequiredViewAsType(source, R.id.edt_reply, "field 'edtReply'", MentionEditText.class);
    target.tvSend = Utils.findRequiredViewAsType(source, R.id.sent, "field 'tvSend'", TextView.class);
    target.parent = Utils.findRequiredView(source, R.id.parent, "field 'parent'");
  }

  @Override
  public void unbind() {
    DanceInputTextDialog target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvCommentAt = null;
    target.mLlSend = null;
    target.edtReply = null;
    target.tvSend = null;
    target.parent = null;
  }
}
