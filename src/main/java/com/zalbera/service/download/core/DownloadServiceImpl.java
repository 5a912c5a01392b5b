/*
 * Keeps one process-wide list of active download tasks and starts, cancels and pauses them over
 * HTTP. download builds a DownloadFileTask and registers it in the static list. Only if
 * registration succeeds does it wrap a DownloadFileHttpCallable, which carries this instance's
 * callable and filter list, in an HttpTask and start it. cancel and pause look a task up by file
 * path and hand the request to its HttpTask, while the static helpers let other code find, replace
 * or remove entries. The list is static, so every instance shares the same set of downloads.
 */
package com.zalbera.service.download.core;

import com.zalbera.service.download.callable.DownloadFileHttpCallable;
import com.zalbera.service.download.entity.DownloadFileTask;
import com.zalbera.service.download.entity.DownloadItemInfo;
import com.zalbera.service.download.entity.SimpleDownloadInfo;
import com.zalbera.service.download.interfaces.ICancelCallable;
import com.zalbera.service.download.interfaces.IDownloadFileFilter;
import com.zalbera.service.download.interfaces.IDownloadService;
import com.zalbera.service.download.interfaces.IDownloadServiceCallable;
import com.zalbera.service.download.interfaces.IPauseCallable;
import com.zalbera.service.entity.BaseEntity;
import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.net.http.core.callable.HttpTask;
import com.zalbera.service.net.http.core.entity.RequestHolder;
import com.zalbera.service.pool.interfaces.IPoolParameter;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadServiceImpl implements IDownloadService {

	private static final String TAG = DownloadServiceImpl.class.getSimpleName();
	/**
	 * Shared by all instances; as a CopyOnWriteArrayList its iterators walk a snapshot, so
	 * checkFilePathExisted and callers of findAllFileTaskFromMemery can iterate while others add
	 * or remove.
	 */
	private static List<DownloadFileTask> downloadFileTaskList;
	private IDownloadServiceCallable downloadServiceCallable;
	/**
	 * The same list object, not a copy, is handed to each DownloadFileHttpCallable created by
	 * download.
	 */
	private List<IDownloadFileFilter> downloadFileFilterList;
	/**
	 * Instance lock that serialises the add-and-start step of download with cancel and pause, so
	 * they see a listed task only with its HttpTask set, and a callback of theirs that downloads
	 * again takes the same lock it already holds.
	 */
	private byte lock[] = new byte[0];
	static {
		downloadFileTaskList = new CopyOnWriteArrayList<DownloadFileTask>();
	}

	/**
	 * The callable may be null; each callback this class makes checks for null first.
	 */
	public DownloadServiceImpl(IDownloadServiceCallable downloadServiceCallable) {
		downloadFileFilterList = new CopyOnWriteArrayList<IDownloadFileFilter>();
		this.downloadServiceCallable = downloadServiceCallable;
	}

	/**
	 * 下载文件
	 * 
	 * @param url
	 * @param filePath
	 * @param poolParameter
	 * @return
	 * 
	 */
	public DownloadItemInfo download(String url, String filePath,
			IPoolParameter poolParameter) {
		// Stays null when an argument is missing or the task was not registered, so callers get
		// null on every failure.
		DownloadFileTask downloadFileTask = null;
		if (url != null && filePath != null && poolParameter != null) {
			downloadFileTask = new DownloadFileTask(
					url, filePath);
			synchronized (lock) {
				// Example: a second download to /a.apk while the first is still listed gets -1
				// from the path check and never starts an HttpTask.
				int result = addFileTaskToMemery(downloadFileTask);
				if (result == 1) {
					RequestHolder<BaseEntity<?>> requestHolder = new RequestHolder<BaseEntity<?>>();
					requestHolder.setUrl(url);
					DownloadFileHttpCallable resumingDownloadFileHttpCallable = new DownloadFileHttpCallable(
							downloadFileTask, downloadServiceCallable,
							downloadFileFilterList);
					requestHolder
							.setHttpCallable(resumingDownloadFileHttpCallable);
					HttpTask<BaseEntity<?>> httpTask = new HttpTask<BaseEntity<?>>(
							poolParameter, requestHolder);
					downloadFileTask.setHttpTask(httpTask);
					httpTask.start();
				} else {
					// 这个连接有重复下载
					if (downloadServiceCallable != null) {
						// For -1 (same path already listed) the callable gets a copy of the new
						// task; for 0 it gets the new, unregistered task itself.
						if (result == -1) {
							downloadServiceCallable
									.onDownloadError(
											downloadFileTask.copyEntity(),
											ServiceExceptionCode.sameDownloadFilePathCode
													.getCodeValue(), null);
						} else {
							downloadServiceCallable
									.onDownloadError(
											downloadFileTask,
											ServiceExceptionCode.fileIsDownloadingCode
													.getCodeValue(), null);
						}
					}
					// The rejected task was never added to the list, so dropping it makes the
					// method return null.
					downloadFileTask = null;
				}
			}
		} else {
			Logger.w(
					TAG,
					"execute method download error.url = " + url
							+ ", filePath = " + filePath + ", poolParameter = "
							+ poolParameter);
			if (downloadServiceCallable != null) {
				// No task exists yet, so the error is reported with a null item.
				downloadServiceCallable.onDownloadError(null,
						ServiceExceptionCode.methodParameterIsNull
								.getCodeValue(), null);
			}
		}
		return downloadFileTask;
	}

	/**
	 * 取消下载
	 * 
	 * @param downloadItemInfo
	 * @param cancelCallable
	 */
	@SuppressWarnings("unchecked")
	public void cancel(SimpleDownloadInfo<?> downloadItemInfo,
			ICancelCallable cancelCallable) {
		if (downloadItemInfo == null) {
			Logger.w(TAG, "execute cancel method downloadItemInfo = "
					+ downloadItemInfo);
			if (cancelCallable != null) {
				// downloadItemInfo is null on this branch, so onFailed always receives null as its
				// item.
				cancelCallable.onFailed(downloadItemInfo,
						ServiceExceptionCode.methodParameterIsNull
								.getCodeValue(), null);
			}
		} else {
			synchronized (lock) {
				// The match uses only the file path; the argument's url plays no part.
				DownloadFileTask downloadFileTask = findFileTaskFromMemery(downloadItemInfo
						.getFilePath());
				if (downloadFileTask == null) {
					Logger.i(TAG, "downloadFileTask is null", true);
					if (cancelCallable != null) {
						// Nothing listed for that path counts as already cancelled, which lets
						// reDownload go straight on to download.
						cancelCallable.onSuccess(downloadItemInfo);
					}
				} else {
					// Every listed task has its HttpTask set, since download sets it under the same
					// lock.
					downloadFileTask.getHttpTask().cancel(cancelCallable);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void pause(SimpleDownloadInfo<?> downloadItemInfo,
			IPauseCallable pauseCallable) {
		if (downloadItemInfo == null) {
			Logger.w(TAG, "execute cancel method downloadItemInfo = "
					+ downloadItemInfo);
			if (pauseCallable != null) {
				pauseCallable.onFailed(downloadItemInfo,
						ServiceExceptionCode.methodParameterIsNull
								.getCodeValue(), null);
			}
		} else {
			synchronized (lock) {
				DownloadFileTask downloadFileTask = findFileTaskFromMemery(downloadItemInfo
						.getFilePath());
				if (downloadFileTask == null) {
					Logger.i(TAG, "downloadFileTask is null", true);
					if (pauseCallable != null) {
						pauseCallable.onSuccess(downloadItemInfo);
					}
				} else {
					// Without a pause callable a listed task is left running and nothing is
					// reported.
					if (pauseCallable != null) {
						downloadFileTask.getHttpTask().pause(pauseCallable);
					}
				}
			}
		}
	}

	public void addDownloadFileFilter(IDownloadFileFilter downloadFileFilter) {
		// Duplicates are not checked: adding one filter twice lists it twice, and each remove
		// takes out one entry.
		downloadFileFilterList.add(downloadFileFilter);
	}

	public void removeDownloadFileFilter(IDownloadFileFilter downloadFileFilter) {
		downloadFileFilterList.remove(downloadFileFilter);
	}

	public boolean isDownloading(DownloadItemInfo downloadItemInfo) {
		// A null item is reported as not downloading.
		return downloadItemInfo == null ? false : isDownloading(downloadItemInfo
				.getFilePath());
	}

	public boolean isDownloading(String localFilePath) {
		// True when a listed task equals a probe that carries only this path.
		DownloadFileTask downloadFileTask = findFileTaskFromMemery(localFilePath);
		return downloadFileTask != null;
	}

	/**
	 * -1 = 文件正在下载<br>
	 * 0 = 文件已经在队列中<br>
	 * 1 = 成功添加<br>
	 * 
	 * @param downloadFileTask
	 * @return
	 * 
	 */
	public static int addFileTaskToMemery(DownloadFileTask downloadFileTask) {
		int result = 1;
		Logger.i(TAG, "file task add task :" + downloadFileTask, true);
		// Recreates the list if it is null, under the class lock so two threads cannot each
		// install a different list.
		synchronized (DownloadServiceImpl.class) {
			if (downloadFileTaskList == null) {
				downloadFileTaskList = new CopyOnWriteArrayList<DownloadFileTask>();
			}
		}
		// Path check and insertion share one lock on the list, so no other add slips in between;
		// the path test runs first, so a task with a listed path gets -1 even if it also equals a
		// listed task.
		synchronized (downloadFileTaskList) {
			if (checkFilePathExisted(downloadFileTask.getFilePath())) {
				result = -1;
			} else if (!downloadFileTaskList.contains(downloadFileTask)) {
				downloadFileTaskList.add(downloadFileTask);
			} else {
				// Reached only when the path differs from every listed path but equals() still
				// matches a listed task.
				result = 0;
			}
		}
		return result;
	}

	/**
	 * Puts the given instance in place of the equal listed task and returns 1, or returns 0 when
	 * nothing equal is listed or either side is null.
	 */
	public static int updateFileTaskFromMemery(DownloadFileTask downloadFileTask) {
		int result = 0;
		if (downloadFileTaskList != null && downloadFileTask != null) {
			synchronized (downloadFileTaskList) {
				int index = downloadFileTaskList.indexOf(downloadFileTask);
				if (index != -1) {
					downloadFileTaskList.set(index, downloadFileTask);
					result = 1;
				}
			}
		}
		return result;
	}

	public static DownloadFileTask findFileTaskFromMemery(
			DownloadFileTask downloadFileTask) {
		DownloadFileTask result = null;
		// Returns the listed instance rather than the probe, so callers get the one that holds the
		// HttpTask.
		if (downloadFileTaskList != null) {
			synchronized (downloadFileTaskList) {
				/**
				 * 关键核心为equal方法的重写<br>
				 * 详情见DownloadItemInfo.equal方法
				 */
				int index = downloadFileTaskList.indexOf(downloadFileTask);
				if (index != -1) {
					result = downloadFileTaskList.get(index);
				}
			}
		}
		return result;
	}

	/**
	 * 得到所有正在下载的任务。<br>
	 * 
	 * <b>注意：</b> 在遍历这个列表的时候，操作列表一定要为同步——synchronized
	 * <p>
	 * 例如下面的例子：<br>
	 * List<DownloadFileTask> list=findAllFileTaskFromMemery()<br>
	 * synchronized(list){<br>
	 * . . . . for(. . .){<br>
	 * . . . . // 对list看需求进行操作<br>
	 * . . . .}<br>
	 * }
	 * 
	 * @return
	 * 
	 */
	public static List<DownloadFileTask> findAllFileTaskFromMemery() {
		// Returns the shared list itself; adding or removing through it changes what the service
		// tracks.
		return downloadFileTaskList;
	}

	public static DownloadFileTask findFileTaskFromMemery(String filePath) {
		// Builds a throwaway probe holding only the path and relies on equals to match listed
		// tasks by it.
		DownloadFileTask downloadFileTask = new DownloadFileTask();
		downloadFileTask.setFilePath(filePath);
		return findFileTaskFromMemery(downloadFileTask);
	}

	public static boolean removeFileTaskFromMemery(
			DownloadFileTask downloadFileTask) {
		boolean result = false;
		Logger.i(TAG, "file task remove task :" + downloadFileTask, true);
		if (downloadFileTaskList != null && downloadFileTask != null) {
			synchronized (downloadFileTaskList) {
				result = downloadFileTaskList.remove(downloadFileTask);
			}
		}
		return result;
	}

	public static boolean removeFileTaskFromMemery(
			DownloadItemInfo downloadItemInfo) {
		// When no task has that path the lookup yields null and the removal below returns false.
		DownloadFileTask downloadFileTask = findFileTaskFromMemery(downloadItemInfo
				.getFilePath());
		return removeFileTaskFromMemery(downloadFileTask);
	}

	/**
	 * Linear scan comparing each stored path with equals, so a null filePath never matches.
	 */
	private static boolean checkFilePathExisted(String filePath) {
		if (downloadFileTaskList != null) {
			Iterator<DownloadFileTask> downloadFileTaskIterator = downloadFileTaskList
					.iterator();
			while (downloadFileTaskIterator.hasNext()) {
				DownloadFileTask downloadFileTask = downloadFileTaskIterator
						.next();
				if (downloadFileTask.getFilePath().equals(filePath)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public List<DownloadFileTask> getAllDownloading() {
		return findAllFileTaskFromMemery();
	}

	@Override
	public DownloadItemInfo reDownload(final String url,final String filePath,
			final IPoolParameter poolParameter) {
		// Carries only the url and path for the cancel lookup.
		final SimpleDownloadInfo<Void> simpleDownloadInfo = new SimpleDownloadInfo<Void>(
				url, filePath);
		// download runs from either callback; when nothing is listed cancel calls onSuccess at
		// once, so the new download starts before this method returns, otherwise it waits until
		// the HttpTask reports.
		cancel(simpleDownloadInfo, new ICancelCallable() {

			@Override
			public void onSuccess(SimpleDownloadInfo<?> downloadItemInfo) {
				download(url, filePath, poolParameter);
			}

			@Override
			public void onFailed(SimpleDownloadInfo<?> downloadItemInfo,
					int errorCode, String errorMsg) {
				download(url, filePath, poolParameter);
			}
		});
		// Always null, even when a new download is started.
		return null;
	}
}
