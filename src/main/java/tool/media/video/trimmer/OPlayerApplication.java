/*
 * Sets up process-wide state at application start. It keeps the application context for static
 * lookups, and records the external storage root as the scan path only when storage is mounted. It
 * also loads the first-run flag from private shared preferences, defaulting to true, and
 * initializes ImageLoader with its default configuration. getContext returns null until onCreate
 * has run.
 */
package tool.media.video.trimmer;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class OPlayerApplication extends Application {
	private static Context context;
	/** 扫描的文件夹，逗号分隔；没有挂载存储时为null */
	public static String SCAN_PATHS;
	/** 首次扫描开始前为true */
	public static boolean ifNeedScan = true;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		SCAN_PATHS = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory().getAbsolutePath() : null;
		ifNeedScan = getSharedPreferences("com.ijoysoft.sp.video", MODE_PRIVATE).getBoolean("application_first", true);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static Context getContext() {
		return context;
	}
}
