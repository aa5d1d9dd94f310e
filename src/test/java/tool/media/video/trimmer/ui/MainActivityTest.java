package tool.media.video.trimmer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotra.videotrimmer.SubVideoActivity2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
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

	private List<String> titles(FileAdapter adapter) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(adapter.getItem(i).title);
		return titles;
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void firstLaunchScansStorageOnce() throws Exception {
		File movie = video("Movies/a.mp4", false);
		video("VideoEditorTemp/temp.mp4", false);
		storage("Movies/notes.txt").createNewFile();
		MainActivity activity = launch();
		View tip = activity.findViewById(R.id.local_scan_tip);
		until(() -> tip.getVisibility() == View.VISIBLE && localList(activity).getCount() == 1);
		assertFalse(activity.findViewById(R.id.main_refrash).isEnabled());
		assertTrue(text(tip, R.id.local_tv_scan_tip).startsWith(activity.getString(R.string.local_scanning)));

		waitForScans(1);
		assertEquals(View.GONE, tip.getVisibility());
		assertTrue(activity.findViewById(R.id.main_refrash).isEnabled());
		assertEquals(movie.getAbsolutePath(), localList(activity).getItem(0).path);
		assertEquals(1, localList(activity).getCount());
		assertFalse(app.getSharedPreferences("com.ijoysoft.sp.video", Context.MODE_PRIVATE).getBoolean("application_first", true));
		assertFalse(OPlayerApplication.ifNeedScan);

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
		assertEquals(List.of("a.mp4", "b.avi"), titles(adapter));
		View row = adapter.getView(0, null, null);
		assertEquals("a.mp4", text(row, com.lorvotra.vedio.R.id.title));
		assertEquals(String.format("%.1f KB", a.length() / 1024f), text(row, R.id.file_size));
		ImageView thumb = (ImageView) row.findViewById(R.id.thumbnail);
		until(() -> thumb.getDrawable() != null);
		assertEquals(80, thumb.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void emptyStorageShowsEmptyText() {
		MainActivity activity = launch();
		waitForScans(1);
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
		int movies = adapter.getGroup(0).folder_name.equals("Movies") ? 0 : 1;
		View group = adapter.getGroupView(movies, false, null, null);
		assertEquals("Movies", text(group, R.id.folder_name));
		assertEquals(storage("Movies").getAbsolutePath() + " (2)", text(group, R.id.folder_des));
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.folder_list);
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
		list.performItemClick(null, 0, 0);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(SubVideoActivity2.class.getName(), play.getComponent().getClassName());
		assertEquals(localList(activity).getItem(0).path, play.getStringExtra("video_path"));

		View child = folders(activity).getChildView(0, 1, false, null, null);
		child.performClick();
		File b = new File(folders(activity).getChild(0, 1).path);
		assertEquals(b.getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getStringExtra("video_path"));
		List<VideoInfo> played = new HistoryDao().findAllPlayedVideos();
		assertEquals(2, played.size());
		assertTrue(played.get(0).last_access_time > 0);

		b.delete();
		child.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.file_is_null), ShadowToast.getTextOfLatestToast());
	}
}
