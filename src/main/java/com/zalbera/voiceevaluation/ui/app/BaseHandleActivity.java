/*
 * Base Android activity that stores display metrics in static fields shared by every activity, and
 * offers ready-made listeners that route clicks, long clicks and item clicks to overridable unify*
 * hooks. Every listener, and every refreshUI call, acts only while isShowing is true; BaseActivity
 * sets that flag once its setup chain succeeds. refreshUI can be called from any thread and runs
 * the refresh hook on the UI thread. initDisplay fills the metrics and replaces the height with a
 * fixed value for three known widths.
 */
package com.zalbera.voiceevaluation.ui.app;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.zalbera.voiceevaluation.logic.common.appprocess.ApplicationProcessFactory;
import com.zalbera.voiceevaluation.ui.common.listener.OnClickAvoidForceListener;
import com.zalbera.voiceevaluation.ui.common.listener.OnItemClickAvoidForceListener;
import com.zalbera.voiceevaluation.ui.common.listener.OnItemLongClickAvoidForceListener;
import com.zalbera.voiceevaluation.ui.common.listener.OnLongClickAvoidForceListener;

/**
 * 基础界面
 */
public abstract class BaseHandleActivity extends Activity {

    public static MediaProjectionManager projectionManager;
    public static MediaProjection mediaProjection;

    /**
     * Static, so one activity's initDisplay result is seen by all; each stays 0 until initDisplay
     * first runs.
     */
    public static int widthPixels = 0;
    public static int heightPixels = 0;
    public static float density = 0;
    public static float densityDpi = 0;
    /**
     * Equals density, except for width 1024, where it is divided by 1.25; for example, density 1.0
     * gives 0.8.
     */
    public static float trendsNum = 0;
    public static int deepth = 0; // 每像素占用字节量
    public static float framerate = 0; // 屏幕刷新率
    public static int rotation = 0; // 屏幕方向旋转度数

    /**
     * Checked by every listener and by refreshUI; input or refreshes that arrive while it is false
     * are dropped silently.
     */
    public boolean isShowing = false;

    /**
     * Uses the plain platform listener; onClickListener below sends clicks to the same
     * unifyOnClick hook through the AvoidForce listener type.
     */
    public View.OnClickListener onClickNormalListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isShowing) {
                unifyOnClick(v);
            }
        }
    };

    public OnItemLongClickAvoidForceListener onItemLongClickListener = new OnItemLongClickAvoidForceListener() {

        @Override
        public void onItemLongClickAvoidForce(AdapterView<?> parent, View v, int position, long id) {
            if (isShowing) {
                unifyOnItemLongClick(parent, v, position, id);
            }
        }
    };

    public OnClickAvoidForceListener onClickListener = new OnClickAvoidForceListener() {

        @Override
        public void onClickAvoidForce(View v) {
            if (isShowing) {
                unifyOnClick(v);
            }
        }
    };

    public OnLongClickAvoidForceListener onLongClickListener = new OnLongClickAvoidForceListener() {

        @Override
        public void onLongClickAvoidForce(View v) {
            if (isShowing) {
                unifyOnLongClick(v);
            }
        }
    };

    public OnItemClickAvoidForceListener onItemClickListener = new OnItemClickAvoidForceListener() {

        @Override
        public void onItemClickAvoidForce(AdapterView<?> parent, View v, int position, long id) {
            if (isShowing) {
                unifyOnItemClick(parent, v, position, id);
            }
        }
    };

    /**
     * The unify* hooks do nothing by default; subclasses override the ones they attach listeners
     * for.
     */
    protected void unifyOnClick(View v) {

    }

    protected void unifyOnLongClick(View v) {

    }

    protected void unifyOnItemClick(AdapterView<?> parent, View v, int position, long id) {

    }

    protected void unifyOnItemLongClick(AdapterView<?> parent, View v, int position, long id) {

    }

    protected void unifyRefreshUI(int refreshId, Object data) {
    }

    /**
     * isShowing is checked when the posted runnable runs on the UI thread, not at the time of this
     * call.
     */
    public void refreshUI(final int refreshId, final Object data) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isShowing) {
                    unifyRefreshUI(refreshId, data);
                }
            }
        });
    }

    protected void onBaseResume() {

    }

    /**
     * Returns true by default so the setup chain in BaseActivity can reach isShowing = true.
     */
    protected boolean onCreateInitData(Bundle savedInstanceState) {
        return true;
    }

    public void initDisplay() {
        // Metrics are skipped only when the width is already 1280, 1024 or 1920 and a height is
        // set. Any other width makes every call read the display again.
        if (widthPixels == 1280 || widthPixels == 1024 || widthPixels == 1920) {
            if (heightPixels != 0) {
                return;
            }
        }

        Log.w("initDisplay", "widthPixels=" + widthPixels + "  heightPixels=" + heightPixels);

        DisplayMetrics metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        BaseHandleActivity.widthPixels = metric.widthPixels;
        BaseHandleActivity.density = metric.density;
        BaseHandleActivity.densityDpi = metric.densityDpi;

        BaseHandleActivity.framerate = this.getWindowManager().getDefaultDisplay().getRefreshRate();
        BaseHandleActivity.rotation = this.getWindowManager().getDefaultDisplay().getRotation();

        // bytesPerPixel is filled from the display's pixel format; for example, RGBA_8888 gives 4.
        int pixelformat = getWindowManager().getDefaultDisplay().getPixelFormat();
        final PixelFormat pixelFormat = new PixelFormat();
        PixelFormat.getPixelFormatInfo(pixelformat, pixelFormat);
        BaseHandleActivity.deepth = pixelFormat.bytesPerPixel;

        BaseHandleActivity.trendsNum = BaseHandleActivity.density;
        // For the three known widths the height is fixed whatever the display reports: 1920 gives
        // 1200, 1280 gives 800 and 1024 gives 768. Any other width keeps the measured height.
        if (BaseHandleActivity.widthPixels == 1920) {
            heightPixels = 1200;
        } else if (BaseHandleActivity.widthPixels == 1280) {
            heightPixels = 800;
        } else if (BaseHandleActivity.widthPixels == 1024) {
            BaseHandleActivity.trendsNum /= 1.25f;
            heightPixels = 768;
        } else {
            heightPixels = metric.heightPixels;
        }
    }

    /**
     * 获取上一次打开的activity，关闭后退时使用。 用法：BaseActivity oldOne
     * = (BaseActivity)
     * ApplicationProcessFactory.getIApplicationProcess().getLastActivity();
     *
     * @return
     */
    public static BaseActivity getLastActivity() {
        // The cast throws ClassCastException if the last registered activity is not a
        // BaseActivity.
        return (BaseActivity) ApplicationProcessFactory.getIApplicationProcess().getLastActivity();
    }

    /**
     * BaseActivity supplies defaults for these hooks; the two boolean ones return false.
     */
    protected abstract boolean onCreateAddListener();

    protected abstract boolean onCreateFindView(Bundle savedInstanceState);

    protected abstract void onCreateTaskAddView();

    protected abstract void onCreateTaskLoadData();

}
