package utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕相关辅助类
 **/
public class ScreenUtils {

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        // Current width in pixels, which follows the screen orientation.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        return width;
    }

}
