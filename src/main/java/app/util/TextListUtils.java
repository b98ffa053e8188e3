package app.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class TextListUtils {

    /**
     * Shows the lines one under the other; an empty list hides the view. Nothing happens without
     * a view.
     */
    public static void setTextList(TextView textView, ArrayList<String> lines) {
        if (textView == null) {
            return;
        }
        if (lines == null || lines.isEmpty()) {
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setText(TextUtils.join("\n", lines));
        textView.setVisibility(View.VISIBLE);
    }
}
