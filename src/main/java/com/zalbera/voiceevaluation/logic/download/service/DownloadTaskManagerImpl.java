/*
 * Groups several file downloads into one task and reports the task's outcome once, through a
 * callback stored per task. download, resume and reDownload store or re-register database rows
 * that link a task id to download ids. They also keep three in-memory structures in step: the set
 * of watched download ids, the map from task id to pending download ids, and the map from task id
 * to callback. A listener registered with the download manager takes per-download success and
 * error events. For a watched id it records the new row status, drops the id from every task, and
 * fires then discards the callback of any task left with nothing pending. At start-up, ids
 * returned by the DAO's error-list query are loaded back into the set and the map, so later events
 * for them still update their rows.
 */
package com.zalbera.voiceevaluation.logic.download.service;

import android.annotation.SuppressLint;

import com.zalbera.service.db.DaoManagerFactory;
import com.zalbera.service.download.entity.DownloadStatus;
import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.voiceevaluation.logic.download.DownloadManagerFactory;
import com.zalbera.voiceevaluation.logic.download.callable.IDownloadCallable;
import com.zalbera.voiceevaluation.logic.download.callable.IDownloadTaskCallable;
import com.zalbera.voiceevaluation.logic.download.callable.IReDownloadCallable;
import com.zalbera.voiceevaluation.logic.download.callable.IRemoveDownloadTaskCallable;
import com.zalbera.voiceevaluation.logic.download.dao.DownloadTaskInfoDao;
import com.zalbera.voiceevaluation.logic.download.entity.DownloadInfo;
import com.zalbera.voiceevaluation.logic.download.entity.DownloadTaskDb;
import com.zalbera.voiceevaluation.logic.download.entity.DownloadTaskInfo;
import com.zalbera.voiceevaluation.logic.download.entity.TaskItemInfo;
import com.zalbera.voiceevaluation.logic.download.interfaces.IDownloadManager;
import com.zalbera.voiceevaluation.logic.download.interfaces.IDownloadTaskManager;
import com.zalbera.voiceevaluation.ui.utils.PropertieConfigInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * MODULE：下载任务管理的实现类。<BR>
 * ClassName:DownloadTaskManagerImpl.java<br/>
 *
 */
public class DownloadTaskManagerImpl implements IDownloadTaskManager{
	
	private static final String TAG = DownloadTaskManagerImpl.class.getSimpleName();
	
	/**
	 * Created lazily by getInstance and then reused.
	 */
	private static DownloadTaskManagerImpl downloadTaskManagerImpl;
	
	/**
	 * Download ids, as decimal strings, whose events this class acts on; events for any other id
	 * are ignored.
	 */
	private Set<String> downloadIdSet;
	
	/**
	 * Task id to the download ids of that task that are still pending. An empty or missing set
	 * means the task has finished. The inner sets are plain HashSets and are read or changed only
	 * while holding the taskMap lock.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Set<String>> taskMap;
	
	/**
	 * Callback per task, keyed by the task id as a string. An entry is removed once it has fired,
	 * so each registration reports at most one outcome.
	 */
	private Map<String, IDownloadTaskCallable> downloadTaskCallableMap;
	
	private IDownloadManager downloadManager;
	
	private DownloadTaskInfoDao downloadTaskInfoDao;
	
	/**
	 * creates a new instance of DownloadTaskManagerImpl.
	 *
	 */
	public DownloadTaskManagerImpl(){
		downloadIdSet = Collections.synchronizedSet(new HashSet<String>());
		this.taskMap = Collections.synchronizedMap(new HashMap<Integer, Set<String>>());
		downloadTaskCallableMap = Collections.synchronizedMap(new HashMap<String, IDownloadTaskCallable>());
		downloadManager = DownloadManagerFactory.getDownloadManager();
		
		// Opens the task table in the database found at the configured service database path.
		downloadTaskInfoDao = DaoManagerFactory.getDaoManger(PropertieConfigInfo.serviceDatabasePath.getDefaultValue()).getDataHelper(DownloadTaskInfoDao.class, DownloadTaskDb.class);
		
		// Runs after the DAO is ready and before the listener is added, so restored ids are
		// already watched when the first event can arrive.
		initData();
		
		downloadManager.addDownloadCallable(downloadCallable);
	}
	
