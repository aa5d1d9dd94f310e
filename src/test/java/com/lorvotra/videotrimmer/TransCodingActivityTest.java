/*
 * Robolectric tests of TransCodingActivity that convert small ffmpeg-made clips for real and
 * inspect the outputs with ffprobe, so both tools must be found on the PATH. Each test taps
 * convert and then polls with until until a newer AlertDialog appears. Results are read from files
 * in the VideoEditor folder of external storage, whose names gain (1), (2) and so on when taken.
 * The tests also cover picking audio through a fake content provider, the option lists, back
 * handling while converting, and failure reporting.
 */
package com.lorvotra.videotrimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lorvotra.vedio.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import tool.media.video.trimmer.HostTest;
import tool.media.video.trimmer.ui.MainActivity;

public class TransCodingActivityTest extends HostTest {

	/** The media provider, the host's part: its one row, none while path is null, holds the picked file's path in _data. */
	public static class AudioProvider extends ContentProvider {
		/**
		 * Static, so tests can set it before or between picks without the provider instance.
		 * Nothing resets it between tests.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the uri, projection, selection and order, so /audio/1, /audio/2 and /audio/3 all
		 * get the same cursor.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "title", "_data" });
			if (path != null)
				cursor.addRow(new Object[] { 1, "title", path });
			return cursor;
		}

		/**
		 * Every URI reports audio/mpeg.
		 */
		public String getType(Uri uri) {
			return "audio/mpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Opens the converter straight from a path, skipping MainActivity and the scan.
	 */
	private TransCodingActivity open(File source) {
		return Robolectric.buildActivity(TransCodingActivity.class,
				new Intent().putExtra("video_path", source.getAbsolutePath())).setup().get();
	}

	/** Taps convert and waits for the completion dialog. */
	private AlertDialog convert(TransCodingActivity activity) {
		// Captured before the tap, so the wait ends only on a dialog that appears after it; any
		// newer dialog object counts.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(R.id.transcoding_btn).performClick();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Width, height and codec of the video stream, then the sample rate of the sound, as ffprobe reads them. */
	private String probe(File video) throws Exception {
		// csv=p=0 prints each stream's fields comma-separated on its own line, with no section
		// name. A clip with video then sound therefore gives "mpeg4,176,144 aac,44100" once the
		// lines are joined. Error output is merged into the same text, so a failed probe shows in
		// the returned string.
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=width,height,codec_name,sample_rate",
				"-of", "csv=p=0", video.getAbsolutePath()).redirectErrorStream(true).start();
		try (InputStream out = p.getInputStream()) {
			return new String(out.readAllBytes()).trim().replace("\n", " ");
		}
	}

	@Test
	public void convertsToMp4WithDefaults() throws Exception {
		// The clip has sound, which is why the output carries an aac stream.
		video("Movies/a.avi", true);
		// Runs the real launch and first scan, so the converter is reached from the list row's
		// menu as a user reaches it.
		MainActivity main = launch();
		waitForScans(1);
		ListView list = (ListView) main.findViewById(R.id.templist);
		// The row's spinner_tip opens a popup whose spinner_tran item starts the converter. That
		// started intent is reused further down.
		list.getChildAt(0).findViewById(R.id.spinner_tip).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.spinner_tran).performClick();
		Intent start = shadowOf(main).getNextStartedActivity();
		TransCodingActivity activity = Robolectric.buildActivity(TransCodingActivity.class, start).setup().get();
		// The format label is the source extension in upper case, and the other three labels show
		// the defaults set by startApp.
		assertEquals("AVI", text(activity, R.id.current_format_text));
		assertEquals(activity.getString(R.string.The_default_size_only_video), text(activity, R.id.setting_size_text));
		assertEquals(activity.getString(R.string.The_default_quality_only_video), text(activity, R.id.setting_quality_text));
		assertEquals(activity.getString(R.string.The_default_path_only_video), text(activity, R.id.add_audio_text));

		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(R.id.transcoding_btn).performClick();
		// The tap shows LoadingDialog2 at once.
		LoadingDialog2 loading = (LoadingDialog2) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(2, loading.getProgress());
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		// The first output is named after the source's base name plus "_MP4.mp4".
		File mp4 = storage("VideoEditor/a_MP4.mp4");
		// With default size and quality, the frame stays at 176x144 in mpeg4, and the sound
		// becomes aac at 44100 Hz.
		assertEquals("mpeg4,176,144 aac,44100", probe(mp4));
		// The negative button finishes the activity, and the new file is scanned into the list,
		// which grows from 1 row to 2.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		until(() -> list.getAdapter().getCount() == 2);

		// Converting the same source again finds the name taken, so "(1)" goes before the
		// extension.
		activity = Robolectric.buildActivity(TransCodingActivity.class, start).setup().get();
		// The positive button starts VideoPlay on the new output.
		convert(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlay.class.getName(), play.getComponent().getClassName());
		assertEquals(storage("VideoEditor/a_MP4(1).mp4").getAbsolutePath(), play.getStringExtra("video_path"));
		assertTrue(probe(storage("VideoEditor/a_MP4(1).mp4")).startsWith("mpeg4,176,144"));
	}

