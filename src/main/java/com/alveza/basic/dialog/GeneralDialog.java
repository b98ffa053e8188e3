/*
 * Shows a centered, non-cancelable dialog with an optional title, an optional message, up to three
 * text buttons and an optional close icon. Callers may set text and listeners before or after the
 * dialog is shown. Each setter stores its value in a field and also updates the view if that view
 * already exists. initViews, run from onCreate, applies whatever fields were set earlier. Every
 * button first dismisses the dialog and then calls its listener, if one is set, with which 0 for
 * left and right and 1 for bottom.
 */
package com.alveza.basic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alveza.lxy.R;

import app.util.TextListUtils;

import java.util.ArrayList;

public class GeneralDialog extends Dialog {
    public Activity activity;
    public TextView bottomButton;
    public String bottomText;
    public View buttonDivider;
    public RelativeLayout titleLayout;
    public TextView titleView;
    public Boolean closeable = false;
    public TextView leftButton;
    public DialogInterface.OnClickListener leftListener;
    public String leftText;
    public TextView messageView;
    public ImageView closeButton;
    public String message;
    private Orientation orientation = Orientation.horizontal;
    public TextView rightButton;
    public DialogInterface.OnClickListener bottomListener;
    public DialogInterface.OnClickListener rightListener;
    public String rightText;
    public String title;

    public GeneralDialog(Context context) {
        super(context, R.style.AppDialogTheme);
        // The context must be an Activity, because it is cast here and later used by setTitle(int)
        // to resolve strings.
        this.activity = (Activity) context;
        // Back presses and outside touches do not cancel the dialog; the back key is handled in
        // onBackPressed instead.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public enum Orientation {
        vertical, horizontal;
    }

    /**
     * 监听back键点击
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Because the dialog is not cancelable, the base handler does not close it, so this
        // dismiss is what closes the dialog on back.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views and pushes the stored text
        // into them.
        setContentView(R.layout.dialog_general_layout);
        initViews();
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Empty input is ignored, so a title cannot be cleared once set; the other text setters
        // follow the same rule.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        this.title = String.valueOf(title);
        // Before onCreate the views are null, so the value is only stored here and initViews
        // applies it later.
        if (titleView == null) {
            return;
        }
        if (TextUtils.isEmpty(this.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(this.title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public final void initViews() {
        titleLayout = findViewById(R.id.title_layout);
        titleView = findViewById(R.id.title_view);
        messageView = findViewById(R.id.message_view);
        buttonDivider = findViewById(R.id.button_divider);
        leftButton = findViewById(R.id.left_button);
        rightButton = findViewById(R.id.right_button);
        bottomButton = findViewById(R.id.bottom_button);
        closeButton = findViewById(R.id.close_button);
        // Each block turns a stored field into visibility: empty text hides the view, otherwise
        // the view is shown with that text.
        if (TextUtils.isEmpty(leftText)) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setText(leftText);
            leftButton.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(rightText)) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setText(rightText);
            rightButton.setVisibility(View.VISIBLE);
        }
        // Without bottom text, the divider is hidden along with the bottom button.
        if (TextUtils.isEmpty(bottomText)) {
            bottomButton.setVisibility(View.GONE);
            buttonDivider.setVisibility(View.GONE);
        } else {
            bottomButton.setText(bottomText);
            bottomButton.setVisibility(View.VISIBLE);
        }
        // The close button is wired only if closeable is true when the dialog is created; changing
        // the flag later does not affect views that already exist.
        if (closeable) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GeneralDialog.this.dismiss();
                }
            });
        }
        // An empty title hides the whole title layout here, whereas setTitle only toggles the
        // title view itself.
        if (TextUtils.isEmpty(title)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            // Text stored before creation is rendered as HTML here. After creation, setMessage
            // shows it as plain text with literal backslash-n sequences turned into line breaks,
            // so the same string can display differently depending on when it is set.
            messageView.setText(Html.fromHtml(message));
            messageView.setVisibility(View.VISIBLE);
        }

        // Listeners are read through getters at click time, so a listener assigned after this
        // point is still used.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes before the callback, so the callback runs while the dialog is
                // already closing.
                GeneralDialog.this.dismiss();
                if (null != getLeftListener()) {
                    getLeftListener().onClick(GeneralDialog.this, 0);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralDialog.this.dismiss();
                if (null != getRightListener()) {
                    getRightListener().onClick(GeneralDialog.this, 0);
                }
            }
        });
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralDialog.this.dismiss();
                if (null != getBottomListener()) {
                    getBottomListener().onClick(GeneralDialog.this, 1);
                }
            }
        });

    }

    public void setLeftText(CharSequence leftText) {
        if (TextUtils.isEmpty(leftText)) {
            return;
        }
        this.leftText = String.valueOf(leftText);
        if (leftButton == null) {
            return;
        }
        leftButton.setText(this.leftText);
        if (TextUtils.isEmpty(this.leftText)) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
        }
    }


    public void setMessage(CharSequence message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        this.message = String.valueOf(message);
        if (messageView == null) {
            return;
        }
        if (TextUtils.isEmpty(this.message)) {
            messageView.setVisibility(View.GONE);
        } else {
            // For a message holding a backslash followed by n between a and b, the view shows a
            // and b on separate lines.
            messageView.setText(this.message.replace("\\n", "\n"));
            messageView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the string through the stored activity, then follows the empty-check rules of
        // setTitle(CharSequence).
        setTitle(activity.getString(titleId));
    }

    public void setLeftListener(DialogInterface.OnClickListener leftListener) {
        this.leftListener = leftListener;
        // 调用监听事件
        if (leftButton == null) {
            return;
        }
        // Rebinding is needed only once the views exist; before that, initViews installs the same
        // handler.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralDialog.this.dismiss();
                if (null != getLeftListener()) {
                    getLeftListener().onClick(GeneralDialog.this, 0);
                }
            }
        });
    }

    public void setBottomText(CharSequence bottomText) {
        if (TextUtils.isEmpty(bottomText)) {
            return;
        }
        this.bottomText = String.valueOf(bottomText);
        if (bottomButton == null) {
            return;
        }
        bottomButton.setText(this.bottomText);
        if (TextUtils.isEmpty(this.bottomText)) {
            bottomButton.setVisibility(View.GONE);
        } else {
            bottomButton.setVisibility(View.VISIBLE);
        }
    }

    public void setBottomListener(DialogInterface.OnClickListener bottomListener) {
        this.bottomListener = bottomListener;
        // 调用监听事件
        if (bottomButton == null) {
            return;
        }
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralDialog.this.dismiss();
                if (null != getBottomListener()) {
                    getBottomListener().onClick(GeneralDialog.this, 1);
                }
            }
        });
    }

    private DialogInterface.OnClickListener getLeftListener() {
        return leftListener;
    }

    private DialogInterface.OnClickListener getRightListener() {
        return rightListener;
    }

    private DialogInterface.OnClickListener getBottomListener() {
        return bottomListener;
    }

    public void setMessageItems(ArrayList<String> message) {
        // Passes the current messageView, which is assigned only when initViews runs from
        // onCreate.
        TextListUtils.setTextList(messageView, message);
    }

}