	/**
	 * Synchronized so that concurrent first calls build one instance; each construction also
	 * registers its own listener with the download manager.
	 */
	public static synchronized IDownloadTaskManager getInstance(){
		if (null == downloadTaskManagerImpl) {
			downloadTaskManagerImpl = new DownloadTaskManagerImpl();
		}
		return downloadTaskManagerImpl;
	}

	/**
	 * 初始化DownloadIDSet，将所有状态为下载错误的下载任务ID恢复到内存中。
	 */
	private void initData() {
		List<DownloadTaskDb> downloadTaskList = downloadTaskInfoDao.queryByDownloadErrorList();
		for (DownloadTaskDb downloadTaskDb : downloadTaskList) {
			
			synchronized (downloadIdSet) {
				downloadIdSet.add(downloadTaskDb.getDownloadId());
			}
			
			addItemToTaskMap(downloadTaskDb.getTaskId(), downloadTaskDb.getDownloadId());
		}
	}
	
	/**
	 * Turns per-download events into task outcomes; only the success and error events do anything.
	 */
	private IDownloadCallable downloadCallable = new IDownloadCallable() {
		
		@Override
		public void onDownloadSuccess(int downloadId) {
			// Holds the id-set lock across the check, the row update and the callback dispatch, so
			// these steps for one download run as one unit against the error handler and initData.
			synchronized(downloadIdSet) {
				
				if (downloadIdSet.contains(String.valueOf(downloadId))) {
					
					// The row becomes finished before the checks below, so
					// checkTaskDownloadSucceed no longer counts this row as failed.
					downloadTaskInfoDao.update(String.valueOf(downloadId), String.valueOf(DownloadStatus.finished.getValue()));
					downloadIdSet.remove(String.valueOf(downloadId));
					
					// The id is removed from every task, because one download may belong to
					// several tasks.
					removeItemFromTaskMap(String.valueOf(downloadId));
					
					// Returns one row per task that contains this download, and each of those
					// tasks is checked for completion.
					List<DownloadTaskDb> downloadTaskList = downloadTaskInfoDao.queryByDownloadId(downloadId);
					
					for (final DownloadTaskDb item : downloadTaskList) {
						// A task completes only when its pending set is empty. Example: task 3
						// with ids 7 and 8; the success of 7 leaves {8} and nothing fires, then
						// the event for 8 empties the set and fires the callback.
						if (checkTaskExecuteFinish(item.getTaskId())) {
							synchronized (downloadTaskCallableMap) {
								final IDownloadTaskCallable downloadTaskCallable = downloadTaskCallableMap.get(String.valueOf(item.getTaskId()));
								if (null != downloadTaskCallable) {
									// If any row of the task is still marked failed, for example
									// from an earlier error on another item, the outcome is
									// reported as a failure with no code and no message.
									if(checkTaskDownloadSucceed(item.getTaskId())) {
										downloadTaskCallable.onDownloadSuccess(item.getTaskId());
									}else {
										downloadTaskCallable.onDownloadFailed(item.getTaskId(), null, null);
									}
								}
								// Removed whether or not a callback was found, so a later
								// finishing event for the same task finds nothing to call.
								downloadTaskCallableMap.remove(String.valueOf(item.getTaskId()));
							}
						}

					}
				
				}
			}
		}
		
		@Override
		public void onDownloadStatusChanged(int downloadId,
				DownloadStatus downloadStatus) {
			// ignore result.
		}
		
		@Override
		public void onDownloadInfoRemove(int downloadId) {
			// ignore result.
		}
		
		@Override
		public void onDownloadInfoAdd(int downloadId) {
			// ignore result.
		}
		
		@Override
		public void onTotalLengthReceived(int downloadId, long totalLength) {
			// ignore result.
		}
		
		@Override
		public void onCurrentSizeChanged(int downloadId, double downloadpercent, long speed) {
			// ignore result.
		}
		
		@Override
		public void onDownloadError(int downloadId, final int errorCode,
				final String msg) {
			
			// The already-downloading and pause errors are skipped entirely, so the id stays tracked
			// and the later success or failure still completes the task.
			if (ServiceExceptionCode.fileIsDownloadingCode.getCodeValue() != errorCode
					&& ServiceExceptionCode.taskPauseCode.getCodeValue() != errorCode) {
				synchronized (downloadIdSet) {
					
					// Unlike success, an error leaves the id in the watched set, so a later
					// success event for it is still handled.
					if (downloadIdSet.contains(String.valueOf(downloadId))) {
						if(errorCode == ServiceExceptionCode.fileIsDownloadingCode.getCodeValue()){
							Logger.i(TAG, "downloadId is already downloading.", true);
						}else{
							// Marks the row failed. This is the status resume selects, and it
							// makes checkTaskDownloadSucceed report failure for the task.
							downloadTaskInfoDao.update(String.valueOf(downloadId), String.valueOf(DownloadStatus.failed.getValue()));
							
							removeItemFromTaskMap(String.valueOf(downloadId));
							
							List<DownloadTaskDb> downloadTaskList = downloadTaskInfoDao.queryByDownloadId(downloadId);
							
							for (final DownloadTaskDb item : downloadTaskList) {
								// If other items are still pending, nothing fires now. When the
								// last one later succeeds, the success handler reports the failure
								// through this failed row, without this error's code.
								if (checkTaskExecuteFinish(item.getTaskId())) {
									synchronized (downloadTaskCallableMap) {
										final IDownloadTaskCallable downloadTaskCallable = downloadTaskCallableMap.get(String.valueOf(item.getTaskId()));
										if (null != downloadTaskCallable) {
											downloadTaskCallable.onDownloadFailed(item.getTaskId(), "" + errorCode, msg);
										}
										downloadTaskCallableMap.remove(String.valueOf(item.getTaskId()));
									}
								}
							}
						}
					}
				}
			}
		}

	};
	
