/*
 * Callback for CommonCustDialog buttons: onClicked receives CONFRIM_TYPE (1) or CANCEL_TYPE (2).
 */
package com.zalbera.voiceevaluation.ui.widget;

public interface OnCommonDialogListener {
    public static final int CONFRIM_TYPE = 1;
    public static final int CANCEL_TYPE = 2;

    void onClicked(int flag);
}
