/*
 * Classifies files by extension against a fixed list of video types, maps extensions to MIME
 * types, formats byte counts and groups videos by parent folder. Every extension check goes
 * through getExtension, which lower-cases its result, and the lists are lower case, so the checks
 * ignore case.
 */
package tool.media.video.trimmer.util;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import tool.media.video.trimmer.po.VideoFolder;
import tool.media.video.trimmer.po.VideoInfo;

public class FileUtils {
	private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "3gp", "3g2", "avi", "flv",
			"wmv", "mkv", "mov", "m4v", "mpg", "mpeg", "ts", "webm", "asf", "rm", "rmvb", "vob", "f4v");

	/**
	 * Takes the text after the last dot: "Clip.MP4" gives "mp4", "a.tar.gz" gives "gz", and a name
	 * with no dot or a trailing dot gives "".
	 */
	public static String getExtension(String name) {
		int dot = name.lastIndexOf('.');
		// Locale.US keeps lower-casing the same whatever the device language.
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
	}

	public static boolean isVideo(File file) {
		return VIDEO_EXTENSIONS.contains(getExtension(file.getName()));
	}

	/** 文件存在且是视频 */
	public static boolean isVideo(String path) {
		// Unlike the File overload, which judges the name alone, this one also needs the path to
		// be a regular file on disk.
		File file = new File(path);
		return file.isFile() && isVideo(file);
	}

	public static String getMimeType(String path) {
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(path));
	}

	/**
	 * Each step divides by powers of 1024 and prints one decimal: 1023 gives "1023 B", 1536 gives
	 * "1.5 KB" and 1048576 gives "1.0 MB".
	 */
	public static String showFileSize(long size) {
		if (size < 1024)
			return size + " B";
		if (size < 1024 * 1024)
			return String.format(Locale.US, "%.1f KB", size / 1024f);
		// 1024*1024*1024 is 1073741824, still within int range, so the comparison with the long is
		// exact.
		if (size < 1024 * 1024 * 1024)
			return String.format(Locale.US, "%.1f MB", size / (1024f * 1024));
		return String.format(Locale.US, "%.1f GB", size / (1024f * 1024 * 1024));
	}

	/** 可以转码为MP4的格式 */
	public static boolean isTransCodingSupportable(String title) {
		String extension = getExtension(title);
		// mp4 is left out as the output format itself: "a.AVI" passes, while "a.mp4" and "a.txt"
		// do not.
		return !"mp4".equals(extension) && VIDEO_EXTENSIONS.contains(extension);
	}

	/** 按父文件夹分组，保持给定顺序 */
	public static ArrayList<VideoFolder> getVideoFolders(List<VideoInfo> videos) {
		// LinkedHashMap keeps the folders in the order each was first met, and every folder keeps
		// its videos in list order.
		LinkedHashMap<String, VideoFolder> folders = new LinkedHashMap<String, VideoFolder>();
		for (VideoInfo video : videos) {
			File parent = new File(video.path).getParentFile();
			// Keyed by the parent's absolute path, so videos in the same directory share one
			// VideoFolder.
			VideoFolder folder = folders.get(parent.getAbsolutePath());
			if (folder == null) {
				folder = new VideoFolder();
				folder.folder_path = parent.getAbsolutePath();
				folder.folder_name = parent.getName();
				folders.put(folder.folder_path, folder);
			}
			folder.video_list.add(video);
		}
		return new ArrayList<VideoFolder>(folders.values());
	}
}
