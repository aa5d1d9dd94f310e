/*
 * Scans directories and single files for videos on a background thread and records new ones in the
 * history table. Start intents queue paths in mScanMap, where a directory maps to an empty string
 * and a file maps to its mime type. parseIntent starts a worker thread only when no scan is in
 * progress. The worker drains the map one entry at a time, saves each unseen video through
 * HistoryDao, and posts progress to observers through mHandler. When the map is empty, it marks
 * the scan ended, clears the application's scan flag, records that the first run finished, and
 * stops the service.
 */
package tool.media.video.trimmer.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import tool.media.video.trimmer.OPlayerApplication;
import tool.media.video.trimmer.database.HistoryDao;
import tool.media.video.trimmer.exception.Logger;
import tool.media.video.trimmer.po.VideoInfo;
import tool.media.video.trimmer.util.FileUtils;
import tool.media.video.trimmer.util.MediaUtils;
import tool.media.video.trimmer.util.PinyinUtils;
import tool.media.video.trimmer.util.StringUtils;

/**
 * 媒体扫描
 */
public class MediaScannerService extends Service implements Runnable {
	/**
	 * Callbacks run from mHandler. update receives a SCAN_STATUS value together with the video
	 * just saved, or null for start and end. observerScan receives each subdirectory as the walk
	 * enters it.
	 */
	public interface IMediaScannerObserver {
	    void update(int status, VideoInfo mediaInfo);
	    void observerScan(String path);
	 }
	
	/**
	 * Returned from onBind so a bound client can reach this instance and register observers.
	 */
	public class MediaScannerServiceBinder extends Binder {
		public MediaScannerService getService() {
			return MediaScannerService.this;
		}
	}
	
