/*
 * Checks the media scanner service on the host test harness: an intent naming one file stores just
 * that file in the history table, a comma-separated directory list sent twice adds a single scan
 * that finds both videos, and isRunning follows the activity manager's list of running services.
 * Each scan test launches the app and waits for the first scan count before creating any files, so
 * only the later requests can store them.
 */
package tool.media.video.trimmer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tool.media.video.trimmer.HostTest;
import tool.media.video.trimmer.database.HistoryDao;
import tool.media.video.trimmer.po.VideoInfo;

public class MediaScannerServiceTest extends HostTest {

	/**
	 * Paths of every row in the history table, sorted so that comparisons do not depend on the
	 * order rows were inserted.
	 */
	private List<String> stored() {
		List<String> paths = new ArrayList<String>();
		for (VideoInfo info : new HistoryDao().findAll())
			paths.add(info.path);
		Collections.sort(paths);
		return paths;
	}

	@Test
	public void fileIntentSavesThatFileOnly() throws Exception {
		launch();
		waitForScans(1);
		File x = video("Movies/x.avi", false);
		// y.avi sits in the same folder but is not named in the intent, so its absence from the
		// table shows the scan stayed on the one file.
		video("Movies/y.avi", false);
		app.startService(new Intent(app, MediaScannerService.class)
				.putExtra(MediaScannerService.EXTRA_FILE_PATH, x.getAbsolutePath())
				.putExtra(MediaScannerService.EXTRA_MIME_TYPE, "video/avi"));
		waitForScans(2);
		assertEquals(List.of(x.getAbsolutePath()), stored());
	}

	@Test
	public void directoryListIsScannedWholeByOneThread() throws Exception {
		launch();
		waitForScans(1);
		File a = video("A/a.avi", false);
		File b = video("B/b.avi", false);
		Intent scan = new Intent(app, MediaScannerService.class)
				.putExtra(MediaScannerService.EXTRA_DIRECTORY, a.getParent() + ",," + b.getParent() + ",");
		app.startService(scan);
		// The same intent is sent twice, but together with the launch scan the counters must end
		// at two, so these two requests add only one scan.
		app.startService(scan);
		waitForScans(2);
		until(() -> stored().size() == 2);
		// Waiting again after the rows appear gives a stray extra scan time to show up in the
		// counters before they are checked.
		settle();
		assertEquals(2, scansStarted);
		assertEquals(2, scansEnded);
		assertEquals(List.of(a.getAbsolutePath(), b.getAbsolutePath()), stored());
	}

	@Test
	public void isRunningLooksForThisService() {
		launch();
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, MediaScannerService.class);
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// isRunning reads the shadow activity manager's service list: with this service's
		// component in it the result is true, and with an empty list it is false.
		shadowOf(manager).setServices(List.of(info));
		assertTrue(MediaScannerService.isRunning());
		shadowOf(manager).setServices(List.of());
		assertFalse(MediaScannerService.isRunning());
	}
}