	/**
	 * Passed to the download manager by reDownload; on success it sets the row's stored status to
	 * the failed value.
	 */
	IReDownloadCallable reDownloadCallable = new IReDownloadCallable() {
		
		@Override
		public void onSuccess(int downloadId) {
			downloadTaskInfoDao.update(downloadId + "", DownloadStatus.failed.getValue() + "");
		}
		
		@Override
		public void onFailed(int downloadId) {
			Logger.e(TAG, "redownload failed,downloadId = " + downloadId);
		}
	};
	
	@Override
	public Integer download(final DownloadTaskInfo downloadTaskInfo,
			final IDownloadTaskCallable downloadTaskCallable) {
		// -1 is the value returned, and passed to callbacks, when no task is created.
		Integer taskId = -1;
		
		if (null == downloadTaskInfo || null == downloadTaskInfo.getTaskItemInfoList() || downloadTaskInfo.getTaskItemInfoList().isEmpty()) {
			
			Logger.e(TAG, "downloadTaskInfo illegal. downloadTaskInfo = " + downloadTaskInfo);
			if (null != downloadTaskCallable) {
				downloadTaskCallable.onDownloadFailed(taskId, "" + ServiceExceptionCode.methodParameterIsNull.getCodeValue(), "download method parameter illegal.");
			}
			return taskId;
		}
		
		// The class lock serialises task creation with resume, reDownload and remove, so two
		// callers cannot read the same maximum id and both use max + 1.
		synchronized(DownloadTaskManagerImpl.class) {

			// -1 here is treated as a database error; any other value is the largest stored task
			// id, so 41 gives the new task id 42.
			taskId = downloadTaskInfoDao.getMaxTaskId();
			
			if (taskId == -1) {//add task to db error
				
				if (null != downloadTaskCallable) {
					downloadTaskCallable.onDownloadFailed(taskId, "" + ServiceExceptionCode.defaultExceptionCode.getCodeValue(), "add task to db error.");
				}
				
				
			}else {
				//new taskId = current max taskId + 1
				taskId ++;
				
				for (TaskItemInfo taskItemInfo : downloadTaskInfo.getTaskItemInfoList()) {
					
					// A download id of -1 makes the item skipped: it gets no row and is not
					// tracked.
					int downloadId = downloadManager.download(taskItemInfo,downloadTaskInfo.getTaskName());
					
					if (downloadId != -1) {
						DownloadTaskDb downloadTaskDb = new DownloadTaskDb();
						
						DownloadInfo downloadInfo = downloadManager.findDownloadInfo(downloadId);
						downloadTaskDb.setDownloadId(String.valueOf(downloadId));
						// Stores the manager's current status if it has the info, and failed
						// otherwise.
						if (downloadInfo != null) {
							downloadTaskDb.setDownloadStatus(String.valueOf(downloadInfo.getStatus()));
						}else{
							downloadTaskDb.setDownloadStatus(String.valueOf(DownloadStatus.failed.getValue()));
						}
						
						downloadTaskDb.setTaskId(taskId);
						Long downloadTaskId = downloadTaskInfoDao.insert(downloadTaskDb);
						// Only items whose row was stored are tracked; an insert result of -1
						// leaves that download unwatched.
						if (downloadTaskId != -1) {
							
							downloadIdSet.add(String.valueOf(downloadId));
							
							addItemToTaskMap(taskId, String.valueOf(downloadId));
						}
					}
				}
				
				// Stored after all items are tracked, so from here on events can find the
				// callback.
				synchronized(downloadTaskCallableMap){
					downloadTaskCallableMap.put(String.valueOf(taskId), downloadTaskCallable);
				}
				
				// A download that finished before its id was tracked had its success event ignored;
				// it is completed here, now that the task's items and callback are all stored.
				List<String> taskDownloadIds = new ArrayList<String>();
				// The ids are copied under the lock, because the onDownloadSuccess calls below
				// change these same sets and must not do so while the set is being iterated.
				synchronized (taskMap) {
					if (null != taskMap.get(taskId)) {
						taskDownloadIds.addAll(taskMap.get(taskId));
					}
				}
				for (String downloadId : taskDownloadIds) {
					DownloadInfo downloadInfo = downloadManager.findDownloadInfo(Integer.valueOf(downloadId));
					if (downloadInfo != null && downloadInfo.getStatus() == DownloadStatus.finished.getValue()) {
						// Calls the listener directly, so the row is updated, the id untracked,
						// and the callback fired if this was the task's last pending item.
						downloadCallable.onDownloadSuccess(Integer.valueOf(downloadId));
					}
				}
				
			}
		}

		return taskId;
	}

