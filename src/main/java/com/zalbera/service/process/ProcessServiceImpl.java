/*
 * Wraps the ActivityManager taken from a Context to query running processes, tasks and services
 * and free memory. The constructor stores the manager once and every other method reads it. Name
 * lookups differ: getPid needs an exact process name, while the task, PID-list and kill methods
 * match by prefix.
 */
package com.zalbera.service.process;

import android.app.ActivityManager;
import android.content.Context;

import com.zalbera.service.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description: IProcessService接口实现类<br/>
 * 
 *
 */
public class ProcessServiceImpl implements IProcessService {

	/* 打印输出时使用 */
	private static final String TAG = ProcessServiceImpl.class.getSimpleName();

	/*最大进程基数*/
	private int MAX_NUM = 10000;
	
	/*系统管理器 */
	private ActivityManager activityManager = null;

	/**
	 * Description: 构造函数:获取当前进程的contex的ActivityManager <br/>
	 * 
	 *
	 */
	public ProcessServiceImpl(Context context) {
		// A null Context leaves activityManager null, and every other method calls through it, so
		// the service needs a non-null Context to be usable.
		if (context != null) {
			activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
		}
	}

	@Override
	public ActivityManager getActivityManager() {

		return activityManager;

	}

	@Override
	public int getPid(String processName) {

		// Stays -1 when the list is null or empty or no name matches exactly, so "com.app" does
		// not find "com.app:push".
		int pid = -1;

		List<ActivityManager.RunningAppProcessInfo> runningAppProcessList = activityManager
				.getRunningAppProcesses();

		if (null == runningAppProcessList || runningAppProcessList.isEmpty()) {

			return pid;
		}

		for (ActivityManager.RunningAppProcessInfo appProcessInfo : runningAppProcessList) {

			if (processName.equals(appProcessInfo.processName)) {

				pid = appProcessInfo.pid;

				break;
			}
		}

		return pid;
	}

	@Override
	public boolean isRunningTasks(String processName) {

		boolean isRunning = false;

		List<ActivityManager.RunningTaskInfo> runningTaskList = activityManager
				.getRunningTasks(MAX_NUM);

		if (null == runningTaskList || runningTaskList.isEmpty()) {

			return isRunning;
		}

		// Only the first task is checked, so this is true only when its top activity's package
		// starts with processName.
		if (runningTaskList.get(0).topActivity.getPackageName().startsWith(
				processName)) {

			isRunning = true;
		}

		return isRunning;
	}

	@Override
	public boolean moveTaskToFront(String processName) {

		boolean result = false;

		List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager
				.getRunningTasks(MAX_NUM);

		if (null == runningTaskInfoList || runningTaskInfoList.isEmpty()) {

			return result;
		}

		// Tasks are visited in list order, and the first whose top activity package starts with
		// processName is moved to the front with flags 0; later matches are ignored.
		for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfoList) {

			if (runningTaskInfo.topActivity.getPackageName().startsWith(
					processName)) {

				activityManager.moveTaskToFront(runningTaskInfo.id, 0);

				Logger.i(TAG, "Move Task To Front : taskid = "
						+ runningTaskInfo.id + " , processName = "
						+ processName, false);
				
				result = true;
				
				return result;
			}
		}
       
		return result;
	}

	@Override
	public void killProcess(String processName) {

		List<Integer> pidList = getPidListByProcessName(processName);

		if (null == pidList || pidList.isEmpty()) {

			return;
		}

		// Each matching PID is only written to the log.
		for (Integer pid : pidList) {

			Logger.i(TAG, " kill -9  pid = " + pid + " , processName = "
					+ processName, false);
		}
	}

	@Override
	public void killProcessList(String[] processNameList) {

		// A null or empty array does nothing; otherwise each name goes through killProcess in
		// order.
		if (null == processNameList || processNameList.length <= 0) {

			return;
		}

		for (String processName : processNameList) {

			killProcess(processName);
		}
	}

	/**
	 * availMem is read from a freshly filled MemoryInfo, so the value is the bytes free at the
	 * moment of the call.
	 */
	@Override
	public long getMemorySize() {

		// 声明内存信息
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

		// 获取内存信息
		activityManager.getMemoryInfo(memoryInfo);

		// 返回当前系统的可用内存
		long memorySize = memoryInfo.availMem;

		Logger.i(TAG, " memory size : " + memorySize, false);

		return memorySize;
	}

	@Override
	public ActivityManager.RunningServiceInfo getRunningServiceInfo(
			String serviceName) {

		ActivityManager.RunningServiceInfo runningServiceInfo = null;

		List<ActivityManager.RunningServiceInfo> runningServiceInfoList = activityManager
				.getRunningServices(MAX_NUM);

		Iterator<ActivityManager.RunningServiceInfo> iterator = runningServiceInfoList
				.iterator();

		while (iterator.hasNext()) {

			// 当前循环的服务项
			runningServiceInfo = iterator.next();

			// Matching uses getShortClassName, so serviceName must be that short form, such as
			// ".MyService" for a class inside the app package.
			String itemSeriviceName = runningServiceInfo.service
					.getShortClassName();

			Logger.i(TAG, "itemSeriviceName = " + itemSeriviceName, true);

			// 找到对应的服务项
			if (itemSeriviceName.equals(serviceName)) {

				return runningServiceInfo;
			}
		}

		return null;
	}

	@Override
	public List<Integer> getPidListByProcessName(String processName) {

		List<Integer> resultList = new ArrayList<Integer>();

		List<ActivityManager.RunningAppProcessInfo> runningAppProcessList = activityManager
				.getRunningAppProcesses();

		if (null == runningAppProcessList || runningAppProcessList.isEmpty()) {

			return resultList;
		}

		for (ActivityManager.RunningAppProcessInfo appProcessInfo : runningAppProcessList) {

			// A prefix match keeps every hit, so "com.app" yields the PIDs of both "com.app" and
			// "com.app:remote".
			if (appProcessInfo.processName.startsWith(processName)) {

				resultList.add(appProcessInfo.pid);
			}
		}

		return resultList;
	}
}
