/*
 * Shows an update prompt and, if the user accepts, downloads the update file, shows its progress,
 * and hands the result to the update manager. Declining, closing or cancelling ends the whole
 * process with System.exit. Button clicks and the download listener's callbacks do not change the
 * views directly. They post codes to myHandler, which runs the matching method only while the
 * dialog still exists and is showing. updateManager is assigned in onCreateInitData, so it must be
 * set before any click or download callback reaches it.
 */
package com.zalbera.voiceevaluation.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.log.Logger;
import com.zalbera.service.ui.CommonUtils;
import com.zalbera.voiceevaluation.R;
import com.zalbera.voiceevaluation.logic.download.DownloadManagerFactory;
import com.zalbera.voiceevaluation.logic.download.entity.DownloadInfo;
import com.zalbera.voiceevaluation.logic.update.IUpdateDownloadListener;
import com.zalbera.voiceevaluation.logic.update.IUpdateManager;
import com.zalbera.voiceevaluation.logic.update.UpdateConstant;
import com.zalbera.voiceevaluation.logic.update.UpdateFactory;
import com.zalbera.voiceevaluation.ui.common.listener.OnClickAvoidForceListener;
import com.zalbera.voiceevaluation.ui.utils.ToastManager;
import com.zalbera.voiceevaluation.ui.utils.ViewCalculateUtil;
import com.zalbera.voiceevaluation.ui.widget.BaseDialog;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The dialog's three onCreate hooks are inherited from BaseDialog; this class only fills them in.
 */
public class UpdataDialog extends BaseDialog {

	/**
	 * Kept for the network check and for handing the application context to the update manager.
	 */
	private Context mContext = null;

	/**
	 * Null until onCreateInitData runs; the click listener and the download helpers call it
	 * without a null check.
	 */
	private IUpdateManager updateManager = null;

	private RelativeLayout mSettingLayout;
	private static final String TAG = "updata";

	private TextView mUpdatingTv;
	private ProgressBar mProgressBar;
	private Button mUpdateBtn;
	private Button mCancelUpdateBtn;
	private Button cancelUpdata;
	private RelativeLayout downloadLayout;
	private LinearLayout tipsLayout;

	private ImageButton topXX;
	/**
	 * Set when the user cancels the download; refreshProgress and cancelDownload skip their toasts
	 * while it is true.
	 */
	private Boolean isCancel = false;
	
	/**
	 * Only stored and returned through its accessors; no logic in this class branches on it.
	 */
	private Boolean isLoginWindow = false;