	@Override
	public void resume(Integer downloadTaskId,
			final IDownloadTaskCallable downloadTaskCallable) {
		
		// Both null and -1 are rejected; -1 is what download returns when it fails.
		if (null == downloadTaskId || downloadTaskId == -1) {
			Logger.e(TAG, "resume failed.because downloadTaskId is null or downloadTaskId is -1. downloadTaskId = " + downloadTaskId);
			if (null != downloadTaskCallable) {
				downloadTaskCallable.onDownloadFailed(-1, "" + ServiceExceptionCode.methodParameterIllegal.getCodeValue(), "downloadTaskId is null.");
			}
		}else {
			synchronized(DownloadTaskManagerImpl.class) {
				DownloadTaskDb query = new DownloadTaskDb();
				query.setTaskId(downloadTaskId);
				query.setDownloadStatus(String.valueOf(DownloadStatus.failed.getValue()));
				// Only the task's failed rows are resumed.
				List<DownloadTaskDb> downloadTaskList = downloadTaskInfoDao.query(query, DownloadTaskDb.class);
				
				// No failed rows at all counts as success for the resume.
				if (downloadTaskList.isEmpty()) {
					
					if (null != downloadTaskCallable) {
						downloadTaskCallable.onDownloadSuccess(downloadTaskId);
					}
					
				}else{
					for (DownloadTaskDb downloadTaskDb : downloadTaskList) {
						
						// Tracked before the manager is asked to resume, so the outcome event
						// finds the id, task and callback already registered.
						trackItem(downloadTaskDb, downloadTaskCallable);
						
						downloadManager.resumeItem(Integer.valueOf(downloadTaskDb.getDownloadId()), null);
					}
				}
			
			}
		}
		
	}