	public static final String EXTRA_FILE_PATH = "scan_file";//文件路径
	public static final String EXTRA_MIME_TYPE = "mimetype";//mimetype
	public static final String EXTRA_DIRECTORY = "scan_directory";//文件夹路径
	public static final int SCAN_STATUS_NORMAL = -1;//无动作
	public static final int SCAN_STATUS_START = 0;//开始
	public static final int SCAN_STATUS_RUNNING = 1;//运行中
	public static final int SCAN_STATUS_END = 2;//结束
	public static final int SCAN_STATUS_REMOVE = 3;//移除
	private static final String SERVICE_NAME = MediaScannerService.class.getName();
	private ArrayList<IMediaScannerObserver> observers = new ArrayList<IMediaScannerObserver>();
	/**
	 * Pending work keyed by path: the value "" means scan as a directory, and any other value is
	 * the file's mime type. parseIntent adds entries while the worker thread reads and removes
	 * them.
	 */
	private ConcurrentHashMap<String, String> mScanMap = new ConcurrentHashMap<String, String>();
	/**
	 * Written by the worker thread and read in parseIntent, so volatile makes the change to
	 * SCAN_STATUS_END visible to the next start intent.
	 */
	private volatile int mServiceStatus;
	/**
	 * eachAllMedias skips this directory and everything beneath it.
	 */
	private final String mIgnorePath= new StringBuilder(Environment.getExternalStorageDirectory().toString()).append("/VideoEditorTemp").toString();
	/**
	 * Message what 0 carries a scan status in arg1 and a VideoInfo in obj, and what 1 carries a
	 * directory path; observers are therefore called on the handler's thread, not the worker.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				for (IMediaScannerObserver s : observers) {
					if (s != null) {
						s.update(message.arg1, (VideoInfo)message.obj);
					}
				}
				break;
			case 1:
				for (IMediaScannerObserver s : observers) {
					if (s != null) {
						s.observerScan((String)message.obj);
					}
				}
				break;	
				default:
					break;
			}
		}		
	};
	
	public MediaScannerService() {
		mServiceStatus = SCAN_STATUS_NORMAL;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		dao =  new HistoryDao();
	}

	public static boolean isRunning() {
		// Searches the system's list of running services for this class name, so the result does
		// not depend on having an instance.
		ActivityManager activityManager = (ActivityManager) OPlayerApplication
		.getContext().getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
		.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : serviceList) {
			if (SERVICE_NAME.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			parseIntent(intent);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void parseIntent(Intent intent) {
		Bundle bd = intent.getExtras();
		if (bd != null) {
			if (bd.containsKey(EXTRA_DIRECTORY)) {//文件夹扫描
				// The directory extra is a comma-separated list in which empty pieces are skipped
				// and an already queued path keeps its entry; for example, "a,,b" queues a and b
				// with the value "".
				String[] dirs = bd.getString(EXTRA_DIRECTORY).split(",");
				for (int i = 0; i < dirs.length; i++) {
					String dir = dirs[i];
					if (!"".equals(dir)) {
						Logger.i("onStartCommand:" + dir);
						if (!mScanMap.containsKey(dir)) {
							mScanMap.put(dir, "");
						}
					}
				}
			} else if (bd.containsKey(EXTRA_FILE_PATH)) {//文件扫描
				String path = bd.getString(EXTRA_FILE_PATH);
				Logger.i("onStartCommand:" + path);
				if (!StringUtils.isEmpty(path)) {
					if (!mScanMap.containsKey(path)) {
						mScanMap.put(path, bd.getString(EXTRA_MIME_TYPE));
					}
				}
			}
		}
		// A new thread starts only from the idle or finished state; otherwise the running worker's
		// loop picks up the newly queued keys.
		if(mServiceStatus == SCAN_STATUS_NORMAL || mServiceStatus == SCAN_STATUS_END) {
			mServiceStatus = SCAN_STATUS_START;
			new Thread(this).start();//开线程扫描
		}
	}
	
	@Override
	public void run() {
		scan();
	}

	private void scan() {
		notifyObservers(SCAN_STATUS_START, null);//扫描开始
		// Each pass takes whichever key the iterator yields first, and the one-second sleep
		// follows every entry, so N queued paths take at least N seconds.
		while (mScanMap.keySet().size() > 0) {
			String key = "";
			for (String path : mScanMap.keySet()) {
				key = path;
				break;
			}
			if (mScanMap.containsKey(key)) {
				String mimeType = mScanMap.get(key);
				if("".equals(mimeType))
				{
					scanDirectory(key);
				}else
				{
					scanFile(key, mimeType);
				}
				// Removed only after scanning, so while a path is being scanned, parseIntent
				// treats it as already queued.
				mScanMap.remove(key);//删除
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Logger.e(e);
			}
		}
		// Status is set before the end notification, so a start intent arriving after this point
		// launches a fresh thread.
		mServiceStatus = SCAN_STATUS_END;
		notifyObservers(SCAN_STATUS_END, null);//扫描结束
		OPlayerApplication.ifNeedScan = false;
		
		// The first completed scan switches application_first to false; later scans find it false
		// and skip the write.
		SharedPreferences preferences = this.getSharedPreferences("com.ijoysoft.sp.video", Context.MODE_PRIVATE);
		boolean isFirst = preferences.getBoolean("application_first", true);
		if(isFirst){
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("application_first", false);
			editor.commit();
		}
		stopSelf();
	}
	
	private void scanFile(String path, String mimeType) {
		VideoInfo mediaInfo = new VideoInfo(path, mimeType);
		save(mediaInfo);
	}

	private void scanDirectory(String path) {
		File file = new File(path);
		eachAllMedias(file);
	}
	
	private HistoryDao dao;
	private void eachAllMedias(File file) {
		// Depth-first walk. Visible subdirectories are reported through observerScan before
		// recursing, and a directory whose name starts with a dot is not descended into but falls
		// through to the file checks.
		if (mIgnorePath.equals(file.getAbsolutePath())) {
			Logger.i("@@@@@@@@@@");
		}
		if (file == null || !file.exists()) {
			return;
		}
		if (!file.isDirectory() || mIgnorePath.equals(file.getAbsolutePath()))
			return;
		// listFiles yields null for a directory that cannot be listed, which ends this branch.
		File[] files = file.listFiles();
		if(files != null)
		for(File f : files){
			if(f.isDirectory() && !f.getName().startsWith(".")){
				observerScan(f.getAbsoluteFile().getAbsolutePath());
				eachAllMedias(f);
			} else{
				if(!f.exists()){
					continue;
				}
				if(!f.canRead())
					continue;
				if(!FileUtils.isVideo(f)){
					continue;
				}
				save(new VideoInfo(f));
			}
		}
	}
	/**
	 * Paths already in history are skipped, so rescans never notify about existing videos. For a
	 * new video, it sets title_key from the title's first character, stamps the current time,
	 * extracts a thumbnail, takes the mime type from the path (replacing any type passed in the
	 * intent), inserts the row and posts SCAN_STATUS_RUNNING.
	 */
	private void save(VideoInfo mediaInfo) {
			if(!dao.isExist(mediaInfo.path)){
				// A failure converting the title key is logged, and the video is still saved
				// without a key.
				try{
					if(mediaInfo.title!=null&&mediaInfo.title.length()>0)
					mediaInfo.title_key = PinyinUtils.chineneToSpell(""+mediaInfo.title.charAt(0));
				}catch(Exception e){
					Logger.e(e);
				}
				mediaInfo.last_access_time = System.currentTimeMillis();
				//extract thumb
				MediaUtils.extractThumbnail(mediaInfo);
				mediaInfo.mime_type = FileUtils.getMimeType(mediaInfo.path);
				dao.insert(mediaInfo);
				notifyObservers(SCAN_STATUS_RUNNING, mediaInfo);
			}
	}
	
	private void notifyObservers(int status, VideoInfo mediaInfo) {
		// Queues message what 0 with the status in arg1 and the video as obj.
		mHandler.sendMessage(mHandler.obtainMessage(0, status, 0, mediaInfo));
	 }

	private void observerScan(String path) {
		// Queues message what 1 with the directory path as obj.
		mHandler.obtainMessage(1, path).sendToTarget();
	 }
	 
	public void addObserver(IMediaScannerObserver o) {
		synchronized (this) {
			// An observer already registered is not added again, so each one gets a single call
			// per event.
			if (!observers.contains(o)) {
				this.observers.add(o);	
			}
		}
	 }

	public synchronized void deleteObserver(IMediaScannerObserver o) {
		this.observers.remove(o);
	 }

	public synchronized void deleteObservers() {
		this.observers.clear();
	 }

	@Override
	public IBinder onBind(Intent intent) {
		// The same binder instance is returned for every bind.
		return mBinder;
	}
	
	private final MediaScannerServiceBinder mBinder = new MediaScannerServiceBinder();
}
