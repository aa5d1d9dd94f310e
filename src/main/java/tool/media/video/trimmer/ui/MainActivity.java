/*
 * Hosts two paged tabs, the local video list and the video folder view, with a tab bar whose
 * colour and cursor follow the selected page. Startup checks the Vitamio native libraries and
 * stops there if they are not ready; otherwise it builds the pages, wires the tabs and the refresh
 * button, registers a broadcast receiver and sets up ads. Fragments call back into it to reload
 * the folder tab and to toggle the refresh button, and broadcasts save or update videos and then
 * reload the pages. Each resume deletes leftover temporary clips on a background thread.
 */
package tool.media.video.trimmer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ijoysoft.adv.AdvManager;
import com.ijoysoft.appwall.AppWallConfig;
import com.ijoysoft.appwall.AppWallView;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.LibsChecker;

import java.io.File;
import java.util.ArrayList;

import tool.media.video.trimmer.OPlayerApplication;
import tool.media.video.trimmer.business.FileBusiness;
import tool.media.video.trimmer.service.MediaScannerService;
import tool.media.video.trimmer.ui.adapter.MyFragmentAdapter;

import video.editor.converter.trimmer.R;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private static final int INDEX_LOCAL = 0;
	private static final int INDEX_FOLDER = 1;

	/**
	 * A fragment's index in this list is its pager position, 0 for local videos and 1 for folders;
	 * refrash and refrashFolder rely on that order.
	 */
	private ArrayList<FragmentBase> list = new ArrayList<FragmentBase>();
	private int currIndex = 0;

	private ViewPager mPager;
	private FragmentPagerAdapter mAdapter;

	private ImageView ivRefrash;

	/**
	 * Sized to match tabViewIds; index i in each of these arrays belongs to the same tab.
	 */
	private View[] tabViews = new View[2];
	private TextView[] tabTextViews = new TextView[2];
	private ImageView[] tabImageViews = new ImageView[2];

	private int[] tabViewIds = { R.id.main_layout_local,
			R.id.main_layout_folder };
	private int[] tabTextIds = { R.string.local_video, R.string.video_folder };

	private AppWallView mAppWallIconView;

	private FileChangedReceiver receiver;
	
	/**
	 * An empty array used only as a monitor, so overlapping deletes from quick successive resumes
	 * run one at a time.
	 */
	private Object[] lock = new Object[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null drops the saved state, so the fragment manager does not restore earlier
		// fragment instances and the pages shown are the ones built in setupView.
		super.onCreate(null);
		// If the native libraries are not ready, the activity returns without a layout, receiver
		// or pages; onDestroy copes with the missing receiver.
		if (!LibsChecker.checkVitamioLibs(this, getClass().getName(),
				R.string.init_decoders, R.raw.libarm)) {
			return;
		}
		
		setContentView(R.layout.activity_main);

		setupView();
		addListener();
		registReceiver();

		AdvManager.getInstance().onCreate(MainActivity.this, R.id.adlayout,
				true);
		AdvManager.getInstance().loadInterstitialAdv(MainActivity.this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		deleteTempFile();
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void deleteTempFile() {
		new Thread() {
			public void run() {
				delete();
			};
		}.start();
		
	}

	private void delete() {
		synchronized(lock){
			try{
				String path = Environment.getExternalStorageDirectory().toString()+"/VideoEditorTemp/temporaryVideo";
				// Tries temporaryVideo1.mp4 through temporaryVideo4.mp4 in that folder and skips
				// any file that does not exist.
				for(int i = 1 ; i < 5 ; i++){
					String tempPath = path +i + ".mp4";
				    File file = new File(tempPath);
				    if(file.exists()){
				    	file.delete();
				    }
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	
    }
 

	private ViewPager.SimpleOnPageChangeListener mPagerListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			currIndex = position;
			resetTab();
		}
	};

	private void setupView() {
		// The local fragment gets this activity as its context, which its base class casts back in
		// onCreate.
		list.add(new LocalVideoFragment(this));
		list.add(new VideoFolderFragment());

		mPager = (ViewPager) findViewById(R.id.main_pager);
		mAdapter = new MyFragmentAdapter(getSupportFragmentManager(), list);
		mPager.setAdapter(mAdapter);

		for (int i = 0; i < tabViewIds.length; i++) {
			tabViews[i] = findViewById(tabViewIds[i]);
			tabViews[i].setOnClickListener(this);
			tabTextViews[i] = (TextView) tabViews[i]
					.findViewById(R.id.main_tab_name);
			tabTextViews[i].setText(getString(tabTextIds[i]));
			tabImageViews[i] = (ImageView) tabViews[i]
					.findViewById(R.id.cursor);
		}
		// Paints the initial tab state for currIndex 0.
		resetTab();
		ivRefrash = (ImageView) findViewById(R.id.main_refrash);
		mAppWallIconView = (AppWallView) findViewById(R.id.main_appwall);
		mAppWallIconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppWallConfig.IntentActivity(MainActivity.this);
				MobclickAgent.onEvent(MainActivity.this, "ShowGiftWall_Click");
			}
		});
	}

	private void registReceiver() {
		receiver = new FileChangedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ijoysoft.hdplayer.action.refrash");
		filter.addAction("com.lorvotra.action_finish_broadcast");
		filter.addAction("com.lorvotra.action_update_video");
		registerReceiver(receiver, filter);
	}

	private void addListener() {

		mPager.setOnPageChangeListener(mPagerListener);

		final String sdPath = OPlayerApplication.SCAN_PATHS;
		ivRefrash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position 2 matches no page, so both fragments reload before the rescan starts.
				refrash(2);
				FileBusiness.startScanner(MainActivity.this
						.getApplicationContext(), sdPath);
			}
		});
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabViewIds.length; i++) {
			// A view with no matching id leaves currIndex unchanged, so the pager stays on its
			// current page.
			if (tabViewIds[i] == v.getId()) {
				currIndex = i;
				break;
			}
		}
		mPager.setCurrentItem(currIndex);
		resetTab();
	}

	public void setRefrashEnabled(boolean enabled) {
		ivRefrash.setEnabled(enabled);
	}

	/**
	 * 重置Tab效果
	 * */
	private void resetTab() {
		int colorInt = getResources().getColor(R.color.main_tab_tv);
		int pressedColorInt = getResources().getColor(R.color.main_tab_tv_pressed);
		for (int i = 0; i < tabViewIds.length; i++) {
			// Only the selected tab gets the pressed colour and a visible cursor.
			if (i != currIndex) {
				tabTextViews[i].setTextColor(colorInt);
				tabImageViews[i].setVisibility(View.GONE);
			} else {
				tabTextViews[i].setTextColor(pressedColorInt);	
				tabImageViews[i].setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (receiver != null)
			unregisterReceiver(receiver);
		// Besides unbinding, the scanner service is stopped, so a scan does not run on after the
		// activity.
		Intent intent = new Intent(this, MediaScannerService.class);
		stopService(intent);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
        // Back does not call the default handler; the ad manager runs its exit flow, and the
        // activity finishes only when it invokes the callback.
        AdvManager.getInstance().onExit(this, new Runnable() {
			
			@Override
			public void run() {
				finish();
				
			}
		});
		
	}

	public void refrashFolder() {
		list.get(INDEX_FOLDER).refrash();
	}

	private void refrash(int position) {
		// Reloads every page except the given position; -1 or 2 match no page, so both pages
		// reload.
		for (int i = 0; i < list.size(); i++) {
			if (i != position) {
				FragmentBase fragment = list.get(i);
				Log.i("devlog-1202" , "" + i + "---" + (fragment == null));
				if (fragment != null){
					fragment.refrash();
				}
			}
		}
	}

	class FileChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.ijoysoft.hdplayer.action.refrash".equals(intent.getAction())) {
				int refrashPosition = intent.getIntExtra(
						"fragment_position", -1);
				Log.i("video", "REFRASH " + refrashPosition);
				refrash(refrashPosition);
			
			}else if("com.lorvotra.action_finish_broadcast".equals(intent.getAction())){
				String path = intent.getStringExtra("video_url");
				// An empty or missing path is ignored; otherwise the video is saved and all pages
				// reload.
				if (!TextUtils.isEmpty(path)) {
					Log.i("devlog-1202" , "Receiver " + path);
					FileBusiness.saveVideo(path, getApplicationContext());
					refrash(-1);
				}
				 
			}else if("com.lorvotra.action_update_video".equals(intent.getAction())){
				String path = intent.getStringExtra("video_url");
				Log.i("video", "path "+ path);
				if (!TextUtils.isEmpty(path)) {
					FileBusiness.updateVideo(path, getApplicationContext());
					// The reload is posted through the refresh button's view and runs one second
					// after the update call has returned.
					ivRefrash.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							refrash(-1);
							
						}
					}, 1000);
					
				}
			}
		}
	}

}
