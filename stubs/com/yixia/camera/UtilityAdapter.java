// Replacement for the recorder library's built-in ffmpeg: runs the system's ffmpeg program.
package com.yixia.camera;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilityAdapter {
	private static final Pattern ARGUMENT = Pattern.compile("\"([^\"]*)\"|(\\S+)");

	/**
	 * Splits cmd into arguments (a double-quoted one stays whole, without its quotes), runs it and
	 * returns its exit code, 0 on success; -1 when it cannot be run.
	 */
	public static int FFmpegRun(String tag, String cmd) {
		List<String> args = new ArrayList<String>();
		Matcher m = ARGUMENT.matcher(cmd);
		while (m.find())
			args.add(m.group(1) != null ? m.group(1) : m.group(2));
		try {
			Process process = new ProcessBuilder(args).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			process.getOutputStream().close();
			return process.waitFor();
		} catch (Exception e) {
			return -1;
		}
	}
}
