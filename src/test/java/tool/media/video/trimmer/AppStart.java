package tool.media.video.trimmer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import tool.media.video.trimmer.ui.MainActivity;

import video.editor.converter.trimmer.R;

/**
 * Starts the app as a user's launch does, with the files of the folder named by -Dvideos copied
 * into the device's external storage first, waits for the first scan, and prints the screen:
 * the tabs, the video list's rows and the folder list's groups with their videos.
 */
public class AppStart extends HostTest {

	@Test
	public void start() throws Exception {
		String videos = System.getProperty("videos");
		// When given, -Dvideos must name a directory.
		File[] files = videos == null ? new File[0] : new File(videos).listFiles();
		File dir = storage("Movies");
		dir.mkdirs();
		// Only regular files are copied, not subfolders.
		for (File file : files)
			if (file.isFile())
				Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
		// Files are copied before launch so the lazily created app's first scan finds them.
		MainActivity activity = launch();
		waitForScans(1);

		View[] tabs = { activity.findViewById(R.id.main_layout_local), activity.findViewById(R.id.main_layout_folder) };
		for (View tab : tabs)
			System.out.println("Tab: " + text(tab, R.id.main_tab_name));
		ListView list = (ListView) activity.findViewById(R.id.templist);
		ListAdapter rows = list.getAdapter();
		System.out.println("Videos: " + rows.getCount());
		for (int i = 0; i < rows.getCount(); i++) {
			// A null convert view makes the adapter build a fresh row.
			View row = rows.getView(i, null, list);
			// Row ids come from the com.lorvotra.vedio R class, tabs from
			// video.editor.converter.trimmer.
			System.out.println("  " + text(row, com.lorvotra.vedio.R.id.title) + "  " + text(row, R.id.file_size));
		}
		ExpandableListAdapter folders = ((android.widget.ExpandableListView) activity.findViewById(R.id.folder_list))
				.getExpandableListAdapter();
		System.out.println("Folders: " + folders.getGroupCount());
		for (int i = 0; i < folders.getGroupCount(); i++) {
			View group = folders.getGroupView(i, false, null, null);
			System.out.println("  " + text(group, R.id.folder_name) + "  " + text(group, R.id.folder_des));
			for (int j = 0; j < folders.getChildrenCount(i); j++)
				System.out.println("    " + text(folders.getChildView(i, j, false, null, null), com.lorvotra.vedio.R.id.title));
		}
		// Only the tab names are asserted; the printed lists are for reading.
		assertEquals(activity.getString(R.string.local_video), text(tabs[0], R.id.main_tab_name));
		assertEquals(activity.getString(R.string.video_folder), text(tabs[1], R.id.main_tab_name));
	}
}
