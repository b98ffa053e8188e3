/*
 * Provides a centered loading dialog whose message text can be changed once the loading layout is
 * set.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.alveza.lxy.R;

public class LoadingDialog extends Dialog {

    /**
     * Applies only the theme and sets no content view, so setMessage has nothing to update until a
     * layout is supplied.
     */
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The same dialog as create(context).
     */
    public LoadingDialog(Context context) {
        this(context, R.style.LoadingDialogTheme);
        setContentView(R.layout.dialog_loading);
        getWindow().getAttributes().gravity = Gravity.CENTER;
    }

    public LoadingDialog(Context context, String message) {
        this(context);
        setMessage(message);
    }

    public static LoadingDialog create(Context context) {
        LoadingDialog dialog = new LoadingDialog(context, R.style.LoadingDialogTheme);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 设置文本信息
     */
    public void setMessage(String str) {
        // Looks up the text view in the current content; without the loading layout it is null and
        // the call does nothing.
        TextView txt = findViewById(R.id.tv_loading_message);
        if (txt != null) {
            txt.setText(str);
        }
    }

}
