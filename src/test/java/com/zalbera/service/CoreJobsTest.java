/*
 * Checks many small service utilities in a Robolectric application, one test each. The areas
 * covered are singleton caching, file logging, thread pools, storage folders, property
 * configuration, shell commands, process lookup, view and resource injection, image fallback,
 * hashing and URL coding, a JSON sample main, and date key formatting. The tests share only static
 * state inside those utilities. The logger test resets the logger before it asserts, so that
 * global state does not carry over.
 */
package com.zalbera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.command.CommandUtil;
import com.zalbera.service.config.Configurator;
import com.zalbera.service.encrypt.HashProcessUtil;
import com.zalbera.service.encrypt.UrlUtil;
import com.zalbera.service.ioc.BasicActivity;
import com.zalbera.service.ioc.annotation.ResourceInject;
import com.zalbera.service.ioc.annotation.ViewInject;
import com.zalbera.service.ioc.core.ResourceType;
import com.zalbera.service.log.LogLevel;
import com.zalbera.service.log.Logger;
import com.zalbera.service.pool.ThreadUtil;
import com.zalbera.service.pool.core.AbstractPoolParameter;
import com.zalbera.service.pool.core.RunnableTask;
import com.zalbera.service.pool.core.ServiceTask;
import com.zalbera.service.pool.core.ThreadPoolFactory;
import com.zalbera.service.pool.interfaces.ICallableExecuteWork;
import com.zalbera.service.process.ProcessServiceFactory;
import com.zalbera.service.sdcardspace.SDCardUtils;
import com.zalbera.service.utils.date.DateUtil;
import com.zalbera.service.utils.image.ImageUtils;
import com.zalbera.test.TestFastJson;
import com.zalbera.voiceevaluation.R;
import com.zalbera.voiceevaluation.logic.common.init.FileInitEngine;
import com.zalbera.voiceevaluation.logic.common.init.InternalStorageFileDirectory;
import com.zalbera.voiceevaluation.logic.pool.AischoolParameter;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoreJobsTest {

	/**
	 * An empty public class with a no-argument constructor, used only as a cache key for the
	 * singleton factory.
	 */
	public static class Holder {
	}

	@Test
	public void singletonsAreSharedUntilTheCacheIsReleased() {
		Holder first = SingletonFactory.getInstance(Holder.class);
		assertSame(first, SingletonFactory.getInstance(Holder.class));
		SingletonFactory.releaseCache();
		assertNotSame(first, SingletonFactory.getInstance(Holder.class));
	}

	@Test
	public void loggerWritesErrorsToTheirOwnFileAndTheNormalLog() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs");
		// The cap is 1 MB, and Info level is meant to hide the debug line written next.
		Logger.initLogger(dir.getPath(), 1024L * 1024, LogLevel.Info);
		Logger.d("T", "hidden-debug", true);
		Logger.e("T", "visible-error");
		// Both log files are named by today's date in yyyyMMdd form, placed in the error and log
		// subfolders.
		String today = DateUtil.getDateString(DateUtil.getSystemDateTime(), "yyyyMMdd");
		File error = new File(dir, "error/" + today + ".log");
		File normal = new File(dir, "log/" + today + ".log");
		// Waits up to 100 × 50 ms, about 5 seconds, for the error line to appear in the normal
		// log. Only then are the files read.
		for (int i = 0; i < 100 && !(normal.exists() && FileUtils.readFileToString(normal, "UTF-8").contains("visible-error")); i++) {
			Thread.sleep(50);
		}
		// Resets the logger to no folder and Verbose before the asserts, so a failed assert still
		// leaves the global logger detached.
		Logger.initLogger(null, null, LogLevel.Verbose);
		assertTrue(FileUtils.readFileToString(error, "UTF-8").contains("visible-error"));
		assertFalse(FileUtils.readFileToString(normal, "UTF-8").contains("hidden-debug"));
	}

	@Test
	public void threadUtilReturnsTheWorkResult() {
		// execute returns a handle whose get() yields the value returned by run().
		assertEquals("done", ThreadUtil.execute(new ICallableExecuteWork<String>() {
			@Override
			public String run() {
				return "done";
			}
		}).get());
	}

	@Test
	public void poolsRunTasksAndRemoveOnlyQueuedOnes() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		// The latch is counted down three times: once by the blocking task and once by each of the
		// two tasks at the end. The first two count-downs bring it to zero and the third has no
		// effect, so the final assert holds only if the blocking task and at least one later task
		// ran.
		final CountDownLatch ran = new CountDownLatch(2);
		// Core and maximum size of 1 give a single worker, so the second task has to wait in the
		// queue behind the first.
		AbstractPoolParameter single = new AbstractPoolParameter() {
			@Override
			public int getCorePoolSize() {
				return 1;
			}

			@Override
			public int getMaximumPoolSize() {
				return 1;
			}
		};
		ServiceTask<Void> running = new ServiceTask<Void>(new RunnableTask(single) {
			@Override
			public void run() {
				ran.countDown();
				try {
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		});
		ServiceTask<Void> queued = new ServiceTask<Void>(new RunnableTask(single) {
			@Override
			public void run() {
			}
		});
		ThreadPoolFactory.getIThreadPoolManager().execute(running);
		ThreadPoolFactory.getIThreadPoolManager().execute(queued);
		// Blocks until the first task is running, which guarantees the second is still queued.
		while (ran.getCount() == 2) {
			Thread.sleep(10);
		}
		// A queued task can be removed, but one already executing cannot.
		assertTrue(ThreadPoolFactory.getIThreadPoolManager().removeTask(queued));
		assertFalse(ThreadPoolFactory.getIThreadPoolManager().removeTask(running));
		// Lets the blocking task finish so the pool can run the tasks below.
		release.countDown();

		for (Object parameter : Arrays.asList(AischoolParameter.getInstance(6), AischoolParameter.getInstance(99))) {
			ServiceTask<Void> task = new ServiceTask<Void>(new RunnableTask((com.zalbera.service.pool.interfaces.IPoolParameter) parameter) {
				@Override
				public void run() {
					ran.countDown();
				}
			});
			ThreadPoolFactory.getIThreadPoolManager().execute(task);
			// Waiting on each task keeps the two runs in order and ensures both count-downs happen
			// before the check.
			task.get();
		}
		assertEquals(0, ran.getCount());
	}

	@Test
	public void storageIsMountedAndTheAppFoldersAreMade() {
		// Before the storage state is set to mounted, initDir on the external storage path returns
		// false.
		assertFalse(FileInitEngine.initDir(new File(System.getenv("EXTERNAL_STORAGE"))));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(SDCardUtils.checkSDCardOK());
		assertTrue(FileInitEngine.initSdcardDir(true));
		// After init, the database folder exists and the update folder sits under the
		// EXTERNAL_STORAGE path.
		assertTrue(new File(InternalStorageFileDirectory.database.getValue()).isDirectory());
		assertTrue(new File(InternalStorageFileDirectory.updata.getValue()).getPath().startsWith(System.getenv("EXTERNAL_STORAGE")));
	}

	/**
	 * A configurator backed by one properties file that the test sets in the static field before
	 * construction. It saves only the "server" key to shared preferences.
	 */
	static class FileConfigurator extends Configurator {
		static File file;

		@Override
		protected List<File> getConfigFiles() {
			return Arrays.asList(file);
		}

		@Override
		protected android.content.Context getContext() {
			return RuntimeEnvironment.getApplication();
		}

		@Override
		protected List<String> getKeyNeedsSaveSharedPreferences() {
			return Arrays.asList("server");
		}
	}

	@Test
	public void configuratorLoadsPropertiesAndSavesChosenKeys() throws Exception {
		FileConfigurator.file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app.properties");
		FileUtils.writeStringToFile(FileConfigurator.file, "server=http://127.0.0.1:1\nname=demo\n", "UTF-8");
		FileConfigurator configurator = new FileConfigurator();
		assertEquals("demo", configurator.getValue("name", "x"));
		assertEquals("fallback", configurator.getValue("missing", "fallback"));
		// Constructing the configurator already loaded the file and copied "server" into the
		// shared preferences, with no extra call.
		assertEquals("http://127.0.0.1:1", RuntimeEnvironment.getApplication()
				.getSharedPreferences(Configurator.SYSTEM_PROPERTIES_XML, 0).getString("server", null));
		// setValue rewrites the named file in place, so the new pair can be read back from disk.
		assertTrue(configurator.setValue(FileConfigurator.file.getPath(), "name", "changed"));
		assertTrue(FileUtils.readFileToString(FileConfigurator.file, "UTF-8").contains("name=changed"));
	}

	@Test
	public void commandsRunAndReturnTheirOutput() {
		// Output comes back without the trailing newline, and an unknown command yields an empty
		// string rather than an error.
		assertEquals("hello", CommandUtil.executeCommand("echo hello"));
		assertEquals("", CommandUtil.executeCommand("no-such-command-here"));
		// command reports success as true for a command that runs cleanly.
		assertTrue(CommandUtil.command("echo ok"));
		// the error counts even while a job it started keeps the streams open for seconds
		assertFalse(CommandUtil.command("echo failed >&2; sleep 3 &"));
	}

	@Test
	public void processServiceFindsThisProcess() {
		// The application's own process name must map back to the current pid.
		String name = RuntimeEnvironment.getApplication().getApplicationInfo().processName;
		assertEquals(Process.myPid(), ProcessServiceFactory.getProcessService(RuntimeEnvironment.getApplication()).getPid(name));
	}

	public static class InjectedActivity extends BasicActivity {
		/**
		 * Fields are filled when the activity is created: the view by id, the string by resource
		 * id and type.
		 */
		@ViewInject(android.R.id.content)
		View content;
		@ResourceInject(value = R.string.app_name, type = ResourceType.String)
		String appName;
	}

	@Test
	public void basicActivityInjectsViewsAndResources() {
		InjectedActivity activity = Robolectric.buildActivity(InjectedActivity.class).create().get();
		assertNotNull(activity.content);
		assertEquals(activity.getString(R.string.app_name), activity.appName);
	}

	@Test
	public void imageUtilsFallsBackWithoutACachedFile() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		ImageView image = new ImageView(activity);
		// Nothing serves this local address and no cached file exists, so the view still receives
		// the given fallback drawable.
		ImageUtils.downloadImage("http://127.0.0.1/img?id=none", image, android.R.drawable.ic_delete);
		assertNotNull(image.getDrawable());
	}

	@Test
	public void hashesAndUrlsEncode() {
		assertEquals("e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855", HashProcessUtil.getPwdHashInfo(""));
		// getHashInfo with two parts gives the same digest as hashing the two parts joined.
		assertEquals(HashProcessUtil.getPwdHashInfo("ab"), HashProcessUtil.getHashInfo("a", "b"));
		String encoded = UrlUtil.getEncoderURL("a b&c");
		// Decoding reverses the encoding, and the encoded form holds no raw spaces.
		assertEquals("a b&c", UrlUtil.getDecoderURL(encoded));
		assertFalse(encoded.contains(" "));
	}

	@Test
	public void scratchMainPrintsItsJson() {
		// System.out is swapped for a buffer and restored in finally, so a failing main cannot
		// leave the test run without console output.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			TestFastJson.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertTrue(new String(out.toByteArray(), StandardCharsets.UTF_8).contains("{\"a\":\"123\"}"));
	}

	@Test
	public void serverTimeBecomesTheHHmmssKey() {
		// Only the time part of a "yyyy-MM-dd HH:mm:ss" string is kept, with the colons dropped.
		assertEquals("083015", DateUtil.getHHmmssByDateTime("2026-12-13 08:30:15"));
	}
}