	@Override
	public void reDownload(Integer downloadTaskId,
			final IDownloadTaskCallable downloadTaskCallable) {
		if (null == downloadTaskId || downloadTaskId == -1) {
			Logger.e(TAG, "resume failed.because downloadTaskId is null or downloadTaskId is -1. downloadTaskId = " + downloadTaskId);
			if (null != downloadTaskCallable) {
				downloadTaskCallable.onDownloadFailed(-1, "" + ServiceExceptionCode.methodParameterIllegal.getCodeValue(), "downloadTaskId is null.");
			}
		}else {
			
			synchronized(DownloadTaskManagerImpl.class) {
				// Every row of the task is restarted, not only the failed ones that resume picks.
				List<DownloadTaskDb> downloadTaskList = downloadTaskInfoDao.queryByTaskId(downloadTaskId);
				
				if (!downloadTaskList.isEmpty()) {
					for (DownloadTaskDb downloadTaskDb : downloadTaskList) {
						if (downloadTaskDb != null) {
							// Registered as resume does, before the download starts.
							trackItem(downloadTaskDb, downloadTaskCallable);
							// Passes the row's download id to the download service.
							downloadManager.reDownload(Integer.valueOf(downloadTaskDb.getDownloadId()), reDownloadCallable);
						}
					}
				}else {
					Logger.e(TAG, "find record by downloadTaskId result list is empty.");
					if (null != downloadTaskCallable) {
						downloadTaskCallable.onDownloadFailed(downloadTaskId, "" + ServiceExceptionCode.defaultExceptionCode.getCodeValue(), "reDownload failed,because downloadTaskList is empty.");
					}
				}
			}
		}
	}

	@Override
	public void remove(Integer downloadTaskId,
			final IRemoveDownloadTaskCallable removeDownloadTaskCallable) {
		// Unlike resume and reDownload, the argument check here already runs inside the class
		// lock.
		synchronized(DownloadTaskManagerImpl.class) {
			if (null == downloadTaskId || downloadTaskId == -1) {
				Logger.e(TAG, "resume failed.because downloadTaskId is null or downloadTaskId is -1. downloadTaskId = " + downloadTaskId);
				if (null != removeDownloadTaskCallable) {
					// The callback receives the rejected id itself, which may be null.
					removeDownloadTaskCallable.onFailed(downloadTaskId);
				}
			}else {
				
				DownloadTaskDb entity = new DownloadTaskDb();
				entity.setTaskId(downloadTaskId);
				List<DownloadTaskDb> downloadTaskList = downloadTaskInfoDao.queryByTaskId(downloadTaskId);
				
				if (!downloadTaskList.isEmpty()) {
					// One query object is reused; only its download id changes for each row.
					DownloadTaskDb queryCountEntity = new DownloadTaskDb();
					for (DownloadTaskDb downloadTaskDb : downloadTaskList) {
						if (downloadTaskDb != null) {
							//获取downloadTaskID不同任务关联个数
							queryCountEntity.setDownloadId(downloadTaskDb.getDownloadId());
							Long count = downloadTaskInfoDao.queryCount(queryCountEntity);
							// A count of 1 means only this task's row refers to the download.
							// Example: a file shared by tasks 3 and 5 gives 2, so it stays both
							// with the download manager and in the watched set.
							if (count == 1) {
								downloadManager.removeDownload(Integer.valueOf(downloadTaskDb.getDownloadId()), null);
								// no other task waits for this download
								downloadIdSet.remove(downloadTaskDb.getDownloadId());
							}
						}
					}
				}
				// Deletes every row whose task id matches, whether or not any were found, and the
				// task's tracking and callback.
				downloadTaskInfoDao.delete(entity);
				taskMap.remove(downloadTaskId);
				downloadTaskCallableMap.remove(String.valueOf(downloadTaskId));
				if (null != removeDownloadTaskCallable) {
					removeDownloadTaskCallable.onSuccess(downloadTaskId);
				}
				
			}
		}
	}

