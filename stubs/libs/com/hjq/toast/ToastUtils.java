// Stand-in for the toast library's ToastUtils (the library is not served by Maven Central): shows each text as a real
// android.widget.Toast, drawn with the style given to initStyle, on the main thread. A new toast replaces the one on
// screen; an empty text shows nothing.
package com.hjq.toast;

import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtils {

    private static Application application;
    private static IToastStyle style;
    private static Toast toast;

    private ToastUtils() {
    }

    public static void init(Application application) {
        ToastUtils.application = application;
    }

    public static void initStyle(IToastStyle style) {
        ToastUtils.style = style;
    }

    public static void show(int id) {
        if (application != null) {
            show(application.getText(id));
        }
    }

    public static void show(Object object) {
        show(object == null ? null : String.valueOf(object));
    }

    public static void show(final CharSequence text) {
        if (application == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showNow(text);
                }
            });
        }
    }

    private static void showNow(CharSequence text) {
        if (toast != null) {
            toast.cancel();
        }
        if (style == null) {
            toast = Toast.makeText(application, text, Toast.LENGTH_SHORT);
        } else {
            TextView view = new TextView(application);
            view.setText(text);
            view.setTextColor(style.getTextColor());
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.getTextSize());
            view.setMaxLines(style.getMaxLines());
            view.setEllipsize(TextUtils.TruncateAt.END);
            view.setPaddingRelative(dp(style.getPaddingStart()), dp(style.getPaddingTop()),
                    dp(style.getPaddingEnd()), dp(style.getPaddingBottom()));
            GradientDrawable background = new GradientDrawable();
            background.setColor(style.getBackgroundColor());
            background.setCornerRadius(dp(style.getCornerRadius()));
            view.setBackground(background);
            view.setZ(dp(style.getZ()));
            toast = new Toast(application);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);
            toast.setGravity(style.getGravity(), style.getXOffset(), style.getYOffset());
        }
        toast.show();
    }

    private static int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                application.getResources().getDisplayMetrics());
    }
}
