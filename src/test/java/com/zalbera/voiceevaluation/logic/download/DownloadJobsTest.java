/*
 * Runs the download manager and the task manager from DownloadManagerFactory against FileServer.
 * FileServer is a LocalServer subclass that streams one fixed 64 KiB body fast or slowly and
 * honours Range requests. Manager events reach one static listener that turns them into strings on
 * the shared events queue, and await() skips ahead to the first event with a given prefix. Pause,
 * cancel, restart, remove and task outcomes come through per-call callbacks into local queues. The
 * server and queue are static and shared by every test, so manager() clears leftovers and target()
 * hands out a path no other download has used.
 */
package com.zalbera.voiceevaluation.logic.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.zalbera.service.download.entity.DownloadStatus;
import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.net.http.LocalServer;
import com.zalbera.voiceevaluation.logic.download.callable.IDownloadCallable;
import com.zalbera.voiceevaluation.logic.download.callable.IDownloadTaskCallable;
import com.zalbera.voiceevaluation.logic.download.callable.IReDownloadCallable;
import com.zalbera.voiceevaluation.logic.download.callable.IRemoveDownloadCallable;
import com.zalbera.voiceevaluation.logic.download.callable.IRemoveDownloadTaskCallable;
import com.zalbera.voiceevaluation.logic.download.callable.ITaskCancelCallable;
import com.zalbera.voiceevaluation.logic.download.callable.ITaskPauseCallable;
import com.zalbera.voiceevaluation.logic.download.entity.DownloadStopMode;
import com.zalbera.voiceevaluation.logic.download.entity.DownloadTaskInfo;
import com.zalbera.voiceevaluation.logic.download.entity.Priority;
import com.zalbera.voiceevaluation.logic.download.entity.TaskItemInfo;
import com.zalbera.voiceevaluation.logic.download.interfaces.IDownloadManager;
import com.zalbera.voiceevaluation.logic.download.service.DownloadManagerImpl;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadJobsTest {

	/** Serves /fast/NAME and /slow/NAME (1 KiB every 50 ms) of a fixed body, honouring Range with 206. */
	static class FileServer extends LocalServer {
		/**
		 * Filled in the constructor with BODY[i] = i*31+7 truncated to a byte, so BODY[0] is 7 and
		 * a run of zero bytes never matches its start.
		 */
		static final byte[] BODY = new byte[64 * 1024];
		/**
		 * Last Range header seen per path, stored through String.valueOf so a request without one
		 * records "null".
		 */
		final Map<String, String> ranges = new ConcurrentHashMap<String, String>();
		/** While false, /flaky/ paths answer 404. */
		volatile boolean flakyUp;

		FileServer() throws IOException {
			for (int i = 0; i < BODY.length; i++) {
				BODY[i] = (byte) (i * 31 + 7);
			}
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			// This check comes first, so while the path is down no Range is recorded and no body
			// is sent.
			if (exchange.getRequestURI().getPath().startsWith("/flaky") && !flakyUp) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.put(exchange.getRequestURI().getPath(), String.valueOf(range));
			// Only the start offset is used. "bytes=1000-" gives from = 1000, and the reply is a
			// 206 with Content-Range "bytes 1000-65535/65536" and length 64536.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
			if (range != null) {
				exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (BODY.length - 1) + "/" + BODY.length);
			}
			exchange.sendResponseHeaders(range == null ? 200 : 206, BODY.length - from);
			OutputStream out = exchange.getResponseBody();
			// A slow path sleeps 50 ms after each 1 KiB chunk, so a full body takes about 3.2
			// seconds, long enough to pause or cancel it mid-transfer.
			boolean slow = exchange.getRequestURI().getPath().startsWith("/slow");
			try {
				for (int i = from; i < BODY.length; i += 1024) {
					out.write(BODY, i, Math.min(1024, BODY.length - i));
					out.flush();
					if (slow) {
						Thread.sleep(50);
					}
				}
				out.close();
			} catch (Exception e) {
				exchange.close();
			}
		}
	}

	static FileServer server;
	/**
	 * Filled by LISTENER on manager threads and read by the tests; manager() drops what an earlier
	 * test left.
	 */
	static final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

	@BeforeClass
	public static void startServer() throws IOException {
		server = new FileServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Status changes are not queued, so await() only ever sees progress, error, add, remove, total
	 * and success lines.
	 */
	static final IDownloadCallable LISTENER = new IDownloadCallable() {
		public void onCurrentSizeChanged(int downId, double progress, long currentSize) {
			events.add("progress " + downId);
		}

		public void onDownloadError(int downId, int httpStatusCode, String httpErrMsg) {
			events.add("error " + downId + " " + httpStatusCode);
		}

		public void onDownloadInfoAdd(int downId) {
			events.add("add " + downId);
		}

		public void onDownloadInfoRemove(int downId) {
			events.add("remove " + downId);
		}

		public void onTotalLengthReceived(int downId, long totalSize) {
			events.add("total " + downId + " " + totalSize);
		}

		public void onDownloadStatusChanged(int downloadId, DownloadStatus newStatus) {
		}

		public void onDownloadSuccess(int downId) {
			events.add("success " + downId);
		}
	};

	/**
	 * Events that do not match are discarded while waiting, so consecutive await() calls must
	 * follow the order events are emitted in. The 30 seconds bound the whole wait, not each poll.
	 */
	static String await(String prefix) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			String event = events.poll(1, TimeUnit.SECONDS);
			if (event != null && event.startsWith(prefix)) {
				return event;
			}
		}
		throw new AssertionError("no event " + prefix);
	}

	static File target(String name) {
		// A fresh nanoTime directory per call gives each download a path no earlier test used,
		// since downloads are also looked up by URL and path.
		return new File(System.getenv("EXTERNAL_STORAGE"), "dl/" + System.nanoTime() + "/" + name);
	}

	static IDownloadManager manager() {
		IDownloadManager manager = DownloadManagerFactory.getDownloadManager();
		// Removing before adding keeps LISTENER from being registered twice when the factory hands
		// the same manager to several tests. Clearing the queue afterwards drops events from
		// earlier downloads.
		manager.removeDownloadCallable(LISTENER);
		manager.addDownloadCallable(LISTENER);
		events.clear();
		return manager;
	}

	@Test
	public void downloadReportsProgressAndSuccessThenShortCutsAFinishedFile() throws Exception {
		IDownloadManager manager = manager();
		File file = target("a.bin");
		// The returned id is what every later event and lookup refers to.
		int id = manager.download(server.url("/fast/a"), file.getPath(), "a.bin", "6", Priority.high, null);
		await("add " + id);
		// Without a Range the total is the full body length, 65536.
		await("total " + id + " " + FileServer.BODY.length);
		await("success " + id);
		assertArrayEquals(FileServer.BODY, FileUtils.readFileToByteArray(file));
		assertEquals(DownloadStatus.finished.getValue(), manager.findDownloadInfo(id).getStatus().intValue());
		assertEquals(id, manager.findDownloadInfo(server.url("/fast/a"), file.getPath()).getId().intValue());

		// Asking again for a finished download with the same URL and path returns the same id and
		// reports success again.
		assertEquals(id, manager.download(server.url("/fast/a"), file.getPath(), "a.bin", "6", Priority.low, null));
		await("success " + id);
		// A different URL aimed at the same file path also gets the existing id, but reports an
		// error carrying sameDownloadFilePathCode in the status argument.
		assertEquals(id, manager.download(server.url("/fast/other"), file.getPath(), "a.bin", "6", Priority.low, null));
		await("error " + id + " " + ServiceExceptionCode.sameDownloadFilePathCode.getCodeValue());
		// A null URL is refused with -1.
		assertEquals(-1, manager.download(null, file.getPath(), "a.bin", "6", Priority.low, null));
		// An absolute URL comes back unchanged.
		assertEquals("https://127.0.0.1/a.bin", manager.getAbsURL("https://127.0.0.1/a.bin"));
	}

	@Test
	public void partialFileIsResumedWithARangeRequest() throws Exception {
		IDownloadManager manager = manager();
		File file = target("b.bin");
		// The 1000 bytes already on disk make the manager ask for "bytes=1000-". The full-body
		// comparison then shows the 206 tail was appended to the kept head.
		FileUtils.writeByteArrayToFile(file, Arrays.copyOf(FileServer.BODY, 1000));
		int id = manager.download(server.url("/fast/b"), file.getPath(), "b.bin", "3", Priority.low, null);
		await("success " + id);
		assertEquals("bytes=1000-", server.ranges.get("/fast/b"));
		assertArrayEquals(FileServer.BODY, FileUtils.readFileToByteArray(file));
	}

	@Test
	public void runningDownloadPausesCancelsRestartsAndIsRemoved() throws Exception {
		final DownloadManagerImpl manager = (DownloadManagerImpl) manager();
		File file = target("c.bin");
		// The slow path keeps the transfer running for seconds, so each step below acts on a live
		// download.
		final int id = manager.download(server.url("/slow/c"), file.getPath(), "c.bin", "0", Priority.low, null);
		// Waiting for progress ensures bytes are flowing before the pause.
		await("progress " + id);
		final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<String>();
		manager.pause(id, new ITaskPauseCallable() {
			public void onPause(int taskId) {
				answers.add("not running");
			}

			public void onPauseSuccess(int taskId) {
				answers.add("paused " + taskId);
			}

			public void onPauseFailed(int taskId) {
				answers.add("pause failed");
			}
		}, DownloadStopMode.hand);
		// Only onPauseSuccess queues text that passes this assert; the other two answers would
		// fail it.
		assertEquals("paused " + id, answers.poll(20, TimeUnit.SECONDS));
		// Pausing mid-transfer leaves a partial file.
		assertTrue(file.length() < FileServer.BODY.length);

		manager.reDownload(id, new IReDownloadCallable() {
			public void onSuccess(int downloadId) {
				answers.add("restarted " + downloadId);
			}

			public void onFailed(int downloadId) {
				answers.add("restart failed");
			}
		});
		assertEquals("restarted " + id, answers.poll(20, TimeUnit.SECONDS));
		await("progress " + id);
		manager.cancel(id, new ITaskCancelCallable() {
			public void onCancelSuccess(int taskId) {
				answers.add("cancelled " + taskId);
			}

			public void onCancelFailed(int taskId) {
				answers.add("cancel failed");
			}

			public void onCanceled(int taskId) {
				answers.add("not running");
			}
		}, DownloadStopMode.hand);
		// The restarted, running download must answer onCancelSuccess and then no longer count as
		// downloading.
		assertEquals("cancelled " + id, answers.poll(20, TimeUnit.SECONDS));
		assertFalse(manager.isDownloading(id));

		manager.removeDownload(id, new IRemoveDownloadCallable() {
			public void onSuccess(int downloadId) {
				answers.add("removed " + downloadId);
			}

			public void onFailed(int downloadId) {
				answers.add("remove failed");
			}
		});
		// Removal drops the record, so lookup by id gives null, and it deletes the partial file.
		assertEquals("removed " + id, answers.poll(20, TimeUnit.SECONDS));
		assertNull(manager.findDownloadInfo(id));
		assertFalse(file.exists());
	}

	/** Reports "done TASK" or "failed CODE". */
	static IDownloadTaskCallable taskCallable(final LinkedBlockingQueue<String> answers) {
		// errorCode arrives as a String, so an HTTP 404 is queued as "failed 404".
		return new IDownloadTaskCallable() {
			public void onDownloadFailed(int taskId, String errorCode, String errorMessage) {
				answers.add("failed " + errorCode);
			}

			public void onDownloadSuccess(int taskId) {
				answers.add("done " + taskId);
			}
		};
	}

	@Test
	public void taskWithMixedPrioritiesFinishesIsReDownloadedAndRemovedWithAnswers() throws Exception {
		manager();
		File first = target("t1.bin");
		File second = target("t2.bin");
		DownloadTaskInfo task = new DownloadTaskInfo();
		task.setTaskName("lesson");
		// One slow low-priority item and one fast high-priority item: the task only finishes after
		// the slow item's roughly 3 seconds, which the 30-second poll allows for.
		task.setTaskItemInfoList(Arrays.asList(
				new TaskItemInfo(server.url("/slow/t1"), first.getPath(), "3", Priority.low, null),
				new TaskItemInfo(server.url("/fast/t2"), second.getPath(), "3", Priority.high, null)));
		final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<String>();
		IDownloadTaskCallable callable = taskCallable(answers);
		final Integer taskId = DownloadManagerFactory.getDownloadTaskManager().download(task, callable);
		assertEquals("done " + taskId, answers.poll(30, TimeUnit.SECONDS));
		assertArrayEquals(FileServer.BODY, FileUtils.readFileToByteArray(first));
		assertArrayEquals(FileServer.BODY, FileUtils.readFileToByteArray(second));

		// Ten zero bytes cannot match BODY, whose first byte is 7. If the item resumed from byte
		// 10 the file would keep those zeros, so the equality check after reDownload shows it was
		// fetched again from the start.
		FileUtils.writeByteArrayToFile(first, new byte[10]);
		DownloadManagerFactory.getDownloadTaskManager().reDownload(taskId, callable);
		assertEquals("done " + taskId, answers.poll(30, TimeUnit.SECONDS));
		assertArrayEquals(FileServer.BODY, FileUtils.readFileToByteArray(first));

		DownloadManagerFactory.getDownloadTaskManager().remove(taskId, new IRemoveDownloadTaskCallable() {
			public void onSuccess(int downloadTaskId) {
				answers.add("removed " + downloadTaskId);
			}

			public void onFailed(int downloadTaskId) {
				answers.add("remove failed");
			}
		});
		assertEquals("removed " + taskId, answers.poll(20, TimeUnit.SECONDS));
		// Deletion is polled for up to 100 × 100 ms = 10 seconds, so the assert does not depend on
		// the files being gone when onSuccess fires.
		for (int i = 0; i < 100 && (first.exists() || second.exists()); i++) {
			Thread.sleep(100);
		}
		assertFalse(first.exists() || second.exists());
	}

	@Test
	public void failedTaskIsResumed() throws Exception {
		manager();
		// The server is static, so the flag is set down here explicitly; while false every /flaky/
		// request gets 404.
		server.flakyUp = false;
		File file = target("f.bin");
		DownloadTaskInfo task = new DownloadTaskInfo();
		task.setTaskName("flaky");
		task.setTaskItemInfoList(Arrays.asList(new TaskItemInfo(server.url("/flaky/f"), file.getPath(), "3", Priority.low, null)));
		LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<String>();
		IDownloadTaskCallable callable = taskCallable(answers);
		Integer taskId = DownloadManagerFactory.getDownloadTaskManager().download(task, callable);
		// The 404 reaches the task callback as the string "404".
		assertEquals("failed 404", answers.poll(30, TimeUnit.SECONDS));
		server.flakyUp = true;
		// Once the server serves the path, resume runs the failed task again to completion.
		DownloadManagerFactory.getDownloadTaskManager().resume(taskId, callable);
		assertEquals("done " + taskId, answers.poll(30, TimeUnit.SECONDS));
		assertArrayEquals(FileServer.BODY, FileUtils.readFileToByteArray(file));
	}
}
