package com.cyrera.moonlight.util;

import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * 导航栏透明
     */
    public static void transparentNavigationBar(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }
}
