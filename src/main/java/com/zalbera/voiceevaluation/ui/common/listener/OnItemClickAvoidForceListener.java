/*
 * Sends item clicks through the shared ClickEffectUtil clock. One accepted click on any such
 * listener therefore blocks clicks on every other listener using it until the lock time passes,
 * and a blocked click shows a toast instead.
 */
package com.zalbera.voiceevaluation.ui.common.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener that ignores clicks coming faster than the lock time.
 */
public abstract class OnItemClickAvoidForceListener implements AdapterView.OnItemClickListener {

    /**
     * -1 asks ClickEffectUtil for its 500 ms default.
     */
    private long lockTime = -1;

    public void setLockTime(long lockTime) {
        this.lockTime = lockTime;
    }

    public abstract void onItemClickAvoidForce(AdapterView<?> parent, View view, int position, long id);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ClickEffectUtil.getInstance().isSmoothClick(lockTime)) {
            onItemClickAvoidForce(parent, view, position, id);
        } else {
            ClickEffectUtil.getInstance().slowDownDialog(view.getContext());
        }
    }
}
