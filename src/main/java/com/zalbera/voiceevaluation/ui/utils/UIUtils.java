/*
 * Caches the screen size in pixels in a lazily created singleton. It scales sizes from a 750 by
 * 1334 design onto the real screen, and resetUiutils reads the size again. getSystemBarHeight
 * reads a platform dimension by reflection and falls back to 48 if that fails.
 */
package com.zalbera.voiceevaluation.ui.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zalbera.service.log.Logger;

import java.lang.reflect.Field;

public class UIUtils {

    /**
     * Created once by getInstance; later calls return it whatever context they pass.
     */
    private static UIUtils uIUtils;
    /**
     * getScreenSize returns this same array, so holders see the values written by a later
     * resetUiutils.
     */
    private int[] screensize = new int[2];

    private UIUtils(Context context) {
        initData(context);
    }

    /**
     * 屏幕实际宽高（像素）
     */
    public float displayMetricsWidth, displayMetricsHeight;
    /**
     * 设计图的真实尺寸
     */
    public static final int STANDARD_WIDTH = 750;
    public static final int STANDARD_HEIGHT = 1334;


    /**
     * On a new instance both sizes are still 0, so the display is always read the first time.
     */
    private void initData(Context context) {
        if (displayMetricsWidth == 0 || displayMetricsHeight == 0) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            Logger.i("TAG" , "PINGMU jar WIDTH="+displayMetrics.widthPixels+"///HEIGHT = "+displayMetrics.heightPixels, false);
            getSystemBarHeight(context);

            displayMetricsWidth = displayMetrics.widthPixels;
            displayMetricsHeight = displayMetrics.heightPixels;

            screensize[0] = (int) displayMetricsWidth;
            screensize[1] = (int) displayMetricsHeight;
        }
    }

    public void resetUiutils(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        Logger.i("TAG" , "PINGMU jar WIDTH="+displayMetrics.widthPixels+"///HEIGHT = "+displayMetrics.heightPixels, false);

        getSystemBarHeight(context);

        if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
            displayMetricsWidth = displayMetrics.widthPixels;
            displayMetricsHeight = displayMetrics.heightPixels;
        }else{
            displayMetricsHeight = displayMetrics.heightPixels;
            displayMetricsWidth = displayMetrics.widthPixels;
        }

        screensize[0] = (int) displayMetricsWidth;
        screensize[1] = (int) displayMetricsHeight;

    }

    private static final String DIMEN_CLAZZ = "com.android.internal.R$dimen";

    /**
     * Returns pixels when the lookup succeeds, or 48 unchanged when it fails.
     */
    public static int getSystemBarHeight(Context context) {
        // 通过系统的API获取StatusBar的高度
        return getValue(context, DIMEN_CLAZZ, "system_bar_height",
                48);
    }

    /**
     * 通过反射读取系统 dimen 资源，失败时返回默认值
     */
    private static int getValue(Context context, String dimenClazz,
                                String dimenFieldName, int defValue) {

        // Loads the class, reads the named field as a resource id and converts that dimension to
        // pixels. Any exception along the way is swallowed, and the default is returned.
        try {
            Class<?> dimenClass = Class.forName(dimenClazz);
            Object object = dimenClass.newInstance();
            Field field = dimenClass.getField(dimenFieldName);
            int dimenId = Integer.parseInt(field.get(object).toString());
            defValue = context.getResources().getDimensionPixelSize(dimenId);

        } catch (Exception e) {
        }

        return defValue;
    }

    /**
     * @param context
     * @return uIUtils
     * @Description 只获取一次
     */
    public static synchronized UIUtils getInstance(Context context) {
        if (uIUtils == null) {
            uIUtils = new UIUtils(context);
        }
        return uIUtils;
    }

    public int getWidth() {
        return (int) displayMetricsWidth;
    }

    public int getHeight() {
        return (int) displayMetricsHeight;
    }

    /**
     * On a 1080-pixel-wide screen, 375 * 1080 / 750 = 540.0.
     */
    public float getWidth(float width) {
        return width * displayMetricsWidth / STANDARD_WIDTH;
    }

    /**
     * Rounded to the nearest pixel: 1 * 1080 / 750 = 1.44 gives 1, and 100 gives exactly 144.
     */
    public int getWidth(int width) {
        return Math.round(width * displayMetricsWidth / STANDARD_WIDTH);
    }

    public float getHeight(float height) {
        return height * displayMetricsHeight / STANDARD_HEIGHT;
    }

    /**
     * On a 1920-pixel-high screen, 667 * 1920 / 1334 = 960.
     */
    public int getHeight(int height) {
        return Math.round(height * displayMetricsHeight / STANDARD_HEIGHT);
    }

    /**
     * @return 1 表示 1024 屏，3 表示 1920 屏，其他为 2
     */
    public int getScreenType() {
        // Either dimension may match, so orientation does not matter, and the 1024 test runs
        // first. A 1024x1920 screen gives 1, and an unlisted 2560x1600 screen gives 2.
        if (displayMetricsWidth == 1024 || displayMetricsHeight == 1024) {
            return 1;
        } else if (displayMetricsWidth == 1280 || displayMetricsHeight == 1280) {
            return 2;
        } else if (displayMetricsWidth == 1920 || displayMetricsHeight == 1920) {
            return 3;
        }
        return 2;
    }



    /**
     * Uses the view's context only if the singleton does not exist yet.
     */
    public static UIUtils getInstace(View v) {
        return getInstance(v.getContext());
    }

    public static UIUtils getInstace(ViewGroup vg) {
        return getInstance(vg.getContext());
    }

    public int[] getScreenSize() {
        return screensize;
    }
}
