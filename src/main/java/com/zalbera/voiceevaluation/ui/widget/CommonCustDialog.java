/*
 * Two-button confirm/cancel dialog. Its title, message and button labels are only stored by the
 * setters and are applied in onCreateFindView, which Dialog runs on first show, so setters called
 * after that have no effect on the screen. Every child is sized and its text set through
 * ViewCalculateUtil. Button clicks are either forwarded to an OnCommonDialogListener as
 * CONFRIM_TYPE or CANCEL_TYPE or, with no listener, simply dismiss the dialog. Back key and
 * outside touch cannot cancel it.
 */
package com.zalbera.voiceevaluation.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbera.service.utils.string.StringUtil;
import com.zalbera.voiceevaluation.R;
import com.zalbera.voiceevaluation.ui.utils.ViewCalculateUtil;

public class CommonCustDialog extends BaseDialog {
    /**
     * When set, clicks are forwarded and the dialog does not dismiss itself, so the listener has
     * to call dismiss.
     */
    private OnCommonDialogListener   onExitDialogListener = null;
    private Context context;
    private String cancelBtnText;
    private String affirmBtnText;
    private String title;
    private String content;
    private TextView titleTv;
    private TextView contentTv;

    public CommonCustDialog(Context context) {
        super(context);
    }

    public CommonCustDialog(Context context, int theme) {
        super(context, theme);
    }

    public CommonCustDialog(Context context, OnCommonDialogListener listener) {
        super(context);
        this.context = context;
        this.onExitDialogListener = listener;
    }

    public void setCancelBtnText(String cancelBtnText) {
        this.cancelBtnText = cancelBtnText;
    }

    public void setAffirmBtnText(String affirmBtnText) {
        this.affirmBtnText = affirmBtnText;
    }

    /**
     * Takes a String, so it overloads rather than overrides Dialog.setTitle(CharSequence); it only
     * stores text for titleTv and leaves the window title alone.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    protected void onCreateFindView(Bundle savedInstanceState) {
        setContentView(R.layout.common_dialog_layout);
        RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.rl_exit_root_layout);
        ViewCalculateUtil.setViewLayoutParam(rootLayout,600,340,0,0,0,0);

        RelativeLayout rl_top_title_layout = (RelativeLayout)findViewById(R.id.rl_top_title_layout);
        ViewCalculateUtil.setViewLayoutParam(rl_top_title_layout,ViewGroup.LayoutParams.MATCH_PARENT,80,0,0,0,0);

        this.titleTv = (TextView)findViewById(R.id.tv_top_title_text);
        ViewCalculateUtil.setViewLayoutParam(titleTv,ViewGroup.LayoutParams.MATCH_PARENT,80,0,0,30,0);
        ViewCalculateUtil.setTextSize(titleTv,32);

        this.contentTv = (TextView)findViewById(R.id.tv_mid_content_text);
        ViewCalculateUtil.setViewLayoutParam(contentTv,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,0,0,0,0);
        ViewCalculateUtil.setTextSize(contentTv,32);

        LinearLayout ll_bottom_layout = (LinearLayout)findViewById(R.id.ll_bottom_layout);
        ViewCalculateUtil.setViewLayoutParam(ll_bottom_layout,ViewGroup.LayoutParams.MATCH_PARENT,60,0,30,0,0);

        Button buttonOk = (Button) findViewById(R.id.button_ExitOK);
        // A null or empty label keeps the button text from the layout.
        if (!TextUtils.isEmpty(affirmBtnText)) {
            buttonOk.setText(affirmBtnText);
        }
        ViewCalculateUtil.setViewLinearLayoutParam(buttonOk,140,60);
        ViewCalculateUtil.setTextSize(buttonOk,32);
        buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The listener is set only by the listener constructor; without one a click
                // closes the dialog.
                if (onExitDialogListener == null) {
                    dismiss();
                    return;
                }
                onExitDialogListener.onClicked(OnCommonDialogListener.CONFRIM_TYPE);
			}
		});

        Button buttonCancel = (Button) findViewById(R.id.button_Cancel);
        // A null or empty label keeps the button text from the layout.
        if (!TextUtils.isEmpty(cancelBtnText)) {
            buttonCancel.setText(cancelBtnText);
        }
        ViewCalculateUtil.setViewLinearLayoutParam(buttonCancel,140,60,0,0,40,0);
        ViewCalculateUtil.setTextSize(buttonCancel,32);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (onExitDialogListener == null) {
                    dismiss();
                    return;
                }
                onExitDialogListener.onClicked(OnCommonDialogListener.CANCEL_TYPE);
			}
		});
        // StringUtil.isNull decides whether the title and content from the layout are replaced.
        if(!StringUtil.isNull(title))
        {
            titleTv.setText(title);
        }
        if(!StringUtil.isNull(content))
        {
            contentTv.setText(content);
        }
    }

    @Override
    protected void onCreateAddListener(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreateInitData(Bundle savedInstanceState) {
        // Disables back-key cancel; outside touch is also turned off again by BaseDialog.onCreate
        // after this hook, so the two buttons are the only way to close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
