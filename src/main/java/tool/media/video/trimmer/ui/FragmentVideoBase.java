/*
 * Shared base for fragments that list video entries in a ListView backed by a FileAdapter,
 * switching between the list, an empty-state layout and a loading view. Subclasses replace the
 * data through resetData, append to it through addData or empty it through clearData. Tapping an
 * entry plays the file if it still exists on disk and stores the play time in the history
 * database.
 */
package tool.media.video.trimmer.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import tool.media.video.trimmer.business.FileBusiness;
import tool.media.video.trimmer.database.HistoryDao;
import tool.media.video.trimmer.po.VideoInfo;
import tool.media.video.trimmer.ui.adapter.FileAdapter;
import tool.media.video.trimmer.util.ToastUtils;

import video.editor.converter.trimmer.R;

public abstract class FragmentVideoBase extends FragmentBase implements
		AdapterView.OnItemClickListener {

	protected MainActivity mParent;
	protected Context context;

	protected ListView mListView;
	protected RelativeLayout nullLayout;
	protected TextView tvNull;
	protected View mLoadingLayout;

	protected HistoryDao dao;
	protected FileAdapter adapter;

	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mParent comes from the context field, not from the attached activity, so a subclass must
		// assign context before onCreate runs, as the local video fragment does in its
		// constructor.
		this.mParent = (MainActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_file, container, false);

		mListView = (ListView) v.findViewById(R.id.templist);
		// The adapter starts with no data; resetData later swaps in a new adapter.
		adapter = new FileAdapter((Activity) context, null, mListView, this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mLoadingLayout = v.findViewById(R.id.loading);
		nullLayout = (RelativeLayout) v.findViewById(R.id.null_videoinfo);
		tvNull = (TextView) v.findViewById(R.id.main_tv_null);

		handler = new Handler();
		return v;
	}

	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		VideoInfo item = adapter.getItem(position);
		File file = new File(item.path);
		// A history entry can point at a file that has since been removed; then only a toast is
		// shown and nothing is updated.
		if (!file.exists()) {
			ToastUtils.showToast(context, R.string.file_is_null);
		} else {
			FileBusiness.startPlay((Activity) context, item.path, item.title);
			// The DAO is created on the first successful play and reused after that.
			if (dao == null)
				dao = new HistoryDao();
			item.last_access_time = System.currentTimeMillis();
			item.if_played = 1;
			dao.updateLastPlayTime(item);
		}

	}

	/**
	 * 重新加载数据
	 */
	protected void resetData(List<VideoInfo> videoInfos) {
		// A new adapter is built for each reload instead of updating the old one; an empty list
		// hides the list and shows the empty-state layout.
		adapter = new FileAdapter((Activity) context, videoInfos, mListView,
				this);
		mListView.setAdapter(adapter);
		showNullLayout(adapter.isEmpty());
		mListView.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
		if (mLoadingLayout != null)
			mLoadingLayout.setVisibility(View.GONE);
	}

	/**
	 * 增加数据
	 */
	protected void addData(VideoInfo video) {
		if (adapter != null) {
			showNullLayout(false);
			// Appending one item also leaves the empty and loading states, so the list becomes
			// visible on the first scanned video.
			mLoadingLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			adapter.addData(video, false);
		}
	}

	/**
	 * 清空数据
	 */
	protected void clearData() {
		if (adapter != null)
			adapter.clearData();
	}

	public void showNullLayout(boolean isShow) {
		nullLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
		mListView.setVisibility(!isShow ? View.VISIBLE : View.GONE);
	}

}
