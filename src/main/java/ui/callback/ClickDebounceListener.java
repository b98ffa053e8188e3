/*
 * Disables a clicked view and re-enables it 800 ms later through the view's message queue,
 * blocking repeat taps in that window; it runs no other action.
 */
package ui.callback;

import android.view.View;

public class ClickDebounceListener implements View.OnClickListener {

    @Override
    public void onClick(final View view) {
        // 设置免疫时长
        int time = 800;
        // 1.不允许点击，更新UI
        view.setEnabled(false);

        // 2.800毫秒后，恢复点击
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, time);
    }
}
