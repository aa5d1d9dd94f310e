// Stand-in for the app-wall ad service's icon view (not rebuilt): a plain empty view.
package com.ijoysoft.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AppWallView extends View {

	public AppWallView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
