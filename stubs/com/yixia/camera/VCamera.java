// Replacement for the recorder library's set-up: the ffmpeg replacement beside it needs none.
package com.yixia.camera;

import android.content.Context;

public class VCamera {

	public static void initialize(Context context) {
	}
}
