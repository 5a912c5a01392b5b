package com.zalbera.voiceevaluation.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.log.Logger;
import com.zalbera.voiceevaluation.R;
import com.zalbera.voiceevaluation.logic.login.listener.IQueryCurrenTimeListener;
import com.zalbera.voiceevaluation.logic.login.listener.IpsetListenner;
import com.zalbera.voiceevaluation.logic.login.manager.LoginManager;
import com.zalbera.voiceevaluation.ui.app.AppSharedPreferencesConfigUtil;
import com.zalbera.voiceevaluation.ui.app.BaseActivity;
import com.zalbera.voiceevaluation.ui.common.listener.OnClickAvoidForceListener;
import com.zalbera.voiceevaluation.ui.utils.ToastManager;
import com.zalbera.voiceevaluation.ui.utils.ViewCalculateUtil;

public class IpSetDialog extends Dialog {
	/**
	 * Fixed prefix and suffix are wrapped around host:port, and setFromFile strips them again to
	 * refill the fields, so both directions must use the same values.
	 */
	private final static String URL_SUFFIX = "/EnglishEval";
	private final static String URL_PREFIX = "http://";
	private ImageButton topXX;
	private EditText ipEdit;
	private EditText portEdit;
	private TextView ipsetCheck;
	private Button ipSetYes;
	private Button ipSetNo;
	
	private IpsetListenner iplistenner;
	private Context context;
	private String port;
	private String realIp;
	/**
	 * Holds the address read from preferences in setFromFile and is compared with the new address
	 * to decide whether to save; it stays empty until onCreate runs.
	 */
	private String platformIp = "";
	private LoginManager loginManager=new LoginManager();
	