	@Test
	public void sizeAndQualityTakeTheirOwnBranches() throws Exception {
		startApp();
		File avi = video("Movies/a.avi", true);
		TransCodingActivity activity = open(avi);
		// Items are clicked without opening their lists, and the labels still follow.
		activity.findViewById(R.id.setting_size_item_240p).performClick();
		activity.findViewById(R.id.setting_quality_item_l).performClick();
		assertEquals(activity.getString(R.string.video_size_240), text(activity, R.id.setting_size_text));
		assertEquals(activity.getString(R.string.Low), text(activity, R.id.setting_quality_text));
		convert(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Picking a size switches the codec from mpeg4 to h264 and sets the frame to that size's
		// width and height.
		assertTrue(probe(storage("VideoEditor/a_MP4.mp4")).startsWith("h264,428,240"));
		// These choices stay in the activity: converting leaves the shared video_size at its
		// default.
		assertEquals(activity.getString(R.string.The_default_size_only_video), SubVideoActivity2.video_size);

		activity = open(avi);
		activity.findViewById(R.id.setting_size_item_144p).performClick();
		convert(activity);
		assertTrue(probe(storage("VideoEditor/a_MP4(1).mp4")).startsWith("h264,254,144"));

		activity = open(avi);
		activity.findViewById(R.id.setting_quality_item_h).performClick();
		convert(activity);
		// High quality alone also gives h264, but keeps the source frame.
		assertTrue(probe(storage("VideoEditor/a_MP4(2).mp4")).startsWith("h264,176,144"));

		activity = open(avi);
		activity.findViewById(R.id.setting_size_item_240p).performClick();
		activity.findViewById(R.id.setting_quality_item_h).performClick();
		convert(activity);
		// High quality at 240p gives a larger file than low quality at 240p, which was the first
		// output.
		assertTrue(storage("VideoEditor/a_MP4(3).mp4").length() > storage("VideoEditor/a_MP4.mp4").length());

		// Each source type takes its own path: flv with defaults gives h264 where avi gave mpeg4,
		// and wmv's sound comes out at 11025 Hz.
		convert(open(video("Movies/b.flv", true)));
		assertTrue(probe(storage("VideoEditor/b_MP4.mp4")).startsWith("h264,176,144"));
		convert(open(video("Movies/c.wmv", true)));
		assertTrue(probe(storage("VideoEditor/c_MP4.mp4")).endsWith("11025"));
	}

	@Test
	public void spacedNamesAndMp4ConvertAndFailuresAreReported() throws Exception {
		startApp();
		// A space in the source name carries through into the output name and the conversion.
		TransCodingActivity activity = open(video("Movies/my clip.avi", true));
		activity.findViewById(R.id.setting_size_item_144p).performClick();
		convert(activity);
		assertTrue(probe(storage("VideoEditor/my clip_MP4.mp4")).startsWith("h264,254,144"));
		// An mp4 source still converts, into a "_MP4" copy.
		convert(open(video("Movies/d.mp4", true)));
		assertTrue(storage("VideoEditor/d_MP4.mp4").exists());

		File bad = storage("Movies/bad.avi");
		// Text behind a video extension makes the conversion fail.
		Files.write(bad.toPath(), "not a video".getBytes());
		activity = open(bad);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(R.id.transcoding_btn).performClick();
		LoadingDialog2 loading = (LoadingDialog2) ShadowDialog.getLatestDialog();
		// Waits for whichever comes first: the loading dialog closing or a dialog appearing. A
		// failure must then show a toast, with no result dialog, no output file and the activity
		// still open.
		until(() -> !loading.isShowing() || ShadowAlertDialog.getLatestAlertDialog() != before);
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(activity.getString(R.string.transcoding_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(storage("VideoEditor/bad_MP4.mp4").exists());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void openListsBlockConvertAndBackWaitsForOutput() throws Exception {
		startApp();
		TransCodingActivity activity = open(video("Movies/a.avi", true));
		View sizes = activity.findViewById(R.id.setting_size_item);
		View qualities = activity.findViewById(R.id.setting_quality_item);
		// The size button opens its list; tapping the quality label closes it and opens the
		// quality list, so at most one list is open.
		activity.findViewById(R.id.setting_size_btn).performClick();
		assertEquals(View.VISIBLE, sizes.getVisibility());
		activity.findViewById(R.id.setting_quality_text).performClick();
		assertEquals(View.GONE, sizes.getVisibility());
		assertEquals(View.VISIBLE, qualities.getVisibility());
		// While a list is open, convert does nothing and no loading dialog appears.
		activity.findViewById(R.id.transcoding_btn).performClick();
		assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog2);
		// A touch on the activity closes the open list.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.GONE, qualities.getVisibility());

		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(R.id.transcoding_btn).performClick();
		LoadingDialog2 loading = (LoadingDialog2) ShadowDialog.getLatestDialog();
		// Back on the loading dialog during a conversion only shows a toast. The test still waits
		// for the result, so the conversion does not outlive it.
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(activity.getString(R.string.output_processing_text), ShadowToast.getTextOfLatestToast());
		assertTrue(loading.isShowing());
		assertFalse(activity.isFinishing());
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
	}

	@Test
	public void audioIsPickedFromTheProviderAndDeleted() throws Exception {
		startApp();
		Robolectric.buildContentProvider(AudioProvider.class).create("test.media");
		AudioProvider.path = "/sdcard/Music/song.mp3";
		// A silent clip is enough here, because nothing is converted.
		TransCodingActivity activity = open(video("Movies/a.avi", false));
		activity.findViewById(R.id.addvideo_choose).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("audio/*", pick.getType());
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.media/audio/1")));
		// Here the label shows the provider's full _data path, extension included, unlike
		// SettingActivity, which shows the bare title.
		assertEquals(AudioProvider.path, text(activity, R.id.add_audio_text));
		assertEquals(activity.getString(R.string.delete), text(activity, R.id.addvideo_choose));
		// With audio set, the button deletes it and restores the default label and the choose
		// text.
		activity.findViewById(R.id.addvideo_choose).performClick();
		assertEquals(activity.getString(R.string.The_default_path_only_video), text(activity, R.id.add_audio_text));
		assertEquals(activity.getString(R.string.choose), text(activity, R.id.addvideo_choose));
	}
}
