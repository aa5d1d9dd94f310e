/*
 * Base for the pager fragments that the main activity can ask to reload their data.
 */
package tool.media.video.trimmer.ui;

import android.support.v4.app.Fragment;

public abstract class FragmentBase extends Fragment {

	/**
	 * 刷新
	 */
	public abstract void refrash();
}
