/*
 * Item long-click listener that forwards to onItemLongClickAvoidForce only when
 * ClickEffectUtil.isSmoothClick accepts lockTime (-1 until set), and otherwise shows the slow-down
 * dialog from the pressed row's context.
 */
package com.zalbera.voiceevaluation.ui.common.listener;

import android.view.View;
import android.widget.AdapterView;

public abstract class OnItemLongClickAvoidForceListener implements AdapterView.OnItemLongClickListener {

    private long lockTime = -1;

    public void setLockTime(long lockTime) {
        this.lockTime = lockTime;
    }

    public abstract void onItemLongClickAvoidForce(AdapterView<?> parent, View view, int position, long id);

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (ClickEffectUtil.getInstance().isSmoothClick(lockTime)) {
            onItemLongClickAvoidForce(parent, view, position, id);
        } else {
            ClickEffectUtil.getInstance().slowDownDialog(view.getContext());
        }

        // Returns true in both branches, so the long press counts as handled even when it was
        // throttled.
        return true;
    }
}
