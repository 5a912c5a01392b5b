/*
 * Click listener that calls onClickAvoidForce only when ClickEffectUtil.isSmoothClick accepts
 * lockTime (-1 until setLockTime), and otherwise shows the slow-down dialog.
 */
package com.zalbera.voiceevaluation.ui.common.listener;

import android.view.View;

public abstract class OnClickAvoidForceListener implements View.OnClickListener {
    private long lockTime = -1;

    public void setLockTime(long lockTime) {
        this.lockTime = lockTime;
        // Unlike the long-click listeners, this also zeroes the shared last-click time.
        ClickEffectUtil.getInstance().setLastOnClickTime(0);
    }

    public abstract void onClickAvoidForce(View v);

    @Override
    public void onClick(View v) {
        if (ClickEffectUtil.getInstance().isSmoothClick(lockTime)) {
            onClickAvoidForce(v);
        } else {
            ClickEffectUtil.getInstance().slowDownDialog(v.getContext());
        }
    }
}
