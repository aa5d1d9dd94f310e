/*
 * Decides whether a path names an audio file by looking up its lower-cased extension, as FileUtils
 * extracts it, in a fixed list.
 */
package com.lorvotra.videotrimmer;

import java.util.Arrays;
import java.util.List;

import tool.media.video.trimmer.util.FileUtils;

public class MediaFile {
	private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "m4a", "aac", "wav", "amr", "awb",
			"ogg", "oga", "opus", "wma", "flac", "mid", "midi", "mka");

	public static boolean isAudioFileType(String path) {
		return AUDIO_EXTENSIONS.contains(FileUtils.getExtension(path));
	}
}
