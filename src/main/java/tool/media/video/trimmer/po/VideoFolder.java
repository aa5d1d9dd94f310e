/*
 * Groups scanned videos under one folder path and display name.
 */
package tool.media.video.trimmer.po;

import java.util.ArrayList;

public class VideoFolder {
	public ArrayList<VideoInfo> video_list = new ArrayList<VideoInfo>();
	public String folder_path;
	public String folder_name;
}
