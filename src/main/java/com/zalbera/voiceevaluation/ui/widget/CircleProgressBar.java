/*
 * A frame layout that inflates the progress layout into itself and plays a frame animation taken
 * from the inner image's background. init inflates, hides the image and calls setSize(40). show
 * fetches the AnimationDrawable once, restarts it and reveals the image, while dismiss hides the
 * image and stops the animation. Both return this for chaining.
 */
package com.zalbera.voiceevaluation.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalbera.voiceevaluation.R;
import com.zalbera.voiceevaluation.ui.app.VoiceEvaluationAppplication;
import com.zalbera.voiceevaluation.ui.utils.UIUtils;

public class CircleProgressBar extends FrameLayout {

    AnimationDrawable animationDrawable;
    ImageView imageView;
    View view;
    
    /**
     * 调用<b>show</b>方法显示进度条
     */
    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 调用<b>show</b>方法显示进度条
     */
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 调用<b>show</b>方法显示进度条
     */
    public CircleProgressBar(Context context) {
        super(context);
        init(context);
    }


    /**
     * 显示进度条
     */
    public CircleProgressBar show() {
        //得到帧动画的图片集
        if (animationDrawable == null) {
            // The image background must be an AnimationDrawable from the inflated layout; it is
            // read once and cached.
            animationDrawable = (AnimationDrawable) imageView.getBackground();
        }
        // Stopping first makes start() replay from the first frame even when the animation is
        // already running.
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        imageView.setVisibility(View.VISIBLE);
        animationDrawable.start();
        return this;
    }

    /**
     * 设置progressBar的大小
     */
    public CircleProgressBar setSize(int pxSize){
        // View.inflate with this as root returns this, so these are the widget's own params and
        // its parent must supply RelativeLayout params for the cast to succeed.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if(params==null)
        {
            // Reached from init, before the widget has params: raw pixels are used without
            // UIUtils, so setSize(40) gives 360 by 40.
            params = new RelativeLayout.LayoutParams(pxSize*9,pxSize);
        }
        else
        {
            // Both sides go through getHeight, with the width scaled as a height of pxSize*9 to
            // keep the 9:1 ratio.
            params.height = UIUtils.getInstance(VoiceEvaluationAppplication.getInstance()).getHeight( pxSize);
            params.width = UIUtils.getInstance(VoiceEvaluationAppplication.getInstance()).getHeight(pxSize*9);
        }
        view.setLayoutParams(params);
        return this;
    }

    /**
     * 隐藏进度条
     */
    public CircleProgressBar dismiss() {
        imageView.setVisibility(View.GONE);
        // The null check covers dismiss before any show, because the drawable is fetched only in
        // show.
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        return this;
    }

    private void init(Context context) {
        if (context != null) {
            view = View.inflate(context,R.layout.progress_bar,this);
            if (view != null) {
                imageView = (ImageView) view.findViewById(R.id.progressBar);
                // Starts hidden until show is called.
                imageView.setVisibility(View.GONE);
                setSize(40);
            }
        }
    }

}