	/** Registers a task row's download id, its task and the task's callback for the events. */
	private void trackItem(DownloadTaskDb downloadTaskDb, IDownloadTaskCallable downloadTaskCallable) {
		synchronized (downloadIdSet) {
			downloadIdSet.add(downloadTaskDb.getDownloadId());
		}
		
		addItemToTaskMap(downloadTaskDb.getTaskId(), downloadTaskDb.getDownloadId());
		
		synchronized (downloadTaskCallableMap) {
			// A later registration for the same task replaces the earlier callback, so only the
			// newest one hears the outcome.
			downloadTaskCallableMap.put(String.valueOf(downloadTaskDb.getTaskId()), downloadTaskCallable);
		}
	}

	/**
	 * True when the task has no pending download ids, which includes a task that has no entry in
	 * the map.
	 */
	private boolean checkTaskExecuteFinish(Integer taskId) {
		synchronized(taskMap) {
			Set<String> downloadIds = taskMap.get(taskId);
			if (null == downloadIds || downloadIds.isEmpty()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Creates the task's set on first use; adding an id that is already present changes nothing.
	 */
	private void addItemToTaskMap(Integer taskId, String downloadId) {
		synchronized(taskMap) {
			Set<String> downloadIds = taskMap.get(taskId);
			if (null == downloadIds) {
				downloadIds = new HashSet<String>();
				taskMap.put(taskId, downloadIds);
			}
			downloadIds.add(downloadId);
		}
	}

	/**
	 * Scans every task, since a download id may belong to several. Sets that become empty stay in
	 * the map, and checkTaskExecuteFinish treats them like a missing entry.
	 */
	private void removeItemFromTaskMap(String downloadId) {
		synchronized(taskMap) {
			Set<Integer> taskIds = taskMap.keySet();
			Iterator<Integer> iterator = taskIds.iterator();
			
			while (iterator.hasNext()) {
				Integer taskId = iterator.next();
				Set<String> downloadIds = taskMap.get(taskId);
				if (null != downloadIds) {
					downloadIds.remove(downloadId);
				}
			}
		}
	}
	
	/**
	 * 
	 * checkTaskDownloadSucceed:检查任务下载成功<br/>
	 * 
	 * @param downloadTaskId
	 * @return 检查任务是否下载成功失败
	 */
	private boolean checkTaskDownloadSucceed(Integer downloadTaskId){
		boolean isSucceed = false;
		
		// A null or non-positive id gives false without querying.
		if (null == downloadTaskId || downloadTaskId <= 0) {
			return isSucceed;
		}
		
		DownloadTaskDb query = new DownloadTaskDb();
		query.setTaskId(downloadTaskId);
		query.setDownloadStatus(String.valueOf(DownloadStatus.failed.getValue()));
		List<DownloadTaskDb> downloadTaskList = downloadTaskInfoDao.query(query, DownloadTaskDb.class);
		// Success means no row of the task is stored as failed; pending rows are not looked at, so
		// callers test completion first.
		if (downloadTaskList.isEmpty()) {
			isSucceed = true;
		}
		
		return isSucceed;
	}
	
	
}
