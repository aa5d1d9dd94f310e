/*
 * Shows every video stored in the history database and keeps that list in step with the media
 * scanner service. On view creation it binds to the scanner, which registers this fragment as an
 * observer, loads the stored list on a background thread and, while the application's need-scan
 * flag is set, starts a scan of the configured paths. Scanner callbacks show the scan banner,
 * append each found video and toggle the activity's refresh button. A long-press menu offers
 * rename, transcoding, delete and share for an entry.
 */
package tool.media.video.trimmer.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tool.media.video.trimmer.OPlayerApplication;
import tool.media.video.trimmer.business.FileBusiness;
import tool.media.video.trimmer.database.HistoryDao;
import tool.media.video.trimmer.po.VideoInfo;
import tool.media.video.trimmer.service.MediaScannerService;
import tool.media.video.trimmer.ui.adapter.FileAdapter;
import tool.media.video.trimmer.util.FileUtils;

import video.editor.converter.trimmer.R;

public class LocalVideoFragment extends FragmentVideoBase implements
		MediaScannerService.IMediaScannerObserver {
	/** 扫描布局 */
	private RelativeLayout scanLayout;
	private TextView tvScanTip;
	private MediaScannerService mMediaScannerService;
	private String tipPre;
	private String SECONDSTART = "secondstrat";

	/**
	 * The base class casts this context to the main activity in onCreate, so it must be that
	 * activity.
	 */
	public LocalVideoFragment(Context context) {
		this.context = context;
	}



	/**
	 * Once bound, the service gets this fragment as an observer, so scan progress reaches update
	 * and observerScan.
	 */
	private ServiceConnection mMediaScannerServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mMediaScannerService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mMediaScannerService = ((MediaScannerService.MediaScannerServiceBinder) service)
					.getService();
			mMediaScannerService.addObserver(LocalVideoFragment.this);
		}
	};

	@Override
	public void observerScan(String path) {
		if (scanLayout.getVisibility() != View.VISIBLE)
			scanLayout.setVisibility(View.VISIBLE);
		tvScanTip.setText(tipPre + path);
	}

	@Override
	public void update(int flag, VideoInfo media) {
		switch (flag) {
		case MediaScannerService.SCAN_STATUS_START:
			// Refresh is disabled while scanning and enabled again on the end status.
			mParent.setRefrashEnabled(false);
			scanLayout.setVisibility(View.VISIBLE);
			break;

		case MediaScannerService.SCAN_STATUS_RUNNING:
			// Each found video reloads the folder tab and is appended here, so both tabs stay
			// current during the scan.
			mParent.refrashFolder();
			addData(media);
			break;

		case MediaScannerService.SCAN_STATUS_END:
			mParent.setRefrashEnabled(true);
			scanLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		scanLayout = (RelativeLayout) v.findViewById(R.id.local_scan_tip);
		tvScanTip = (TextView) v.findViewById(R.id.local_tv_scan_tip);

		tvNull.setText(getString(R.string.local_is_null));

		// The prefix is read before binding, so it is set before any scan path report can arrive.
		tipPre = getActivity().getString(R.string.local_scanning);
		adapter.setModel(FileAdapter.MODEL_LOCAL);
		
		mListView.setOnCreateContextMenuListener(listViewMenuListener);
		getActivity().bindService(
				new Intent(getActivity().getApplicationContext(),
						MediaScannerService.class),
				mMediaScannerServiceConnection, Context.BIND_AUTO_CREATE);
		
		
		String sdPath = OPlayerApplication.SCAN_PATHS;

		loadData();
		
		// The static flag is cleared before the scan starts, so later view creations in the same
		// process do not rescan; a null scan path skips scanning.
		if(OPlayerApplication.ifNeedScan && sdPath != null){
			OPlayerApplication.ifNeedScan = false;
			FileBusiness.startScanner(OPlayerApplication.getContext(), sdPath);
			mParent.setRefrashEnabled(false);
		}
		
		
		
		return v;
	}

	/**
	 * @Description 文件修改名字
	 * */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			videos = (List<VideoInfo>) msg.obj;
			resetData(videos);
		}
	};

	View.OnCreateContextMenuListener listViewMenuListener = new View.OnCreateContextMenuListener() {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {

			AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
			int id = adapterMenuInfo.position;

			menu.setHeaderTitle(R.string.file_oper);

			menu.add(0, 0, 0, R.string.file_rename);
			
			// Transcoding is offered only when the file name passes the support check, so menu
			// item 1 can be absent.
			if(FileUtils.isTransCodingSupportable(adapter.getItem(id).title)){
				menu.add(0, 1, 0, R.string.file_tran);
			}
			menu.add(0, 2, 0, R.string.file_delete);
			menu.add(0, 3, 0, R.string.file_share);

		}

	};
	private List<VideoInfo> videos = new ArrayList<VideoInfo>();

	@Override
	public void refrash() {
		loadData();
	}

	@Override
	public void onDestroy() {
		// Pairs with the bindService call in onCreateView.
		getActivity().unbindService(mMediaScannerServiceConnection);
		super.onDestroy();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Id 10 is not handled here; returning false leaves it unconsumed.
		if (item.getItemId() == 10)
			return false;
		else {
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			int id = menuInfo.position;
			int itemId = item.getItemId();
			// These ids match the ones added in the context menu listener: 0 rename, 1 transcode,
			// 2 delete, 3 share.
			switch (itemId) {
			case 0:
				FileBusiness.renameFile(0, getActivity(),
						adapter.getItem(id), handler);
				break;
			case 1:
				FileBusiness.startTransCoding(getActivity(), adapter.getItem(id).path);
				break;
			case 2:
				FileBusiness.deleteFile(getActivity(), adapter.getItem(id));
				break;
			case 3:
				FileBusiness.shareVideo(getActivity(),adapter.getItem(id).path);
				break;
			default:
				break;
			}

			return super.onContextItemSelected(item);
		}
	}

	private void loadData() {
		if (mListView != null) {
			// The list stays hidden until the handler delivers the new data through resetData.
			mListView.setVisibility(View.GONE);
		}
		if (mParent != null) {
			mParent.refrashFolder();
		}

		// findAll runs off the main thread, and its result is handed to the handler, which applies
		// it on the fragment's thread.
		new Thread() {
			public void run() {
				HistoryDao dao = new HistoryDao();
				handler.obtainMessage(0, dao.findAll()).sendToTarget();
			};
		}.start();
	}
}
