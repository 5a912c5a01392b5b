/*
 * Drives the sign-in screen: it sizes the form, fills the account field's suggestions from locally
 * stored users, and either logs in at once from saved credentials or waits for the login button. A
 * login takes two steps on LoginManager. First a log id and the server time are fetched and the
 * transport key is set from that time, then the credentials are sent with the log id. Results
 * reach loginListenner, which posts numbered messages to myHandler so views are only changed on
 * the handler's thread. myHandler stores the auto-login choice and opens MainActivity on success,
 * or shows a notice on failure, and always hides the progress overlay.
 */
package com.zalbera.voiceevaluation.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.db.DaoManagerFactory;
import com.zalbera.service.encrypt.ThreeDESUtil;
import com.zalbera.service.log.Logger;
import com.zalbera.service.utils.date.DateUtil;
import com.zalbera.service.utils.string.StringUtil;
import com.zalbera.voiceevaluation.R;
import com.zalbera.voiceevaluation.logic.common.appprocess.ApplicationProcessFactory;
import com.zalbera.voiceevaluation.logic.login.listener.ILoginListenner;
import com.zalbera.voiceevaluation.logic.login.listener.IQueryCurrenTimeListener;
import com.zalbera.voiceevaluation.logic.login.listener.IpsetListenner;
import com.zalbera.voiceevaluation.logic.login.manager.LoginManager;
import com.zalbera.voiceevaluation.logic.login.manager.UserInfoDao;
import com.zalbera.voiceevaluation.logic.login.model.LoginAutoUserInfo;
import com.zalbera.voiceevaluation.ui.app.AppConstants;
import com.zalbera.voiceevaluation.ui.app.AppSharedPreferencesConfigUtil;
import com.zalbera.voiceevaluation.ui.app.BaseActivity;
import com.zalbera.voiceevaluation.ui.main.MainActivity;
import com.zalbera.voiceevaluation.ui.utils.UIUtils;
import com.zalbera.voiceevaluation.ui.utils.ViewCalculateUtil;
import com.zalbera.voiceevaluation.ui.widget.CircleProgressBar;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "LoginActivity";

	private TextView textView_Title;

	private ImageView imageView_Logo;

	private View login_line3;

	private EditText mainNameEdit;

	private AutoCompleteTextView mainCountEdit;

	private EditText mainPasswordEdit;

	private RelativeLayout login_main_name_background;

	private Button loginButton;

	private RelativeLayout relativelayoutLoading;

	private CircleProgressBar circleProgressBar = null;

	private ImageView ipset;

	/**
	 * Preferences wrapper from SingletonFactory; onCreateFindView reads the auto-login flag, saved
	 * login name and password from it, and myHandler writes the flag back only after a successful
	 * login.
	 */
	private AppSharedPreferencesConfigUtil config = SingletonFactory
			.getInstance(AppSharedPreferencesConfigUtil.class);

	private LoginManager loginManager = new LoginManager();

	private RelativeLayout noticeBackground;

	private TextView noticeText;

	/**
	 * Created lazily in initLoginNameList together with userInfos and userNameList; the login
	 * names end up in the account field's suggestion adapter.
	 */
	private UserInfoDao userInfoDao;

	private List<LoginAutoUserInfo> userInfos;

	private List<String> userNameList;

	private AutoCompleteAdapter adapter;

	/**
	 * Passed to IpSetDialog; both callbacks leave this screen unchanged.
	 */
	private IpsetListenner iplistenner = new IpsetListenner() {

		@Override
		public void onSuccess() {

		}

		@Override
		public void onFailed() {

		}
	};

	private CheckBox checkBoxAutoLogin;

	private TextView textViewAutoLoginTitle;

	/**
	 * Each callback only posts a message (1 success, 2 login failure, 3 log id failure) and never
	 * touches a view, so it works whatever thread LoginManager calls it from.
	 */
	ILoginListenner loginListenner = new ILoginListenner() {

		@Override
		public void onSuccess() {
			Message msg = new Message();
			msg.what = 1;
			myHandler.sendMessage(msg);
		}

		@Override
		public void onFailed() {
			Message msg = new Message();
			msg.what = 2;
			myHandler.sendMessage(msg);
		}
		
		@Override
		public void onGetLogIdFailed(){
			Message msg = new Message();
			msg.what = 3;
			myHandler.sendMessage(msg);
		}
	};

	/**
	 * Built during field initialisation with no Looper argument, so it binds to the thread
	 * constructing the activity; every view change for a login result happens here.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The checkbox state is saved only on success, so a failed attempt never changes the
			// stored auto-login flag.
			case 1:
				if (checkBoxAutoLogin.isChecked()) {
					config.setAutoLoginFlag(AppConstants.AUTO_LOGIN);
				} else {
					config.setAutoLoginFlag(AppConstants.UNAUTO_LOGIN);
				}

				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				startActivity(intent);
				// finish removes the login screen from the back stack, so Back from MainActivity
				// does not return here.
				finish();

				break;
			case 2:
				noticeBackground.setVisibility(View.VISIBLE);
				noticeText.setText("登录失败,请检查账号和网络");
				break;
				
			case 3:
				noticeBackground.setVisibility(View.VISIBLE);
				noticeText.setText("获取登录id异常");
				break;
			default:
				break;
			}
			// Runs after every message, unknown ones included, so the overlay shown by
			// setProgressStatus(true) is always cleared.
			setProgressStatus(false);
		};
	};

	@Override
	protected boolean onCreateFindView(Bundle savedInstanceState) {
		setContentView(R.layout.login_layout);
		initView();
		initLoginNameList();
		// The adapter has to be built after initLoginNameList so it receives the filled name list;
		// threshold 1 makes suggestions appear after the first typed character.
		adapter = new AutoCompleteAdapter(userNameList, this);
		mainCountEdit.setThreshold(1);
		mainCountEdit.setAdapter(adapter);

		// Auto login needs the flag and a non-empty saved name and password. For example, flag
		// AUTO_LOGIN with an empty saved password takes the inner else branch, which unchecks the
		// box and clears both fields, so a half-saved account never pre-fills the form.
		int autoLoginFlag = config.getAutoLoginFlag();
		String loginName = config.getLoginName();
		String pwd = config.getPassword();
		if (autoLoginFlag == AppConstants.AUTO_LOGIN) {
			mainCountEdit.setText(loginName);
			mainPasswordEdit.setText(pwd);
			checkBoxAutoLogin.setChecked(true);
			if (!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(pwd)) {
				// The overlay is shown before the request starts and is hidden again by myHandler
				// once a result message arrives.
				setProgressStatus(true);
				login(loginName, pwd);
			}else{
				checkBoxAutoLogin.setChecked(false);
				mainCountEdit.setText("");
				mainPasswordEdit.setText("");
			}
		} else {
			checkBoxAutoLogin.setChecked(false);
			mainCountEdit.setText("");
			mainPasswordEdit.setText("");
		}

		return true;
	}

	private void initView() {
		// Looks up the form views and hands fixed sizes and margins to ViewCalculateUtil. It must
		// run before any other method here touches a view field, because the fields stay null
		// until these lookups.
		ViewCalculateUtil.setViewLayoutParam(
				(RelativeLayout) findViewById(R.id.login_top_background), ViewGroup.LayoutParams.MATCH_PARENT,
				339, 0, 0, 0, 0);

		imageView_Logo = (ImageView) findViewById(R.id.imageView_Logo);
		ViewCalculateUtil
				.setViewLayoutParam(imageView_Logo, 114, 114, 56, 0, 0, 0);

		textView_Title = (TextView) findViewById(R.id.textView_Title);
		ViewCalculateUtil.setViewLayoutParam(textView_Title, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 20, 0, 0,
				0);
		ViewCalculateUtil.setTextSize(textView_Title, 36);

		ViewCalculateUtil.setViewLayoutParam(
				(RelativeLayout) findViewById(R.id.login_main_background), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 40, 0, 50, 50);

		ViewCalculateUtil.setViewLayoutParam(
				(RelativeLayout) findViewById(R.id.login_main_count_background),
				ViewGroup.LayoutParams.MATCH_PARENT, 100, 0, 0, 0, 0);

		ViewCalculateUtil.setViewLayoutParam(
				(TextView) findViewById(R.id.login_main_count_image), 25, 36,
				32, 32, 32, 0);

		mainCountEdit = (AutoCompleteTextView) findViewById(R.id.login_main_count_edit);
		ViewCalculateUtil.setViewLayoutParam(mainCountEdit, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 100,
				0);
		ViewCalculateUtil.setTextSize(mainCountEdit, 28);

		// Vertical padding is scaled through UIUtils.getHeight rather than set in raw pixels,
		// matching the other sizing calls.
		mainCountEdit.setPadding(
				0,
				UIUtils.getInstance(mainCountEdit.getContext()).getHeight(15),
				0,
				UIUtils.getInstance(mainCountEdit.getContext()).getHeight(15));

		ViewCalculateUtil
				.setViewLayoutParam(
						(RelativeLayout) findViewById(R.id.login_main_password_background),
						ViewGroup.LayoutParams.MATCH_PARENT, 100, 0, 0, 0, 0);

		TextView mainPasswordImage = (TextView) findViewById(R.id.login_main_password_image);
		ViewCalculateUtil.setViewLayoutParam(mainPasswordImage, 29, 29, 36, 35,
				30, 0);
		ViewCalculateUtil.setTextSize(mainPasswordImage, 28);

		mainPasswordEdit = (EditText) findViewById(R.id.login_main_password_edit);
		ViewCalculateUtil.setViewLayoutParam(mainPasswordEdit, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0,
				100, 0);
		ViewCalculateUtil.setTextSize(mainPasswordEdit, 28);
		mainPasswordEdit.setPadding(
				0,
				UIUtils.getInstance(mainPasswordEdit.getContext())
						.getHeight(15),
				0,
				UIUtils.getInstance(mainPasswordEdit.getContext())
						.getHeight(15));

		login_main_name_background = (RelativeLayout) findViewById(R.id.login_main_name_background);
		ViewCalculateUtil.setViewLayoutParam(login_main_name_background, ViewGroup.LayoutParams.MATCH_PARENT,
				100, 0, 0, 0, 0);

		TextView mainNameImage = (TextView) findViewById(R.id.login_main_name_image);
		ViewCalculateUtil.setViewLayoutParam(mainNameImage, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 33, 33, 33,
				0);
		ViewCalculateUtil.setTextSize(mainNameImage, 28);

		mainNameEdit = (EditText) findViewById(R.id.login_main_name_edit);
		ViewCalculateUtil.setViewLayoutParam(mainNameEdit, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 100, 0);
		ViewCalculateUtil.setTextSize(mainNameEdit, 28);

		login_line3 = findViewById(R.id.login_line3);

		noticeBackground = (RelativeLayout) findViewById(R.id.login_notice_background);
		ViewCalculateUtil.setViewLayoutParam(noticeBackground, ViewGroup.LayoutParams.MATCH_PARENT, 72, 23, 0,
				0, 0);
		// INVISIBLE rather than GONE keeps the notice's space in the layout, so showing a message
		// later does not shift the form.
		noticeBackground.setVisibility(View.INVISIBLE);

		ImageView login_notice_image = (ImageView) findViewById(R.id.login_notice_image);
		ViewCalculateUtil.setViewLinearLayoutParam(login_notice_image, 27, 27,
				0, 0, 0, 0);

		noticeText = (TextView) findViewById(R.id.login_notice_text);
		ViewCalculateUtil.setTextSize(noticeText, 24);
		ViewCalculateUtil.setViewLinearLayoutParam(noticeText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 3, 10,
				0);

		ViewCalculateUtil.setViewLayoutParam(
				(RelativeLayout) findViewById(R.id.login_autologin_background),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 40, 0, 0, 0);

		TextView textViewAutoLoginTitle = (TextView) findViewById(R.id.textViewAutoLoginTitle);
		ViewCalculateUtil.setViewLayoutParam(textViewAutoLoginTitle, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,
				0, 21, 0);
		ViewCalculateUtil.setTextSize(textViewAutoLoginTitle, 28);

		checkBoxAutoLogin = (CheckBox) findViewById(R.id.checkBoxAutoLogin);
		ViewCalculateUtil.setTextSize(checkBoxAutoLogin, 28);
		ViewCalculateUtil.setViewLayoutParam(checkBoxAutoLogin, 38, 38, 42, 0,
				50, 0);

		TextView textViewAutoLoginTitle1 = (TextView) findViewById(R.id.textViewAutoLoginTitle);
		ViewCalculateUtil.setTextSize(textViewAutoLoginTitle1, 28);
		ViewCalculateUtil.setViewLayoutParam(textViewAutoLoginTitle1, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				42, 0, 21, 0);
		ipset = (ImageView) findViewById(R.id.imageViewSetting);
		ViewCalculateUtil.setViewLayoutParam(ipset, 38, 38, 41, 0, 0, 50);

		loginButton = (Button) findViewById(R.id.login_button);
		ViewCalculateUtil.setTextSize(loginButton, 32);
		ViewCalculateUtil.setViewLayoutParam(loginButton, 650, 90, 80, 0, 50,
				50);

		relativelayoutLoading = (RelativeLayout) findViewById(R.id.relativelayoutLoading);

		circleProgressBar = (CircleProgressBar) findViewById(R.id.loadingProgressBar);
		// The loading overlay starts hidden; only setProgressStatus changes its visibility
		// afterwards.
		relativelayoutLoading.setVisibility(View.GONE);
		ViewCalculateUtil.setViewLayoutParam(circleProgressBar, 70, 70, 0, 0,
				0, 0);

		TextView textView_LoadingText = (TextView) findViewById(R.id.textView_LoadingText);
		ViewCalculateUtil.setTextSize(textView_LoadingText, 28);
	}

	@Override
	protected void onCreateTaskLoadData() {

	}

	@Override
	protected boolean onCreateAddListener() {
		// Only the login button and the server setting icon get click handling, and both route to
		// onClick.
		loginButton.setOnClickListener(this);
		ipset.setOnClickListener(this);
		return super.onCreateAddListener();
	}

	@Override
	protected void onCreateTaskAddView() {
		super.onCreateTaskAddView();
	}

	private void initLoginNameList() {
		// Each member is created only when null, so repeated calls reuse the DAO and the stored
		// list. The loop appends the names on every call, in the order getUserList returns them.
		// It is called once, from onCreateFindView.
		if (userInfoDao == null) {
			userInfoDao = DaoManagerFactory.getDaoManger(AppConstants.DB_PATH)
					.getDataHelper(UserInfoDao.class,
							LoginAutoUserInfo.class);
		}
		if (userInfos == null) {
			userInfos = userInfoDao.getUserList();
		}
		if (userNameList == null) {
			userNameList = new ArrayList<String>();
		}

		for (int i = 0; i < userInfos.size(); i++) {
			userNameList.add(userInfos.get(i).getLoginName());
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Opens the server address dialog with iplistenner.
		case R.id.imageViewSetting:
			IpSetDialog dialog = new IpSetDialog(LoginActivity.this,
					iplistenner);
			dialog.show();
			break;
		case R.id.login_button:
			// The checks run in order: server IP, then account, then password. The first one that
			// fails shows its notice and breaks, so no request is made and the overlay stays
			// hidden.
			String ip = SingletonFactory.getInstance(AppSharedPreferencesConfigUtil.class).getIp();
			if(StringUtil.isNull(ip)){
				noticeBackground.setVisibility(View.VISIBLE);
				noticeText.setText("请先设置服务器");
				break;
			}
			if (TextUtils.isEmpty(mainCountEdit.getText())) {
				noticeBackground.setVisibility(View.VISIBLE);
				noticeText.setText("账号不能为空");
				break;
			}
			if (TextUtils.isEmpty(mainPasswordEdit.getText())) {
				noticeBackground.setVisibility(View.VISIBLE);
				noticeText.setText("密码不能为空");
				break;
			}
			// Clears a notice left by an earlier attempt before the new one starts.
			noticeBackground.setVisibility(View.INVISIBLE);
			String loginName = mainCountEdit.getText().toString();
			String loginPassword = mainPasswordEdit.getText().toString();
			setProgressStatus(true);
			login(loginName, loginPassword);
			break;

		default:
			break;
		}
	}
	
	/**
	 * getLoginLogId runs first. Its success callback sets the transport key and only then calls
	 * loginManager.login with the returned logId. A failed query is reported through the same
	 * loginListenner as a log id failure, message 3, so the notice and overlay are handled in one
	 * place.
	 */
	private void login(final String loginName, final String pwd){
		loginManager.getLoginLogId(new IQueryCurrenTimeListener() {
			
			@Override
			public void onQuerySuccess(String logId, String time) {
				Logger.i(TAG, "login logId=" + logId + ",time=" + time, false);
				// The transport key is derived from the server time
				ThreeDESUtil.setTransportKey(DateUtil.getHHmmssByDateTime(time));
				Logger.i(TAG, "login key set", false);	
				// The key is set on the line above, so it is already in place when login is
				// called.
				loginManager.login(loginName, pwd, logId, loginListenner);
			}
			
			@Override
			public void onQueryFail() {
				loginListenner.onGetLogIdFailed();
			}
		});
	}

	/**
	 * Shows or hides the loading overlay and starts or stops the spinner with it.
	 * circleProgressBar is null-checked because it is only assigned in initView.
	 */
	private void setProgressStatus(boolean isShow) {
		if (isShow) {
			relativelayoutLoading.setVisibility(View.VISIBLE);
			if (circleProgressBar != null)
				circleProgressBar.show();
		} else {
			relativelayoutLoading.setVisibility(View.GONE);
			if (circleProgressBar != null)
				circleProgressBar.dismiss();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the release of Back calls realExitProcess, so the exit runs once per press rather
		// than on both the down and the up event. The event is still passed to super afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			ApplicationProcessFactory.getIApplicationProcess()
					.realExitProcess();
		}
		return super.dispatchKeyEvent(event);
	}

}
