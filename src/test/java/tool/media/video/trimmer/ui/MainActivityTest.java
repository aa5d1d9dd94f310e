/*
 * Drives the main activity through the host harness and asserts what the user sees: the
 * first-launch scan and its tip, refresh, the title-sorted local list with size and thumbnail, the
 * empty text, folder grouping, tapping to play, rename, delete, share and transcode from both the
 * long-press menu and the row popup, the refresh and finish broadcasts, and tab switching. Helpers
 * reach the two adapters through their list views and pick menu entries by their shown text, not
 * by position. Most tests create files, launch, and wait for the first scan before touching the
 * lists.
 */
package tool.media.video.trimmer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotra.videotrimmer.SubVideoActivity2;
import com.lorvotra.videotrimmer.TransCodingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import tool.media.video.trimmer.HostTest;
import tool.media.video.trimmer.OPlayerApplication;
import tool.media.video.trimmer.database.HistoryDao;
import tool.media.video.trimmer.po.VideoInfo;
import tool.media.video.trimmer.ui.adapter.FileAdapter;
import tool.media.video.trimmer.ui.adapter.FolderAdapter;

import video.editor.converter.trimmer.R;

public class MainActivityTest extends HostTest {

	private FileAdapter localList(MainActivity activity) {
		return (FileAdapter) ((ListView) activity.findViewById(R.id.templist)).getAdapter();
	}

	private FolderAdapter folders(MainActivity activity) {
		return (FolderAdapter) ((ExpandableListView) activity.findViewById(R.id.folder_list)).getExpandableListAdapter();
	}

