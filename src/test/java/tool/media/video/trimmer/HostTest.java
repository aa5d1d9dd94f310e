package tool.media.video.trimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorvotra.videotrimmer.SubVideoActivity2;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import tool.media.video.trimmer.po.VideoInfo;
import tool.media.video.trimmer.service.MediaScannerService;
import tool.media.video.trimmer.ui.MainActivity;

import video.editor.converter.trimmer.R;

/**
 * Plays the host's part that Robolectric leaves undone: mounted external storage, the scanner
 * service bound and started as the system would, and the main looper run until a job is done.
 * The application is created lazily, so files put into storage first are there at its start.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class HostTest {
	protected Application app;
	protected MediaScannerService scanner;
	/**
	 * Counted by the observer added in launch.
	 */
	protected int scansStarted, scansEnded;

	@Before
	public void mountStorage() {
		// Set before the app exists, so OPlayerApplication finds storage mounted and sets
		// SCAN_PATHS.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Lets a scan thread that the test left running end first: its end sets the static
	 * ifNeedScan, which would otherwise stop the next test's first scan.
	 */
	@After
	public void endScansAndReleaseImageLoader() throws InterruptedException {
		// Scan threads are found by a MediaScannerService.run frame and joined with no timeout.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : thread.getValue())
				if (frame.getClassName().equals(MediaScannerService.class.getName()) && frame.getMethodName().equals("run"))
					thread.getKey().join();
		// ImageLoader is a singleton, so it is destroyed for the next test's init.
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().destroy();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		// The whole decor view is searched, so any view in the activity's window is found.
		return text(activity.getWindow().getDecorView(), id);
	}

	protected File storage(String name) {
		return new File(Environment.getExternalStorageDirectory(), name);
	}

	/** Puts a small real video, made once by ffmpeg (with sound when asked), at name in storage. */
	protected File video(String name, boolean sound) throws Exception {
		String ext = name.substring(name.lastIndexOf('.'));
		// The sample is cached in tmpdir per extension and sound; delete it to regenerate.
		File sample = new File(System.getProperty("java.io.tmpdir"), "trimmer-sample" + (sound ? "-sound" : "") + ext);
		if (!sample.exists()) {
			// The command is split on spaces, so the tmpdir path must hold no spaces.
			String command = "ffmpeg -v error -y -f lavfi -i testsrc=size=176x144:rate=10"
					+ (sound ? " -f lavfi -i sine -shortest" : "") + " -t 1 " + sample;
			assertEquals(0, new ProcessBuilder(command.split(" ")).inheritIO().start().waitFor());
		}
		File file = storage(name);
		file.getParentFile().mkdirs();
		// REPLACE_EXISTING lets a test put the same name again.
		Files.copy(sample.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	/** Starts the manifest's Application, then MainActivity, as a user's launch does. */
	protected MainActivity launch() {
		startApp();
		// The service is built by hand and handed to bindService, so MainActivity binds to this
		// instance.
		scanner = Robolectric.buildService(MediaScannerService.class).create().get();
		// The observer is added before MainActivity starts, so the first scan's start is counted.
		scanner.addObserver(new MediaScannerService.IMediaScannerObserver() {
			public void update(int status, VideoInfo mediaInfo) {
				if (status == MediaScannerService.SCAN_STATUS_START)
					scansStarted++;
				if (status == MediaScannerService.SCAN_STATUS_END)
					scansEnded++;
			}

			public void observerScan(String path) {
			}
		});
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MediaScannerService.class), scanner.onBind(null));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// This delivers the start intents MainActivity sent and runs its first tasks.
		idle();
		return activity;
	}

	/** Starts the manifest's Application alone, with the edit settings at their defaults. */
	protected void startApp() {
		// Getting the application creates it lazily, running OPlayerApplication.onCreate.
		app = RuntimeEnvironment.getApplication();
		// Statics may keep values from an earlier test in this JVM, so each test resets them.
		SubVideoActivity2.audioUrl = SubVideoActivity2.savaAudioUrl = app.getString(R.string.The_default_path_only_video);
		SubVideoActivity2.video_size = app.getString(R.string.The_default_size_only_video);
		SubVideoActivity2.video_quality = app.getString(R.string.The_default_quality_only_video);
		SubVideoActivity2.isSaveOld = true;
		SubVideoActivity2.isChange = SubVideoActivity2.isSettingBack = false;
	}

	/**
	 * Delivers started intents to the scanner and runs the main looper until done holds.
	 * Robolectric records each bindService as a start too; a bind carries no extras, so it is
	 * not delivered.
	 */
	protected void until(BooleanSupplier done) {
		// Give up after 30 s of wall time.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			idle();
			if (done.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// Sleeping lets background threads make progress between looper passes.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected void idle() {
		Intent started;
		// Nothing is delivered before startApp sets app.
		while (app != null && (started = shadowOf(app).getNextStartedService()) != null)
			if (started.getExtras() != null)
				scanner.onStartCommand(started, 0, 1);
		// Each pass moves the looper clock 50 ms, so delayed posts run too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Waits for the scans started so far to end, and for the lists to load. */
	protected void waitForScans(int count) {
		// >= so extra scans that end early still count.
		until(() -> scansEnded >= count);
		settle();
	}

	/** Lets the loading threads and tasks started by the last step finish. */
	protected void settle() {
		// This waits 500 ms of wall time while still idling the looper.
		long end = System.currentTimeMillis() + 500;
		until(() -> System.currentTimeMillis() > end);
	}
}
