/*
 * Plain record of one video's file and playback metadata, filled either from a File or field by
 * field. Code that changes it calls notifyChange, which hands the object to every registered
 * listener in the order they were added.
 */
package tool.media.video.trimmer.po;

import java.io.File;
import java.util.ArrayList;

/**
 * One row of the history table; listeners are told when its title or path changes.
 */
public class VideoInfo {
	public int _id;
	public String path;
	public String title;
	public String title_key;
	public String mime_type;
	public String thumb_path;
	public long file_size;
	public long last_access_time;
	public long last_modify_time;
	public int duration;
	public int position;
	public int width;
	public int height;
	public int if_played;

	private ArrayList<OnChangeListener> listeners = new ArrayList<OnChangeListener>();

	public interface OnChangeListener {
		void onChange(VideoInfo info);
	}

	public VideoInfo() {
	}

	/**
	 * Reads name, size and modification time from the file system. For a file that does not exist,
	 * length and lastModified both give 0.
	 */
	public VideoInfo(File file) {
		path = file.getAbsolutePath();
		title = file.getName();
		file_size = file.length();
		last_modify_time = file.lastModified();
	}

	/**
	 * Sets mime_type on top of what the File constructor fills.
	 */
	public VideoInfo(String path, String mimeType) {
		this(new File(path));
		mime_type = mimeType;
	}

	public void addListener(OnChangeListener listener) {
		// contains compares with equals, so adding the same listener twice keeps one entry, and it
		// is called once per notify.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void notifyChange() {
		for (OnChangeListener listener : listeners)
			listener.onChange(this);
	}
}
