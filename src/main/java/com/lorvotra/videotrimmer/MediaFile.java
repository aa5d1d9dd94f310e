package com.lorvotra.videotrimmer;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaFile {
	private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "m4a", "aac", "wav", "amr", "awb",
			"ogg", "oga", "opus", "wma", "flac", "mid", "midi", "mka");

	public static boolean isAudioFileType(String path) {
		int dot = path.lastIndexOf('.');
		return dot >= 0 && AUDIO_EXTENSIONS.contains(path.substring(dot + 1).toLowerCase(Locale.US));
	}
}
