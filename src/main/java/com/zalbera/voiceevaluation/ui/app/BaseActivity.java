/*
 * Base screen that sets up the window and then runs the subclass setup hooks in order. It hides
 * the title, keeps the screen on, loads display metrics and colours the status bar where
 * supported. It registers the activity with the application process list, then calls
 * onCreateFindView, onCreateAddListener and onCreateInitData, each only if the one before returned
 * true. isShowing becomes true only when all three succeed. The activity is re-registered on a new
 * intent and removed on finish and on destroy.
 */
package com.zalbera.voiceevaluation.ui.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zalbera.service.ioc.ViewInjectUtil;
import com.zalbera.voiceevaluation.R;
import com.zalbera.voiceevaluation.logic.common.appprocess.ApplicationProcessFactory;

/**
 * 基础界面
 */
public class BaseActivity extends BaseHandleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before any content view is set, so it comes ahead of the
        // subclass hooks.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initDisplay();
        try {
            // setStatusBarColor exists only from API 21. Any exception here, such as a missing
            // colour resource, is printed and ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.title_up_bg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApplicationProcessFactory.getIApplicationProcess().addActivity(this);
        ViewInjectUtil.inject(this);
        // The default hooks below return false, so a subclass that overrides none of them leaves
        // isShowing false, and every listener in BaseHandleActivity then ignores input.
        boolean initSuccess = onCreateFindView(savedInstanceState);

        if (initSuccess) {
            initSuccess = onCreateAddListener();
        }

        if (initSuccess) {
            initSuccess = onCreateInitData(savedInstanceState);
        }

        if (initSuccess) {
            isShowing = true;
        }
    }

    /**
     * Subclasses override this to find views and return true to let setup continue.
     */
    @Override
    protected boolean onCreateFindView(Bundle savedInstanceState){
        return false;
    }

    @Override
    protected boolean onCreateAddListener() {
        return false;
    }

    // 加载或者异步加载
    @Override
    protected void onCreateTaskLoadData() {
    }

    // 加载动画或其他视图的信息
    @Override
    protected void onCreateTaskAddView() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A reused activity is registered again when it receives a new intent.
        ApplicationProcessFactory.getIApplicationProcess().addActivity(this);
        super.onNewIntent(intent);
    }

    @Override
    public void finish() {
        ApplicationProcessFactory.getIApplicationProcess().removeActivity(this);
        super.finish();
    }

    // An activity that the system destroys without finish, as on rotation, leaves the list too.
    @Override
    protected void onDestroy() {
        ApplicationProcessFactory.getIApplicationProcess().removeActivity(this);
        super.onDestroy();
    }

}
