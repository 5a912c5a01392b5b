package com.zalbera.voiceevaluation.logic.common.appprocess.interfaces;

import android.app.Activity;
import android.app.ActivityManager;

import java.util.List;

/**
 * 应用的进程接口，规范自己应用的进程中应用的操作
 */
public interface IApplicationProcess {

	/**
	 * 添加一个activity
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity);

	/**
	 * 删除一个activity
	 * 
	 * @param activity
	 */
	public void removeActivity(Activity activity);

	/**
	 * 获得所有的activity
	 * 
	 * @return
	 */
	public List<Activity> getActivityList();

	/**
	 * 获得ActivityManager
	 * 
	 * @return
	 */
	public ActivityManager getActivityManager();

	/**
	 * 通过进程名获得进程ID
	 * 
	 * @param processName
	 * @return
	 */
	public int getPidByProcessName(String processName);

	/**
	 * 得到app 的进程列表(应用里有多少个进程)
	 * 
	 * @param processName
	 * @return
	 */
	public List<Integer> getPidListByProcessName(String processName);

	/**
	 * @return 是否前台是app的界面
	 */
	public boolean isRunningTasks(int maxNum, String processName);

	/**
	 * 真实推出进程
	 */
	public void realExitProcess();

	/**
	 * 启动的快捷方式
	 * 
	 * @param startUpNum
	 */
	public void setStartUpNum(int startUpNum);

	/**
	 * 退出登录，不退出进程
	 */
	public void unRegisterUser();

	/**
	 * 获得最后一个activity
	 * 
	 * @return
	 */
	public Activity getLastActivity();

}
