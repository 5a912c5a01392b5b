/*
 * View long-click listener that calls onLongClickAvoidForce only when
 * ClickEffectUtil.isSmoothClick accepts lockTime (-1 until setLockTime), and otherwise shows the
 * slow-down dialog.
 */
package com.zalbera.voiceevaluation.ui.common.listener;

import android.view.View;

public abstract class OnLongClickAvoidForceListener implements View.OnLongClickListener {

    private long lockTime = -1;

    public void setLockTime(long lockTime) {
        this.lockTime = lockTime;
    }

    public abstract void onLongClickAvoidForce(View view);

    @Override
    public boolean onLongClick(View view) {
        if (ClickEffectUtil.getInstance().isSmoothClick(lockTime)) {
            onLongClickAvoidForce(view);
        } else {
            ClickEffectUtil.getInstance().slowDownDialog(view.getContext());
        }

        // Reports the long press as handled even when it was throttled.
        return true;
    }
}
