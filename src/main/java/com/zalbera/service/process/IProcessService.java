package com.zalbera.service.process;

import android.app.ActivityManager;

import java.util.List;

/**
 * Description: 进程服务接口<br/>
 * 
 *
 */
public interface IProcessService {

	/**
	 * Description: 获取IApplicationContext上下文中的ActivityManager <br/>
	 * 
	 *
	 */
	public abstract ActivityManager getActivityManager();

	/**
	 * Description: 获取指定进程的PID <br/>
	 * 
	 *
	 */
	public abstract int getPid(String processName);

	/**
	 * Description: 判断软件是否在前台运行 <br/>
	 * 
	 *
	 */
	public abstract boolean isRunningTasks(String processName);

	/**
	 * Description: 把软件移至前台运行 <br/>
	 * 
	 *
	 */
	public abstract boolean moveTaskToFront(String processName);

	/**
	 * Description: 处理进程名以processName开头的进程(记录其PID) <br/>
	 * 
	 *
	 */
	public abstract void killProcess(String processName);

	/**
	 * Description: 对列表中的每个进程名调用killProcess <br/>
	 * 
	 *
	 */
	public abstract void killProcessList(String[] processNameList);

	/**
	 * Description: 获取手机当前可用的内存 <br/>
	 * 
	 *
	 */
	public abstract long getMemorySize();

	/**
	 * Description: 获取运行的Service信息 <br/>
	 * 
	 *
	 */
	public abstract ActivityManager.RunningServiceInfo getRunningServiceInfo(String serviceName);

	/**
	 * Description: 获取指定前缀的进程PID值列表 <br/>
	 * 
	 *
	 */
	public abstract List<Integer> getPidListByProcessName(String processName);

}