	/**
	 * One throttled listener serves all three buttons and branches on the view id; the close and
	 * cancel buttons both just dismiss.
	 */
	private final OnClickAvoidForceListener onClickAvoidForceListener = new OnClickAvoidForceListener() {
		@Override
		public void onClickAvoidForce(View v) {
			switch (v.getId()) {
			case R.id.ipset_top_xx:
			case R.id.ipset_bottom_no:
				dismiss();
				break;
			case R.id.ipset_bottom_yes:
				// Nothing is sent when validation fails, because verifyInputData has already shown
				// the toast.
				if (verifyInputData()) {
					Logger.i("xhp_main","ip设置规则通过",false);
					ipsetCheck.setText(context.getString(R.string.systemset_portal_checking));
					final String currentPlatformIp = getSetPlatformIp();
					String url=currentPlatformIp+"/ClientApi/getCurrentTime";
					Logger.i("xhp_main","IpSetActivity 服务器检测url："+url,false);
					loginManager.getCurrentTime(url, new IQueryCurrenTimeListener() {
						
						@Override
						public void onQuerySuccess(String logId, final String time) {
							Logger.i("xhp_main","onSuccess() time = "+time,false);
							// UI work is posted with runOnUiThread on the last activity, so view
							// updates run on the main thread whatever thread delivers the result.
							BaseActivity.getLastActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									ipsetCheck.setText(context.getString(R.string.systemset_portal_check_sucess));
									SingletonFactory.getInstance(ToastManager.class).showMessage("当前时间："+time);
									// Only a changed address is saved; an unchanged one just gets
									// a toast, yet the listener is notified and the dialog closes
									// in both cases.
									if (!currentPlatformIp.equals(platformIp)) {
										Logger.i("xhp_main","保存服务器地址到文件",false);
										SingletonFactory.getInstance(AppSharedPreferencesConfigUtil.class).
										setIp(currentPlatformIp);
									}else {
										SingletonFactory.getInstance(ToastManager.class).
										showMessage(R.string.systemset_portal_check_unchange);
									}
									iplistenner.onSuccess();
									dismiss();
								}
							});
						}
						
						@Override
						public void onQueryFail() {
							// On failure the dialog stays open, so the user can correct the host
							// or port and try again.
							BaseActivity.getLastActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									ipsetCheck.setText("检测失败");
								}
							});
							Logger.i("xhp_main","onFailed() ",false);
						}
					});
					
				} else {
					Logger.i("xhp_main","ip设置规则不通过",false);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The context is kept for string lookups, and the listener is notified only after a successful
	 * server check.
	 */
	public IpSetDialog(Context context, IpsetListenner iplistenner) {
		super(context);
		this.context = context;
		this.iplistenner=iplistenner;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_ipset_dialog);
		setCanceledOnTouchOutside(false);
		// Order matters: initView finds the fields that setFromFile fills and addListenner binds,
		// so it must run first.
		initView();
		setFromFile();
		addListenner();
	}
	private void setFromFile() {
		Logger.i("xhp_main","IpSetActivity setFromFile()",false);
		platformIp = SingletonFactory.getInstance(AppSharedPreferencesConfigUtil.class).getIp();
		Logger.i("xhp_main","IpSetActivity setFromFile() ip："+platformIp,false);
		if (!TextUtils.isEmpty(platformIp) && platformIp.contains(URL_SUFFIX) && platformIp.contains(":")) {
			String[] splitStrings = platformIp.substring(URL_PREFIX.length()).split(":");
			// Any other part count, such as two colons after the prefix, leaves both input fields
			// empty.
			if (splitStrings != null && splitStrings.length == 2) {
				port = splitStrings[1].substring(0, splitStrings[1].indexOf(URL_SUFFIX));
				realIp = splitStrings[0];
				ipEdit.setText(realIp);
				portEdit.setText(port);
			}
		}
		
	}
	private void addListenner() {
		ipSetYes.setOnClickListener(onClickAvoidForceListener);
		ipSetNo.setOnClickListener(onClickAvoidForceListener);
		topXX.setOnClickListener(onClickAvoidForceListener);
	}
	/**
	 * Finds the views and applies text sizes, layout params and padding through ViewCalculateUtil;
	 * it must run before any method that touches the fields.
	 */
	private void initView() {
		// topview
		RelativeLayout topRelativeLayout = (RelativeLayout) findViewById(R.id.ipset_top_background);
		topXX = (ImageButton) findViewById(R.id.ipset_top_xx);
		ViewCalculateUtil.setViewLayoutParam(topRelativeLayout,
				RelativeLayout.LayoutParams.MATCH_PARENT, 80, 0, 0, 0, 0);

		TextView textView = (TextView) findViewById(R.id.ipset_top_title);
		ViewCalculateUtil.setTextSize(textView, 28);
		ViewCalculateUtil.setViewLayoutParam(textView,RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT,0,0,30,0);
		
		TextView noticeText = (TextView) findViewById(R.id.ipset_notice);
		ViewCalculateUtil.setTextSize(noticeText, 28);
		ViewCalculateUtil.setViewLayoutParam(noticeText,RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT,30,0,30,0);
		TextView serviceText = (TextView) findViewById(R.id.ipset_service_notice);
		ViewCalculateUtil.setTextSize(serviceText, 28);
		ViewCalculateUtil.setViewLayoutParam(serviceText,RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT,40,0,30,0);
		ipEdit = (EditText) findViewById(R.id.ipset_service_input);
		ViewCalculateUtil.setTextSize(ipEdit, 28);
		ViewCalculateUtil.setViewLayoutParam(ipEdit, RelativeLayout.LayoutParams.MATCH_PARENT, 60, 10, 0, 30, 30);
		ViewCalculateUtil.setViewPadding(ipEdit, 0, 0, 20, 0);
		
		TextView portText = (TextView) findViewById(R.id.ipset_port_notice);
		ViewCalculateUtil.setTextSize(portText, 28);
		ViewCalculateUtil.setViewLayoutParam(portText,RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT,30,0,30,0);
		portEdit = (EditText) findViewById(R.id.ipset_port_input);
		ViewCalculateUtil.setTextSize(portEdit, 28);
		ViewCalculateUtil.setViewLayoutParam(portEdit, RelativeLayout.LayoutParams.MATCH_PARENT, 60, 10, 0, 30, 30);
		ViewCalculateUtil.setViewPadding(portEdit, 0, 0, 20, 0);
		
		ipsetCheck=(TextView) findViewById(R.id.ipset_check);
		ViewCalculateUtil.setTextSize(ipsetCheck, 28);
		ViewCalculateUtil.setViewLayoutParam(ipsetCheck, RelativeLayout.LayoutParams.MATCH_PARENT, 88, 0, 0, 0, 0);
		
		// bottomView
		RelativeLayout bottomRelativeLayout = (RelativeLayout) findViewById(R.id.ipset_bottom_background);
		ViewCalculateUtil.setViewLayoutParam(bottomRelativeLayout,RelativeLayout.LayoutParams.MATCH_PARENT, 90, 0,
				0, 0, 0);

		ipSetYes = (Button) findViewById(R.id.ipset_bottom_yes);
		ViewCalculateUtil.setTextSize(ipSetYes, 32);
		// The buttons use the LinearLayout variant of the layout helper, unlike the RelativeLayout
		// params used above.
		ViewCalculateUtil.setViewLinearLayoutParam(ipSetYes, 140, 60, 0, 30, 0, 0);

		ipSetNo = (Button) findViewById(R.id.ipset_bottom_no);
		ViewCalculateUtil.setTextSize(ipSetNo, 32);
		ViewCalculateUtil.setViewLinearLayoutParam(ipSetNo, 140, 60, 0, 30, 40, 0);
	}
	private String getSetPlatformIp() {
		return URL_PREFIX + ipEdit.getText().toString().trim() + ":" + portEdit.getText().toString().trim() + URL_SUFFIX;
	}
	
	/**
	 * Returns false after showing a toast for an empty host or port, or for a host that starts or
	 * ends with an underscore; the port's content is otherwise not checked.
	 */
	private boolean verifyInputData() {
		String ip = ipEdit.getText().toString().trim();
		if (TextUtils.isEmpty(ip)) {
			SingletonFactory.getInstance(ToastManager.class).showMessage(
					R.string.interaction_exercise_request_data_empty);
			return false;
		}
		// This local port shadows the field of the same name, which only setFromFile sets.
		String port = portEdit.getText().toString().trim();
		if (TextUtils.isEmpty(port)) {
			SingletonFactory.getInstance(ToastManager.class).showMessage(
					R.string.interaction_exercise_request_data_empty);
			return false;
		}
		if (ip.startsWith("_") || ip.endsWith("_")) {
			SingletonFactory.getInstance(ToastManager.class).showMessage(
					R.string.systemset_portal_url_verification);
			return false;
		}
		
		return true;
	}
}
