/*
 * Robolectric tests on HostTest for the player's settings button and SettingActivity. They open
 * settings from the button on SubVideoActivity2, then drive the size, quality and keep-original
 * choices and the audio picker through clicks and activity results. They check both the labels on
 * screen and the static fields of SubVideoActivity2 that share those choices with transcoding.
 * Each test calls startApp first, so those statics begin at their defaults.
 */
package com.lorvotra.videotrimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.lorvotra.vedio.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import tool.media.video.trimmer.HostTest;

public class SettingActivityTest extends HostTest {

	/**
	 * setup() creates, starts and resumes the activity, with the "video_path" extra that both
	 * players read.
	 */
	private <T extends Activity> T play(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent().putExtra("video_path", "/sdcard/Movies/a.mp4")).setup().get();
	}

	private SettingActivity openSettings() {
		// The settings button is the content frame's second child, after the VideoView. Its click
		// only records the intent, so SettingActivity is built from that same intent.
		SubVideoActivity2 player = play(SubVideoActivity2.class);
		((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(1).performClick();
		Intent open = shadowOf(player).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, open).setup().get();
	}

	/**
	 * Clicks the choose button, then feeds its started intent back a RESULT_OK carrying the given
	 * URI as data, as a picker would.
	 */
	private void pick(SettingActivity activity, String uri) {
		activity.findViewById(R.id.addvideo_choose).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
	}

	/**
	 * Checks both players: the frame's first child is the VideoView, given the extra's path and
	 * started.
	 */
	@Test
	public void playersPlayTheGivenVideo() {
		startApp();
		for (Class<? extends Activity> screen : new Class[] { VideoPlay.class, SubVideoActivity2.class }) {
			ViewGroup content = (ViewGroup) play(screen).findViewById(android.R.id.content);
			ShadowVideoView video = shadowOf((VideoView) content.getChildAt(0));
			assertEquals("/sdcard/Movies/a.mp4", video.getVideoPath());
			assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		}
	}

	@Test
	public void choicesUpdateLabelsAndSharedSettings() {
		startApp();
		SettingActivity activity = openSettings();
		// Opening the size list and tapping 480p updates the label and hides the list.
		activity.findViewById(R.id.setting_size_text).performClick();
		activity.findViewById(R.id.setting_size_item_480p).performClick();
		assertEquals(activity.getString(R.string.video_size_480), text(activity, R.id.setting_size_text));
		assertEquals(View.GONE, activity.findViewById(R.id.setting_size_item).getVisibility());
		// Choices reach the statics at once: both this quality and the earlier size are visible in
		// SubVideoActivity2 before the screen is left.
		activity.findViewById(R.id.setting_quality_item_h).performClick();
		assertEquals(activity.getString(R.string.High), SubVideoActivity2.video_quality);
		assertEquals(activity.getString(R.string.video_size_480), SubVideoActivity2.video_size);
		// Turning keep-original off clears the static and swaps the button background to the off
		// drawable.
		activity.findViewById(R.id.setting_saveold).performClick();
		assertFalse(SubVideoActivity2.isSaveOld);
		assertEquals(R.drawable.saveold_off, shadowOf(activity.findViewById(R.id.setting_saveold).getBackground()).getCreatedFromResId());

		// With the quality list open, the first back is taken by the list and the activity stays;
		// only the second back finishes it.
		activity.findViewById(R.id.setting_quality_btn).performClick();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		// Leaving without an audio change keeps isChange false but sets isSettingBack.
		assertFalse(SubVideoActivity2.isChange);
		assertTrue(SubVideoActivity2.isSettingBack);
	}

	@Test
	public void audioPicksAreCheckedAndPublishedOnLeaving() {
		startApp();
		SettingActivity activity = openSettings();
		// A video URI is refused with a toast, and the label keeps its default text.
		pick(activity, "file:///sdcard/Movies/clip.mp4");
		assertEquals(activity.getString(R.string.non_effective_audio_file_please_select_again), ShadowToast.getTextOfLatestToast());
		assertEquals(activity.getString(R.string.The_default_path_only_video), text(activity, R.id.add_audio_text));

		// The URI's %20 is decoded, and the label shows the file name without its extension.
		pick(activity, "file:///sdcard/Music/My%20Song.mp3");
		assertEquals("My Song", text(activity, R.id.add_audio_text));
		assertEquals(activity.getString(R.string.delete), text(activity, R.id.addvideo_choose));
		// The title's back button publishes the decoded path into savaAudioUrl and sets isChange.
		activity.findViewById(R.id.title_back).performClick();
		assertTrue(SubVideoActivity2.isChange);
		assertEquals("/sdcard/Music/My Song.mp3", SubVideoActivity2.savaAudioUrl);

		// A new SettingActivity shows the published audio, so the label is restored from the
		// statics.
		activity = openSettings();
		assertEquals("My Song", text(activity, R.id.add_audio_text));
		// With audio set, the same button deletes it and its text returns to choose.
		activity.findViewById(R.id.addvideo_choose).performClick();
		assertEquals(activity.getString(R.string.choose), text(activity, R.id.addvideo_choose));
		// Registers the fake provider under "test.media", so content URIs resolve through its
		// _data column.
		Robolectric.buildContentProvider(TransCodingActivityTest.AudioProvider.class).create("test.media");
		// A null path gives an empty cursor, and that pick must show exactly one more toast.
		TransCodingActivityTest.AudioProvider.path = null;
		int toasts = ShadowToast.shownToastCount();
		pick(activity, "content://test.media/audio/3");
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// Now the provider returns an .ogg path, and the label again drops the extension.
		TransCodingActivityTest.AudioProvider.path = "/sdcard/Music/tune.ogg";
		pick(activity, "content://test.media/audio/2");
		assertEquals("tune", text(activity, R.id.add_audio_text));
		// The back image leaves the same way as the back button, publishing the provider's path.
		activity.findViewById(R.id.title_back_img).performClick();
		assertEquals("/sdcard/Music/tune.ogg", SubVideoActivity2.savaAudioUrl);
		assertTrue(SubVideoActivity2.isSettingBack);
	}
}
