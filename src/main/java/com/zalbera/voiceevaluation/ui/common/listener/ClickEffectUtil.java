package com.zalbera.voiceevaluation.ui.common.listener;

import android.content.Context;
import android.widget.Toast;

/**
 * Throttles clicks: a click counts only when the last one was at least the lock time ago.
 */
public class ClickEffectUtil {

    /** Default interval between two clicks, in milliseconds. */
    public static final long DEFAULT_LOCK_TIME = 500;

    /**
     * One shared instance, so every throttled listener shares one last-click time.
     */
    private static final ClickEffectUtil INSTANCE = new ClickEffectUtil();

    /**
     * Starts at 0, so the first click passes.
     */
    private long lastOnClickTime;

    public static ClickEffectUtil getInstance() {
        return INSTANCE;
    }

    /** -1 means the default interval. A click that passes is recorded as the last one. */
    public synchronized boolean isSmoothClick(long lockTime) {
        long now = System.currentTimeMillis();
        // Example: with -1 and 300 ms since the last click, this gives false; a blocked click
        // leaves the time unchanged.
        if (now - lastOnClickTime < (lockTime == -1 ? DEFAULT_LOCK_TIME : lockTime)) {
            return false;
        }
        lastOnClickTime = now;
        return true;
    }

    public synchronized void setLastOnClickTime(long lastOnClickTime) {
        this.lastOnClickTime = lastOnClickTime;
    }

    public void slowDownDialog(Context context) {
        Toast.makeText(context, "操作太频繁，请稍后再试", Toast.LENGTH_SHORT).show();
    }
}