	/**
	 * One listener serves all four buttons and picks the action by view id.
	 */
	private OnClickAvoidForceListener onClickListener = new OnClickAvoidForceListener() {

		@Override
		public void onClickAvoidForce(View view) {
			switch (view.getId()) {
				// Sets isCancel before System.exit so a later cancel or progress message shows no
				// toast, then ends the process.
				case R.id.updata_download_cancel_update_btn:// 取消下载
					updateManager.cancelDownload();
					dismiss();
					isCancel = true;
					mUpdateBtn.setVisibility(View.VISIBLE);
					mCancelUpdateBtn.setVisibility(View.GONE);
					mUpdatingTv.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.GONE);
					
					System.exit(0);
					break;
				// Confirming does not start the download here; it posts MSG_UPDATE, so the work is
				// dropped if the dialog is no longer showing when the message is handled.
				case R.id.updata_bottom_ok:
					isCancel = false;
					myHandler.sendEmptyMessage(MSG_UPDATE);
					break;
				// The title close button and the bottom cancel button both dismiss and end the
				// process, so declining the update exits the app.
				case R.id.updata_title_xx:
					dismiss();
					System.exit(0);
					break;
				case R.id.updata_bottom_cancel:
					dismiss();
					System.exit(0);
					break;
				default:
					break;
			}
		}
	};

	public UpdataDialog(Context context) {
		super(context);

		mContext = context;
	}

	public Boolean getIsLoginWindow() {
		return isLoginWindow;
	}

	public void setIsLoginWindow(Boolean isLoginWindow) {
		this.isLoginWindow = isLoginWindow;
	}

	/**
	 * Binds each view and applies the sizes through ViewCalculateUtil. The close, confirm and
	 * bottom cancel buttons get their listener here.
	 */
	@Override
	protected void onCreateFindView(Bundle savedInstanceState) {

		setContentView(R.layout.updata_dialog);

		mSettingLayout = (RelativeLayout) findViewById(R.id.updata_root_background);
		ViewCalculateUtil.setViewLayoutParam(mSettingLayout, 600, 340, 0, 0, 0, 0);

		//标题背景
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.updata_title_background);
		ViewCalculateUtil.setViewLayoutParam(topLayout, ViewGroup.LayoutParams.MATCH_PARENT, 80, 0, 0, 0, 0);

		//标题文字
		TextView topTv = (TextView) findViewById(R.id.updata_title_text);
		ViewCalculateUtil.setViewLayoutParam(topTv, ViewGroup.LayoutParams.MATCH_PARENT, 80, 0, 0, 30, 0);
		ViewCalculateUtil.setTextSize(topTv, 28);

		//标题关闭按钮
		topXX = (ImageButton) findViewById(R.id.updata_title_xx);
		ViewCalculateUtil.setViewLayoutParam(topXX, 60, 60, 0, 0, 0, 14);
		topXX.setOnClickListener(onClickListener);

		//提示文字
		mUpdatingTv = (TextView) findViewById(R.id.updata_content_text);
		ViewCalculateUtil.setTextSize(mUpdatingTv, 28);

		//底部按钮布局容器
		tipsLayout = (LinearLayout) findViewById(R.id.updata_bottom_background);
		ViewCalculateUtil.setViewLayoutParam(tipsLayout, ViewGroup.LayoutParams.MATCH_PARENT, 60, 0, 40, 0, 0);

		mUpdateBtn = (Button) findViewById(R.id.updata_bottom_ok);
		ViewCalculateUtil.setViewLinearLayoutParam(mUpdateBtn, 140, 60, 0, 0, 0, 0);
		ViewCalculateUtil.setTextSize(mUpdateBtn, 28);
		mUpdateBtn.setOnClickListener(onClickListener);

		cancelUpdata = (Button) findViewById(R.id.updata_bottom_cancel);
		ViewCalculateUtil.setViewLinearLayoutParam(cancelUpdata, 140, 60, 0, 0, 40, 0);
		ViewCalculateUtil.setTextSize(cancelUpdata, 28);
		cancelUpdata.setOnClickListener(onClickListener);

		downloadLayout = (RelativeLayout)findViewById(R.id.updata_download_layout);
		ViewCalculateUtil.setViewLayoutParam(downloadLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0);

		mProgressBar = (ProgressBar) findViewById(R.id.updata_download_progressbar);
		ViewCalculateUtil.setViewLayoutParam(mProgressBar, 380, 15, 20, 0, 0, 0);

		// No listener is set here; the download cancel button gets its only registration in
		// onCreateAddListener.
		mCancelUpdateBtn = (Button) findViewById(R.id.updata_download_cancel_update_btn);
		ViewCalculateUtil.setViewLayoutParam(mCancelUpdateBtn, 380, 60, 20, 0, 0, 0);
		ViewCalculateUtil.setTextSize(mCancelUpdateBtn, 28);

	}

	/**
	 * Sets the confirm and bottom cancel listeners a second time with the same object. It also
	 * adds the download cancel button, which onCreateFindView left without a listener.
	 */
	@Override
	protected void onCreateAddListener(Bundle savedInstanceState) {
		mUpdateBtn.setOnClickListener(onClickListener);
		mCancelUpdateBtn.setOnClickListener(onClickListener);
		cancelUpdata.setOnClickListener(onClickListener);
	}

	@Override
	protected void onCreateInitData(Bundle savedInstanceState) {
		updateManager = UpdateFactory.getUpdateManager();
	}

	/**
	 * Only the distinctness of these codes matters; handleMessage compares msg.what against each
	 * of them.
	 */
	private static final int MSG_UPDATE = 0x01;
	private static final int MSG_DOWNLOAD_SUCCESS = 0x02;
	private static final int MSG_DOWNLOAD_START = 0x03;
	private static final int MSG_DOWNLOAD_PROGRESS = 0x04;
	private static final int MSG_DOWNLOAD_CANCEL = 0x05;
	private static final int MSG_DOWNLOAD_FAIL = 0x08;

	/**
	 * Built with no Looper argument, so it binds to the looper of the thread that creates the
	 * dialog. Download callbacks posted here therefore change the views on that thread.
	 */
	private Handler myHandler = new MyHandler(this);

	/**
	 * First removes every stored download record for UpdateConstant.UPDATE_APK, so the new
	 * download starts without an earlier record for the same file path. It then replaces the
	 * bottom buttons with the download panel, and starts the download with the dialog's listener.
	 */
	private void handleMsgUpdate() {
		Logger.i(TAG, "【开始升级】 apk path = " + UpdateConstant.UPDATE_APK, true);
		List<DownloadInfo> sameFilePathDownload = DownloadManagerFactory.getDownloadManager().findDownloadInfo(UpdateConstant.UPDATE_APK);
		if (sameFilePathDownload != null && sameFilePathDownload.size() > 0) {
			for (DownloadInfo d : sameFilePathDownload) {
				Logger.i(TAG, "【开始升级】 删除下载信息 = " + d.toString(), true);
				DownloadManagerFactory.getDownloadManager().removeDownload(d.getId(), null);
			}
		}

		tipsLayout.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.VISIBLE);
		mUpdatingTv.setText(R.string.system_update_start_download);
		mProgressBar.setVisibility(View.VISIBLE);
		mUpdateBtn.setVisibility(View.GONE);
		mCancelUpdateBtn.setVisibility(View.VISIBLE);

		downLoadAPK(null);
	}

	/**
	 * Passes the application context rather than the dialog's context; the handler dismisses the
	 * dialog right after this returns.
	 */
	private void downloadSuccess() {
		updateManager.startUpdate(mContext.getApplicationContext());
	}

	private void downloadStart() {
		mProgressBar.setVisibility(View.VISIBLE);
		mUpdateBtn.setVisibility(View.GONE);
		mCancelUpdateBtn.setVisibility(View.VISIBLE);

		mUpdatingTv.setVisibility(View.VISIBLE);
		mUpdatingTv.setText(R.string.system_update_start_download);

	}

	/**
	 * msg.obj is the Double boxed by onDownloadProgress, a fraction of the whole. With a network,
	 * a fraction of 0.37 sets the bar to 37, and 0 or less hides the bar while keeping its space.
	 * Without a network the bar is left as it was, and a no-network toast is shown unless the user
	 * cancelled.
	 */
	private void refreshProgress(Message msg) {
		double downloadpercent = (Double) msg.obj;
		// 下载总进度
		if (CommonUtils.checkNet(mContext)) {
			mUpdatingTv.setVisibility(View.VISIBLE);
			mUpdatingTv.setText(R.string.system_update_downloading);
			Logger.i(TAG, "progress jindu " + downloadpercent * 100, false);
			if (downloadpercent > 0) {
				// The cast truncates rather than rounds: 0.999 * 100 = 99.9 gives 99.
				mProgressBar.setProgress((int) (downloadpercent * 100));
				mProgressBar.setVisibility(View.VISIBLE);
			} else {
				mProgressBar.setVisibility(View.INVISIBLE);
			}
		} else {
			if(!isCancel) {
				SingletonFactory.getInstance(ToastManager.class).showMessage(R.string.system_update_no_net);
			}
		}
	}

	/**
	 * Only decides whether to show the toast; the handler exits the process right after calling
	 * this.
	 */
	private void cancelDownload() {
		if(!isCancel) {
			SingletonFactory.getInstance(ToastManager.class).showMessage(R.string.system_update_downloadcancle);
		}
	}

	private void downloadFailed() {
		SingletonFactory.getInstance(ToastManager.class).showMessage(R.string.system_update_downloadfail);
	}

	private void downLoadAPK(String downloadId) {
		updateManager.downloadUpdateFile(mContext.getApplicationContext(), downloadId, updateDownloadListener);
	}

	/**
	 * Each callback only posts a message, so the update manager may call them from any thread.
	 */
	private final IUpdateDownloadListener updateDownloadListener = new IUpdateDownloadListener() {

		@Override
		public void onDownloadSuccess() {
			myHandler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
		}

		@Override
		public void onDownloadStart() {
			myHandler.sendEmptyMessage(MSG_DOWNLOAD_START);
		}

		@Override
		public void onDownloadProgress(double downloadpercent) {
			// The double is boxed to a Double here, matching the cast in refreshProgress.
			Message msg = new Message();
			msg.obj = downloadpercent;
			msg.what = MSG_DOWNLOAD_PROGRESS;
			myHandler.sendMessage(msg);
		}

		@Override
		public void onDownloadFail() {
			myHandler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);

		}

		@Override
		public void onDownloadCanceled() {
			myHandler.sendEmptyMessage(MSG_DOWNLOAD_CANCEL);
		}
	};

	/**
	 * Holds the dialog weakly and drops every message once the dialog is gone or no longer
	 * showing. That includes the cancel and fail codes, so their exit does not run in that case.
	 */
	private class MyHandler extends Handler {

		private final WeakReference<UpdataDialog> weakReference;

		public MyHandler(UpdataDialog dialog) {
			weakReference = new WeakReference<UpdataDialog>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			UpdataDialog dialog = weakReference.get();
			// Progress values are logged before the showing check, so they are logged even when
			// the message is then dropped.
			if(msg.what==MSG_DOWNLOAD_PROGRESS) {
				Logger.i(TAG, "msg what "+ msg.obj, false);
			}
			if (dialog == null || (!dialog.isShowing())) {
				return;
			}

			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_UPDATE:
				dialog.handleMsgUpdate();
				break;
			case MSG_DOWNLOAD_START:
				dialog.downloadStart();
				break;
			case MSG_DOWNLOAD_PROGRESS:
				dialog.refreshProgress(msg);
				break;
			case MSG_DOWNLOAD_CANCEL:
				dialog.cancelDownload();
				System.exit(0);
				break;
			case MSG_DOWNLOAD_SUCCESS:
				dialog.downloadSuccess();
				// Dismissed only after startUpdate has been called with the downloaded file.
				dialog.dismiss();
				break;
			case MSG_DOWNLOAD_FAIL:
				dialog.downloadFailed();
				dismiss();
				// The exit waits two seconds, so that the failure message is seen first.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						System.exit(0);
					}
				}, 2000);
				break;
			}
		}
	}

}
