// Stand-in for the Vitamio decoder-library check: playback here uses the platform's player, so
// the libraries always count as present and the caller goes on.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity activity, String className, int initMessageId, int libArchiveId) {
		return true;
	}
}
