/*
 * Builds its whole layout in code: a vertical column padded 16dp on each side, holding the message
 * text above a button labelled with the platform's OK string. The click handler reads the listener
 * field only when the button is pressed, so the message and listener may be set at any time before
 * the tap.
 */
package app.core.common.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with one confirm button. The button calls the listener with this dialog, which the
 * listener dismisses; without a listener the button only dismisses.
 */
public class ConfirmDialog extends BaseDialog {

    private final TextView messageView;
    private OnConfirmListener onConfirmListener;

    public ConfirmDialog(Context context) {
        super(context);
        // 16dp is converted to pixels for this screen's density, so a density of 3.0 gives 48
        // pixels.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        messageView = new TextView(context);
        root.addView(messageView);
        Button confirmButton = new Button(context);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener that does not call dismiss leaves the dialog open after the tap.
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm(ConfirmDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        root.addView(confirmButton);
        setContentView(root);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public interface OnConfirmListener {
        void onConfirm(BaseDialog dialog);
    }
}
