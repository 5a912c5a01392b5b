/*
 * Tracks the app's live activities in an ordered list, newest last, with lastActivity kept equal
 * to the tail by addActivity and removeActivity. Process and task queries go to the system
 * ActivityManager. realExitProcess finishes activities newest first, releases cached singletons
 * and the engine, then ends the process. unRegisterUser finishes all but the bottom activity,
 * clears the auto-login flag and password, and opens the login screen from the activity it kept.
 */
package com.zalbera.voiceevaluation.logic.common.appprocess.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.log.Logger;
import com.zalbera.voiceevaluation.logic.common.appprocess.interfaces.IApplicationProcess;
import com.zalbera.voiceevaluation.logic.media.SingEngineServer;
import com.zalbera.voiceevaluation.ui.app.AppConstants;
import com.zalbera.voiceevaluation.ui.app.ApplicationServiceInfo;
import com.zalbera.voiceevaluation.ui.app.AppSharedPreferencesConfigUtil;
import com.zalbera.voiceevaluation.ui.app.BaseActivity;
import com.zalbera.voiceevaluation.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用进程类 ，本类的所有成员属性与方法都是app进程的
 */
public class ApplicationProcessImpl implements IApplicationProcess {
	
	private static final String TAG = ApplicationProcessImpl.class.getSimpleName();
	 
	private Activity lastActivity; //栈里的最后一个activity
	
	/**
	 * 启动的快捷方式
	 */
	private int startUpNum;
	
	/**
	 * 最大的服务数量
	 */
	public static final int MAX_SERVICE_NUM = 10000;
	
	/**
	 * 当前进程的内存级别管理器
	 */
	private  ActivityManager activityManager  = null;
	
	/**
	 * 保存所有创建的activity
	 */
	private List<Activity> activityList	= null;

	/**
	 * 初始化各种变量
	 */
	public ApplicationProcessImpl() {
		// Needs ApplicationServiceInfo to supply an application context before this object is
		// first created.
		activityManager=(ActivityManager)SingletonFactory.getInstance(ApplicationServiceInfo.class).getApplicationContext().
				getSystemService(Context.ACTIVITY_SERVICE);
		// Copy-on-write means reads and loops work on a snapshot while other calls add or remove;
		// getActivityList hands out this same list.
		activityList = new CopyOnWriteArrayList<Activity>();
	}

	@Override
	public ActivityManager getActivityManager() {
		return activityManager;
	}
	
	@Override
	public int getPidByProcessName(String processName) {
		// Stays -1 when no process is running or none matches.
		int pid = -1;
		List<RunningAppProcessInfo> runningAppProcessList = activityManager.getRunningAppProcesses();
		// 1. 判断是否有运行的进程
		if (runningAppProcessList == null || runningAppProcessList.isEmpty()) {
			return pid;
		}
		// 2.遍历进程
		for (RunningAppProcessInfo appProcessInfo : runningAppProcessList) {
			// Exact name match, and the first match wins; processName must be non-null once the
			// list is non-empty.
			if (processName.equals(appProcessInfo.processName)) {
				pid = appProcessInfo.pid;
				break;
			}
		}
		return pid;
	}

	
	@Override
	public List<Integer> getPidListByProcessName(String processName) {
		List<Integer> pidList = new ArrayList<Integer>();
		List<RunningAppProcessInfo> runningAppProcessList = activityManager.getRunningAppProcesses();
		// 1. 判断是否有运行的进程
		if (runningAppProcessList == null || runningAppProcessList.isEmpty()) {
			return pidList;
		}
		// 2.遍历进程
		for (RunningAppProcessInfo appProcessInfo : runningAppProcessList) {
			// A name containing "dolphin" in any case needs an exact match; other names match by
			// prefix, e.g. "com.x" matches both "com.x" and "com.x:remote".
			if(processName != null
					&& processName.toLowerCase().contains("dolphin")) {
				//只有我们app,没有参数，需要精确匹配
				if (appProcessInfo.processName.equals(processName)) {
					pidList.add(appProcessInfo.pid);
				}
			}else {
				//多进程进入
				if (appProcessInfo.processName.startsWith(processName)) {
					pidList.add(appProcessInfo.pid);
				}
			}
		}
		return pidList;
	}
	

