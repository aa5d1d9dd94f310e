/*
 * Shows the stored videos grouped by folder in an expandable list. The view starts empty, and a
 * background task loads every history entry, groups the entries by folder and swaps the groups
 * into the adapter; refrash runs the same task again.
 */
package tool.media.video.trimmer.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;

import tool.media.video.trimmer.database.HistoryDao;
import tool.media.video.trimmer.po.VideoInfo;
import tool.media.video.trimmer.ui.adapter.FolderAdapter;
import tool.media.video.trimmer.util.FileUtils;

import video.editor.converter.trimmer.R;

/**
 * 本地文件夹
 * */
public class VideoFolderFragment extends FragmentBase {
	private ExpandableListView listView;
	private FolderAdapter adapter;
	private MainActivity mParent;
	private TextView tvNull;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mParent = (MainActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_folder, null);
		listView = (ExpandableListView) view.findViewById(R.id.folder_list);
		tvNull = (TextView) view.findViewById(R.id.main_tv_null);
		tvNull.setText(getString(R.string.local_is_null));
		// Created with no data, so the list can be attached before the first load finishes.
		adapter = new FolderAdapter(getActivity(), null, listView);
		listView.setAdapter(adapter);
		new LoadDataTask().execute();
		return view;
	}

	public void showNullLayout(boolean isShow) {
		tvNull.setVisibility(isShow ? View.VISIBLE : View.GONE);
		listView.setVisibility(!isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void refrash() {
		// If this runs before onCreateView, onPostExecute skips the update because the adapter is
		// still null.
		new LoadDataTask().execute();
	}

	private class LoadDataTask extends AsyncTask<Void, Void, List<VideoInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<VideoInfo> doInBackground(Void... params) {
			return new HistoryDao().findAll();
		}

		@Override
		protected void onPostExecute(List<VideoInfo> result) {
			if (adapter != null) {
				adapter.resetData(FileUtils.getVideoFolders(result));
				// Emptiness is judged on the ungrouped list, so the empty text shows only when
				// there are no stored videos.
				showNullLayout(result.isEmpty());
			}
		}
	}
}
