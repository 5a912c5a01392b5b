/*
 * Base for title-less dialogs: both constructors request FEATURE_NO_TITLE before any content is
 * set, and onCreate runs the three subclass hooks in a fixed order (find views, add listeners,
 * init data). The one-argument constructor applies the no-background dialog style.
 */
package com.zalbera.voiceevaluation.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.zalbera.voiceevaluation.R;

public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.BaseDialog_NoBgDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    public BaseDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateFindView(savedInstanceState);
        onCreateAddListener(savedInstanceState);
        onCreateInitData(savedInstanceState);
        // Runs after the hooks, so a subclass that enables outside-touch cancel in
        // onCreateInitData is overridden here.
        setCanceledOnTouchOutside(false);
    }
    @Override
    public void dismiss() {
        super.dismiss();
    }
    @Override
    public void show() {
        super.show();
    }

    protected abstract void onCreateFindView(Bundle savedInstanceState);

    protected abstract void onCreateInitData(Bundle savedInstanceState);

    protected abstract void onCreateAddListener(Bundle savedInstanceState);
}