	@Override
	public boolean isRunningTasks(int maxNum, String processName) {
		boolean isRunning = false;
		List<RunningTaskInfo> runningTaskList = activityManager.getRunningTasks(maxNum);
		if (runningTaskList == null || runningTaskList.isEmpty()) {
			return isRunning;
		}
		// Only the first task returned is checked: true if its top activity's package name starts
		// with processName.
		if (runningTaskList.get(0).topActivity.getPackageName().startsWith(processName)) {
			isRunning = true;
		}
		return isRunning;
	}

	
	@Override
	public void addActivity(Activity activity) {
		Logger.i(TAG,"mira manage activity addActivityObject object = "+activity,false);
		// An activity already listed is moved to the end, e.g. [A, B, C] with A added becomes [B,
		// C, A].
		if (activityList.contains(activity)) { //这个地方先删除当前要添加的对象，再添加到末尾
			activityList.remove(activity);
			activityList.add(activity);
		}else {
			activityList.add(activity);
		}
		lastActivity = activity; 
		Logger.i(TAG,"mira manage activity size = "+activityList.size(),false);
	}


	@Override
	public void removeActivity(Activity activity) {
		Logger.i(TAG,"mira manage activity removeActivityObject object = "+activity,false);
		activityList.remove(activity);
		int size = activityList.size();
		// lastActivity becomes the new tail even when the removed activity was not last; an empty
		// list leaves it null.
		if(size > 0) {
			lastActivity = activityList.get(size - 1);
		}else {
			lastActivity = null;
		}
		Logger.i(TAG,"mira manage activity size = "+activityList.size(),false);

	}

	@Override
	public List<Activity> getActivityList() {
		return this.activityList;
	}


	@Override
	public void realExitProcess() {
		if(activityList!=null&&!activityList.isEmpty()){
			Logger.i(TAG,"realExitProcess-->activityList size="+activityList.size(),false);
			// Walks from newest to oldest; an exception on one entry is swallowed so the rest are
			// still handled.
			for(int i=activityList.size()-1;i>=0;i--){
				try{
				Object object=activityList.get(i);
				if(object instanceof Activity){
					if(!((Activity)object).isFinishing()){
						((Activity)object).finish();
					}
				}else if(object instanceof Dialog){
					if(!((Dialog)object).isShowing()){
						((Dialog)object).dismiss();
					}
				}
				}catch (Exception e) {
				}
			}
		}
		// Cleanup runs before killProcess, which ends the current process.
		SingletonFactory.releaseCache();
		SingEngineServer.getInstance().releaseEngine();
		Process.killProcess(Process.myPid());
		System.exit(0);
	}

	@Override
	public void setStartUpNum(int startUpNum) {
		this.startUpNum = startUpNum;
	}


	@Override
	public void unRegisterUser() {
		BaseActivity tempActivity = null;
		if(activityList != null&&!activityList.isEmpty()){
			for(int i=activityList.size()-1;i >= 0; i--) {
				try {
					Object object=activityList.get(i);
					if(object instanceof BaseActivity){
						// The bottom entry is kept only if it is a BaseActivity; entries that are
						// not BaseActivity are never finished here.
						if(i == 0) {  //保留第一个activity，用于跳转登录页
							tempActivity = (BaseActivity)object;
						}else {
							if(!((BaseActivity)object).isFinishing()){
								((BaseActivity)object).finish();
								Logger.i(TAG,"unRegisterUser-->Activity finished",false);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}					
		SingletonFactory.releaseCache();
		SingEngineServer.getInstance().releaseEngine();
		// 清空自动登录标识与密码
		AppSharedPreferencesConfigUtil configUtil = SingletonFactory.getInstance(AppSharedPreferencesConfigUtil.class);
		// Turns off auto-login and blanks the saved password, so the next start shows the login
		// screen.
		configUtil.setAutoLoginFlag(AppConstants.UNAUTO_LOGIN);
		configUtil.setPassword("");
		// If no BaseActivity sits at index 0, this gets null and the application opens the login
		// screen.
		gotoLoginActivity(tempActivity);
	}

	@Override
	public synchronized Activity getLastActivity() {
		return lastActivity;
	}
	
	private void gotoLoginActivity(BaseActivity activity){
		// The given activity opens the login screen and then finishes, leaving only the login
		// screen. Without one, the application context opens it in a new task.
		if (activity == null) {
			Context context = SingletonFactory.getInstance(ApplicationServiceInfo.class).getApplicationContext();
			context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return;
		}
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
	
	
}