	/**
	 * Item titles in adapter order, used to check the sort order of the local list.
	 */
	private List<String> titles(FileAdapter adapter) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(adapter.getItem(i).title);
		return titles;
	}

	@Test
	public void firstLaunchScansStorageOnce() throws Exception {
		File movie = video("Movies/a.mp4", false);
		// Neither a file in the editor's temp folder nor a text file may be listed, so the list
		// must end up with the movie as its only row.
		video("VideoEditorTemp/temp.mp4", false);
		storage("Movies/notes.txt").createNewFile();
		MainActivity activity = launch();
		View tip = activity.findViewById(R.id.local_scan_tip);
		// The tip and the one row are already visible while the scan is still running, and during
		// that time the refresh button stays disabled.
		until(() -> tip.getVisibility() == View.VISIBLE && localList(activity).getCount() == 1);
		assertFalse(activity.findViewById(R.id.main_refrash).isEnabled());
		assertTrue(text(tip, R.id.local_tv_scan_tip).startsWith(activity.getString(R.string.local_scanning)));

		waitForScans(1);
		// Once the scan ends, the tip hides, refresh is enabled again, and both the first-launch
		// preference and the application's scan flag are cleared.
		assertEquals(View.GONE, tip.getVisibility());
		assertTrue(activity.findViewById(R.id.main_refrash).isEnabled());
		assertEquals(movie.getAbsolutePath(), localList(activity).getItem(0).path);
		assertEquals(1, localList(activity).getCount());
		assertFalse(app.getSharedPreferences("com.ijoysoft.sp.video", Context.MODE_PRIVATE).getBoolean("application_first", true));
		assertFalse(OPlayerApplication.ifNeedScan);

		// A second activity built after the first scan must leave no service start pending, so the
		// scan runs only on first launch.
		Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void refreshFindsNewVideosOnce() throws Exception {
		video("Movies/a.mp4", false);
		MainActivity activity = launch();
		waitForScans(1);
		video("Movies/b.avi", false);
		// Refresh starts a second scan that picks up b.avi, and the folder tab's only group then
		// holds both files.
		activity.findViewById(R.id.main_refrash).performClick();
		waitForScans(2);
		assertEquals(List.of("a.mp4", "b.avi"), titles(localList(activity)));
		assertEquals(2, folders(activity).getChildrenCount(0));
	}

	@Test
	public void localListIsSortedByTitleWithSizeAndThumbnail() throws Exception {
		video("Movies/b.avi", false);
		File a = video("Movies/a.mp4", false);
		launch();
		waitForScans(1);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		FileAdapter adapter = localList(activity);
		// b.avi was created before a.mp4, so a.mp4 coming first shows the list is sorted by title,
		// not by creation order.
		assertEquals(List.of("a.mp4", "b.avi"), titles(adapter));
		View row = adapter.getView(0, null, null);
		assertEquals("a.mp4", text(row, com.lorvotra.vedio.R.id.title));
		// The size is the byte count divided by 1024, shown with one decimal and KB, e.g. 1536
		// bytes gives 1.5 KB.
		assertEquals(String.format("%.1f KB", a.length() / 1024f), text(row, R.id.file_size));
		ImageView thumb = (ImageView) row.findViewById(R.id.thumbnail);
		// The thumbnail is read only after another wait, and the drawable then set on the row must
		// be 80 pixels wide.
		settle();
		assertEquals(80, thumb.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void emptyStorageShowsEmptyText() {
		MainActivity activity = launch();
		waitForScans(1);
		// With no videos in storage, the empty-list view is shown with the local-is-null text.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.null_videoinfo).getVisibility());
		assertEquals(activity.getString(R.string.local_is_null), text(activity.findViewById(R.id.null_videoinfo), R.id.main_tv_null));
	}

	@Test
	public void folderTabGroupsVideosByFolder() throws Exception {
		video("Movies/a.mp4", false);
		video("Movies/b.mp4", false);
		video("Camera/c.avi", false);
		MainActivity activity = launch();
		waitForScans(1);
		FolderAdapter adapter = folders(activity);
		assertEquals(2, adapter.getGroupCount());
		// The test does not fix the order of the groups, so the index of the Movies group is found
		// first.
		int movies = adapter.getGroup(0).folder_name.equals("Movies") ? 0 : 1;
		View group = adapter.getGroupView(movies, false, null, null);
		assertEquals("Movies", text(group, R.id.folder_name));
		// The group description is the folder's full path followed by its video count in brackets,
		// here two videos.
		assertEquals(storage("Movies").getAbsolutePath() + " (2)", text(group, R.id.folder_des));
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.folder_list);
		// expandGroup returns true only when the group actually changed from collapsed to
		// expanded.
		assertTrue(list.expandGroup(movies));
		assertEquals("a.mp4", text(adapter.getChildView(movies, 0, false, null, null), com.lorvotra.vedio.R.id.title));
	}

	@Test
	public void tapPlaysVideoAndRecordsHistory() throws Exception {
		video("Movies/a.mp4", false);
		video("Movies/b.mp4", false);
		MainActivity activity = launch();
		waitForScans(1);
		ListView list = (ListView) activity.findViewById(R.id.templist);
		// Tapping the first row opens the player, with that row's path in the video_path extra.
		list.performItemClick(null, 0, 0);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(SubVideoActivity2.class.getName(), play.getComponent().getClassName());
		assertEquals(localList(activity).getItem(0).path, play.getStringExtra("video_path"));

		// This picks the folder child that was not just played, so that two different videos end
		// up in the history.
		int other = folders(activity).getChild(0, 0).path.equals(play.getStringExtra("video_path")) ? 1 : 0;
		View child = folders(activity).getChildView(0, other, false, null, null);
		child.performClick();
		File b = new File(folders(activity).getChild(0, other).path);
		assertEquals(b.getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getStringExtra("video_path"));
		// Both taps count as plays in the history table, and the first played row carries a last
		// access time above zero.
		List<VideoInfo> played = new HistoryDao().findAllPlayedVideos();
		assertEquals(2, played.size());
		assertTrue(played.get(0).last_access_time > 0);

		// With b's file deleted, the same tap starts no activity and shows the file-missing toast
		// instead.
		b.delete();
		child.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.file_is_null), ShadowToast.getTextOfLatestToast());
	}

	/** Long-presses a row of the local list and returns its context menu. */
	private ListView contextMenu(MainActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.templist);
		// The context menu appears as an alert dialog whose list view holds the entries as text.
		list.showContextMenuForChild(list.getChildAt(position));
		idle();
		return ShadowAlertDialog.getLatestAlertDialog().getListView();
	}

	private List<String> items(ListView menu) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < menu.getCount(); i++)
			items.add(menu.getAdapter().getItem(i).toString());
		return items;
	}

	private void choose(ListView menu, int title) {
		// The entry is found by its text, so the tests do not depend on where the menu places it.
		menu.performItemClick(null, items(menu).indexOf(menu.getContext().getString(title)), 0);
		idle();
	}

	/** Taps the spinner of a row of the local list and returns the popup's view. */
	private View popup(MainActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.templist);
		list.getChildAt(position).findViewById(R.id.spinner_tip).performClick();
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	private void rename(String name) {
		// Types the new name into the latest dialog's text field, confirms, and waits for the
		// rename and the list update to finish.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void renameFromBothMenus() throws Exception {
		video("Movies/a.avi", false);
		video("Movies/b.avi", false);
		MainActivity activity = launch();
		waitForScans(1);
		int a = titles(localList(activity)).indexOf("a.avi");
		choose(contextMenu(activity, a), R.string.file_rename);
		// The dialog offers the name without its extension, here a for a.avi.
		assertEquals("a", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
		rename("clip");
		View row = ((ListView) activity.findViewById(R.id.templist)).getChildAt(a);
		// The extension is kept: entering clip renames a.avi to clip.avi on disk, in the history
		// table, and in the folder tab.
		until(() -> text(row, com.lorvotra.vedio.R.id.title).equals("clip.avi"));
		assertFalse(storage("Movies/a.avi").exists());
		assertTrue(storage("Movies/clip.avi").exists());
		List<String> stored = new ArrayList<String>();
		for (VideoInfo info : new HistoryDao().findAll())
			stored.add(info.title + " " + info.path);
		assertTrue(stored.contains("clip.avi " + storage("Movies/clip.avi").getAbsolutePath()));
		until(() -> folders(activity).getGroup(0).video_list.stream().anyMatch(info -> info.title.equals("clip.avi")));

		((TextView) popup(activity, a).findViewById(R.id.spinner_rename)).performClick();
		// Neither a blank name nor b, which would clash with b.avi, changes anything, so clip.avi
		// stays as it is.
		rename(" ");
		rename("b");
		assertTrue(storage("Movies/clip.avi").exists());
		assertEquals("clip.avi", localList(activity).getItem(a).title);
	}

	@Test
	public void deleteFromBothMenus() throws Exception {
		video("Movies/a.mp4", false);
		video("Movies/b.mp4", false);
		MainActivity activity = launch();
		waitForScans(1);
		choose(contextMenu(activity, 0), R.string.file_delete);
		// The confirmation message embeds the title of the row that is about to be deleted.
		assertEquals(activity.getString(R.string.file_delete_confirm, localList(activity).getItem(0).title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Each delete removes its row from both tabs. After the second delete the folder group
		// itself disappears, both files are gone, and the history table is empty.
		until(() -> localList(activity).getCount() == 1 && folders(activity).getChildrenCount(0) == 1);
		popup(activity, 0).findViewById(R.id.spinner_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> localList(activity).isEmpty() && folders(activity).getGroupCount() == 0);
		until(() -> !storage("Movies/a.mp4").exists() && !storage("Movies/b.mp4").exists());
		assertTrue(new HistoryDao().findAll().isEmpty());
	}

	@Test
	public void shareFromBothMenus() throws Exception {
		File a = video("Movies/a.mp4", false);
		MainActivity activity = launch();
		waitForScans(1);
		choose(contextMenu(activity, 0), R.string.file_share);
		popup(activity, 0).findViewById(R.id.spinner_share).performClick();
		for (int i = 0; i < 2; i++) {
			Intent chooser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("video/*", send.getType());
			assertEquals(Uri.fromFile(a), send.getParcelableExtra(Intent.EXTRA_STREAM));
		}
	}

	@Test
	public void transcodeEntryOnlyForOtherFormats() throws Exception {
		video("Movies/a.mp4", false);
		File b = video("Movies/b.avi", false);
		MainActivity activity = launch();
		waitForScans(1);
		int avi = titles(localList(activity)).indexOf("b.avi");
		// With two rows, 1 - avi is the mp4 row: its context menu has no transcode entry and its
		// popup hides the transcode item.
		assertFalse(items(contextMenu(activity, 1 - avi)).contains(activity.getString(R.string.file_tran)));
		assertEquals(View.GONE, popup(activity, 1 - avi).findViewById(R.id.spinner_tran).getVisibility());
		choose(contextMenu(activity, avi), R.string.file_tran);
		popup(activity, avi).findViewById(R.id.spinner_tran).performClick();
		// Both menu entries on the avi row open the transcoding activity with b.avi's path.
		for (int i = 0; i < 2; i++) {
			Intent open = shadowOf(activity).getNextStartedActivity();
			assertEquals(TransCodingActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(b.getAbsolutePath(), open.getStringExtra("video_path"));
		}
	}

	@Test
	public void receiverRefreshesAddsAndUpdates() throws Exception {
		File a = video("Movies/a.mp4", false);
		MainActivity activity = launch();
		waitForScans(1);
		// b.mp4 is put into the history table directly, not by a scan. After the refresh broadcast
		// for position 0 it shows in the folder tab, while the local list stays at one row.
		new HistoryDao().insert(new VideoInfo(video("Movies/b.mp4", false)));
		activity.sendBroadcast(new Intent("com.ijoysoft.hdplayer.action.refrash").putExtra("fragment_position", 0));
		until(() -> folders(activity).getChildrenCount(0) == 2);
		settle();
		assertEquals(1, localList(activity).getCount());

		File c = video("Movies/c.mp4", false);
		// The finish broadcast with c's path adds it to both tabs, which brings each to three
		// rows.
		activity.sendBroadcast(new Intent("com.lorvotra.action_finish_broadcast").putExtra("video_url", c.getAbsolutePath()));
		until(() -> localList(activity).getCount() == 3 && folders(activity).getChildrenCount(0) == 3);

		// Appending 4096 zero bytes grows a.mp4, and the update broadcast must then refresh the
		// size stored for its row, which is first by title.
		Files.write(a.toPath(), new byte[4096], StandardOpenOption.APPEND);
		activity.sendBroadcast(new Intent("com.lorvotra.action_update_video").putExtra("video_url", a.getAbsolutePath()));
		until(() -> localList(activity).getItem(0).file_size == a.length());
	}

	@Test
	public void tabsSwitchPagesAndBackExits() throws Exception {
		// Four temporary videos are placed in the editor's temp folder before launch.
		for (int i = 1; i <= 4; i++)
			video("VideoEditorTemp/temporaryVideo" + i + ".mp4", false);
		MainActivity activity = launch();
		// Launching deletes the editor's temporary videos; the first and the last are checked.
		until(() -> !storage("VideoEditorTemp/temporaryVideo1.mp4").exists() && !storage("VideoEditorTemp/temporaryVideo4.mp4").exists());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.main_pager);
		View local = activity.findViewById(R.id.main_layout_local);
		View folder = activity.findViewById(R.id.main_layout_folder);
		// Tapping the folder tab moves the pager to page 1, colours its name as pressed, and hides
		// the local tab's cursor. Paging back swaps the two cursors.
		folder.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(activity.getResources().getColor(R.color.main_tab_tv_pressed),
				((TextView) folder.findViewById(R.id.main_tab_name)).getCurrentTextColor());
		assertEquals(View.GONE, local.findViewById(R.id.cursor).getVisibility());
		pager.setCurrentItem(0);
		assertEquals(View.VISIBLE, local.findViewById(R.id.cursor).getVisibility());
		assertEquals(View.GONE, folder.findViewById(R.id.cursor).getVisibility());
		activity.onBackPressed();
		// Pressing back finishes the activity.
		assertTrue(activity.isFinishing());
	}
}
