/*
 * Checks the update flow started from MainActivity. A higher server version opens UpdataDialog,
 * and OK downloads the package with progress. The installer opens only when the archive's package
 * name matches the app, while Cancel, the close button or a failed download end the app. Before
 * each test, old download records for the update path are removed and the installed package is
 * given SIGNATURE. archive gives the downloaded file the same signature, so only the package name
 * differs between the install and no-install cases.
 */
package com.zalbera.voiceevaluation.ui.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.ProgressBar;

import com.zalbera.voiceevaluation.R;
import com.zalbera.voiceevaluation.logic.download.DownloadManagerFactory;
import com.zalbera.voiceevaluation.logic.download.callable.IRemoveDownloadCallable;
import com.zalbera.voiceevaluation.logic.download.entity.DownloadInfo;
import com.zalbera.voiceevaluation.logic.update.UpdateConstant;
import com.zalbera.voiceevaluation.ui.AppTestSupport;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest extends AppTestSupport {

	/**
	 * One fixed signature serves both the installed package and the update archive, so the two
	 * always match here.
	 */
	private static final Signature SIGNATURE = new Signature("3082010a0282010100");

	/** Removes the records that earlier runs left for the update package. */
	@Before
	public void removeOldUpdateRecords() throws Exception {
		// Each record is removed in turn. onFailed counts down too and the wait is capped at 10 s,
		// so a removal that fails or hangs cannot stall setup.
		for (DownloadInfo info : DownloadManagerFactory.getDownloadManager().findDownloadInfo(UpdateConstant.UPDATE_APK)) {
			final CountDownLatch removed = new CountDownLatch(1);
			DownloadManagerFactory.getDownloadManager().removeDownload(info.getId(), new IRemoveDownloadCallable() {
				public void onSuccess(int downloadId) {
					removed.countDown();
				}

				public void onFailed(int downloadId) {
					removed.countDown();
				}
			});
			removed.await(10, TimeUnit.SECONDS);
		}
		// Set before each test so the installed package carries the same signature as the archive
		// registered by archive.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures =
				new Signature[] {SIGNATURE};
	}

	private Dialog awaitUpdateDialog() throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Checks both the type and that it is showing, since a dialog shown earlier may
				// still be the latest.
				return ShadowDialog.getLatestDialog() instanceof UpdataDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	private void archive(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.signatures = new Signature[] {SIGNATURE};
		// Registers what the package manager returns when asked about the archive at the update
		// path.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(UpdateConstant.UPDATE_APK, info);
	}

	private Intent awaitInstaller(final Dialog dialog) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !dialog.isShowing();
			}
		});
		// Null when the dialog closed without anything being started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void newerVersionOpensTheDialogAndTheSameVersionDoesNot() throws Exception {
		server.updateVersion = "1.0";
		openMain();
		// With the same version, no update dialog may appear after half a second and an idle; then
		// version 2.0 makes checkUpdata open it.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog() instanceof UpdataDialog);

		server.updateVersion = "2.0";
		activity.checkUpdata();
		awaitUpdateDialog();
	}

	@Test
	public void updateDownloadsWithProgressAndOpensTheInstaller() throws Exception {
		archive(RuntimeEnvironment.getApplication().getPackageName());
		openMain();
		Dialog dialog = awaitUpdateDialog();
		click(dialog.findViewById(R.id.updata_bottom_ok));
		ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.updata_download_progressbar);
		// Progress above 0 shows it was updated during the download. The file must match the
		// server's package byte for byte, the installer must view that path, and there must be no
		// exit.
		Intent installer = awaitInstaller(dialog);
		assertTrue(progress.getProgress() > 0);
		assertArrayEquals(FileUtils.readFileToByteArray(server.updatePackage), FileUtils.readFileToByteArray(new File(UpdateConstant.UPDATE_APK)));
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(new File(UpdateConstant.UPDATE_APK).getPath(), installer.getData().getPath());
		assertEquals(0, exitCalls);
	}

	@Test
	public void packageOfAnotherAppOpensNoInstaller() throws Exception {
		// With a foreign package name the dialog closes, no installer opens and the downloaded
		// file stays.
		archive("com.example.other");
		openMain();
		Dialog dialog = awaitUpdateDialog();
		click(dialog.findViewById(R.id.updata_bottom_ok));
		assertNull(awaitInstaller(dialog));
		assertTrue(new File(UpdateConstant.UPDATE_APK).isFile());
	}

	private void assertExits(Runnable action) {
		try {
			action.run();
			// fail throws AssertionError, an Error that the catch of ExitTrapped does not catch,
			// so a missing exit fails the test.
			fail("the app did not exit");
		} catch (ExitTrapped expected) {
		}
	}

	@Test
	public void cancelCloseAndAFailedDownloadEndTheApp() throws Exception {
		openMain();
		final Dialog first = awaitUpdateDialog();
		assertExits(new Runnable() {
			public void run() {
				click(first.findViewById(R.id.updata_bottom_cancel));
			}
		});
		activity.checkUpdata();
		final Dialog second = awaitUpdateDialog();
		assertExits(new Runnable() {
			public void run() {
				click(second.findViewById(R.id.updata_title_xx));
			}
		});

		activity.checkUpdata();
		final Dialog third = awaitUpdateDialog();
		// Pointing the server at a file that does not exist makes the download fail.
		server.updatePackage = new File(server.updatePackage.getPath() + ".missing");
		assertExits(new Runnable() {
			public void run() {
				click(third.findViewById(R.id.updata_bottom_ok));
				try {
					// The condition never holds. Each check advances the main looper by 100 ms
					// until ExitTrapped, a RuntimeException, is rethrown as it is. With no exit,
					// idleUntil's AssertionError after 400 rounds fails the test.
					idleUntil(new Callable<Boolean>() {
						public Boolean call() {
							// the exit waits for the failure message
							shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
							return false;
						}
					});
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		});
	}
}
