/*
 * Feeds a pager from a list of fragments that the caller supplies and that is held by reference.
 * The page count is the list size, and each position returns the fragment at that index, so the
 * list order is the page order.
 */
package tool.media.video.trimmer.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import tool.media.video.trimmer.ui.FragmentBase;

public class MyFragmentAdapter extends FragmentPagerAdapter {
	private ArrayList<FragmentBase> list;

	public MyFragmentAdapter(FragmentManager fm, ArrayList<FragmentBase> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
