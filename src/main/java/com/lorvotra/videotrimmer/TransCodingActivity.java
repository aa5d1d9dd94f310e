/*
 * Lets the user pick an output resolution and bitrate for one video, named by the "video_path"
 * intent extra, and then builds an mp4 from it in the VideoEditor folder on external storage using
 * ffmpeg command strings. A tap on the transcode button starts TransCodingTask, which may first
 * convert a non-mp4 input into a temporary mp4. It then either re-encodes with the chosen size and
 * bitrate or just renames the file, and posts 1 (success) or 2 (failure) to
 * showPlayVideoDialogHandler on the UI thread. The choices live in static fields of
 * SubVideoActivity2, shared with other screens, and are put back to their defaults when the result
 * dialog closes or the activity is destroyed. Progress shown meanwhile is simulated by a timer and
 * does not track ffmpeg.
 */
package com.lorvotra.videotrimmer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lorvotra.vedio.R;
import com.yixia.camera.UtilityAdapter;
import com.yixia.camera.VCamera;

import java.io.File;

public class TransCodingActivity extends Activity {
	private Button transcoding_btn;

	/**
	 * External storage root, set at the start of each task run; getUnusedUrl builds candidate
	 * paths from it, so it must only be called after the task has set this.
	 */
	String inURL;
	/**
	 * Scratch file for format conversion; the task repoints it into VideoEditorTemp before any
	 * conversion writes to it, and deleteTemp removes it.
	 */
	private String temporaryVideoUrl2 = "/storage/emulated/0/VideoEditor/temporaryVideo2.mp4";
	/**
	 * Never written to in the code shown here; deleteTemp still removes whatever sits at this
	 * path.
	 */
	private String temporaryVideoUrl3 = "/storage/emulated/0/VideoEditor/temporaryVideo3.mp4";
	/**
	 * Output path picked for the current run; the result dialog, the gallery scan, the finish
	 * broadcast and deleteTemp(true) all use it.
	 */
	public String finish_url;
	/**
	 * Cleared at the start of each run and only ever OR-ed to true afterwards by runFFmpeg and
	 * changeFileName, so a single failed step marks the whole run failed.
	 */
	private boolean transcodeFailed;
	private TextView current_format_text;

	/**
	 * Size and quality lists are drop-downs; while either is visible, the transcode button does
	 * nothing.
	 */
	LinearLayout setting_size_item;
	TextView setting_size_btn;
	TextView setting_size_item_original;
	TextView setting_size_item_144p;
	TextView setting_size_item_240p;
	TextView setting_size_item_320p;
	TextView setting_size_item_480p;
	TextView setting_size_item_576p;
	TextView setting_size_text;

	LinearLayout setting_quality_item;
	TextView setting_quality_btn;
	TextView setting_quality_item_none;
	TextView setting_quality_item_l;
	TextView setting_quality_item_m;
	TextView setting_quality_item_h;
	TextView setting_quality_text;

	TextView add_audio_text;
	Button addvideo_choose;

	/**
	 * Loading dialog shown during the task; its progress comes only from progressRunnable.
	 */
	private LoadingDialog2 dialog;
	/**
	 * Action of the broadcast sent once the result dialog is closed, carrying the output path as
	 * the "video_url" extra.
	 */
	public static final String FINISH_BROADCAST = "com.lorvotra.action_finish_broadcast";
	ImageView title_back_img;
	TextView title_back;
	ToggleButton setting_saveold;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_trans_coding);
		
		dialog = new LoadingDialog2(this);
		dialog.setCanceledOnTouchOutside(false);
		// Back key on the loading dialog is consumed and only shows a toast, so the user cannot
		// dismiss it while ffmpeg is running; touches outside are ignored as well.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					showFinishDialog();
					result=true;
				}
				return result;
			}
		});
		
		// VCamera is initialised here, before any task can reach UtilityAdapter.FFmpegRun.
		VCamera.initialize(this);
		// The launching intent must carry "video_path": getFileSuffix builds a File from it, and
		// new File(null) throws NullPointerException.
		final String url = getUrl();
		final String urlSuffix = getFileSuffix(url);

		current_format_text = (TextView) findViewById(R.id.current_format_text);
		// Shows the input's extension, e.g. "clip.avi" becomes "AVI".
		current_format_text.setText(urlSuffix.toUpperCase());

		transcoding_btn = (Button) findViewById(R.id.transcoding_btn);
		transcoding_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Nothing starts while a drop-down is open; the user has to close it first
				// (touching outside or pressing a key does that).
				if (setting_quality_item.getVisibility() != View.VISIBLE
						&& setting_size_item.getVisibility() != View.VISIBLE) {
					TransCodingTask transCodingTask = new TransCodingTask(
							TransCodingActivity.this);
					// The task gets the original input path; the dialog is reset to 0 and the
					// first simulated tick is scheduled for one second later.
					transCodingTask.execute(url);
					dialog.show();
					dialog.setProgress(0);
					dialog.setProgressText("0");
					progressHandler.postDelayed(progressRunnable, 1000);
				}
			}
		});

		title_back_img = (ImageView) findViewById(R.id.title_back_img);
		title_back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		title_back = (TextView) findViewById(R.id.title_back);
		title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		setting_saveold = (ToggleButton) findViewById(R.id.setting_saveold);
		// The toggle mirrors the shared isSaveOld flag in both its checked state and its
		// background, and the listener writes every change back to that flag.
		setting_saveold.setChecked(SubVideoActivity2.isSaveOld);
		setting_saveold.setBackgroundResource(SubVideoActivity2.isSaveOld ? R.drawable.saveold_on
				: R.drawable.saveold_off);
		setting_saveold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0,
					boolean isChecked) {
				SubVideoActivity2.isSaveOld = isChecked;
				setting_saveold.setChecked(SubVideoActivity2.isSaveOld);
				setting_saveold.setBackgroundResource(SubVideoActivity2.isSaveOld ? R.drawable.saveold_on
						: R.drawable.saveold_off);
			}
		});

		setting_size_item = (LinearLayout) findViewById(R.id.setting_size_item);
		setting_size_btn = (TextView) findViewById(R.id.setting_size_btn);
		// Opening one drop-down closes the other, so at most one is visible at a time.
		setting_size_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (setting_size_item.getVisibility() == View.VISIBLE) {
					setting_size_item.setVisibility(View.GONE);
				} else {
					if (setting_quality_item.getVisibility() == View.VISIBLE) {
						setting_quality_item.setVisibility(View.GONE);
					}
					setting_size_item.setVisibility(View.VISIBLE);
				}
			}
		});

		setting_quality_item = (LinearLayout) findViewById(R.id.setting_quality_item);
		setting_quality_btn = (TextView) findViewById(R.id.setting_quality_btn);
		setting_quality_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (setting_quality_item.getVisibility() == View.VISIBLE) {
					setting_quality_item.setVisibility(View.GONE);
				} else {
					if (setting_size_item.getVisibility() == View.VISIBLE) {
						setting_size_item.setVisibility(View.GONE);
					}
					setting_quality_item.setVisibility(View.VISIBLE);
				}
			}
		});

		setting_size_item_original = (TextView) findViewById(R.id.setting_size_item_original);
		setting_size_item_144p = (TextView) findViewById(R.id.setting_size_item_144p);
		setting_size_item_240p = (TextView) findViewById(R.id.setting_size_item_240p);
		setting_size_item_320p = (TextView) findViewById(R.id.setting_size_item_320p);
		setting_size_item_480p = (TextView) findViewById(R.id.setting_size_item_480p);
		setting_size_item_576p = (TextView) findViewById(R.id.setting_size_item_576p);
		setting_size_text = (TextView) findViewById(R.id.setting_size_text);

		// Size is reset to its default every time this screen is created. The task compares
		// video_size against these same string resources, so the displayed labels double as the
		// setting values.
		SubVideoActivity2.video_size = getResources().getString(
				R.string.The_default_size_only_video);
		setting_size_text.setText(SubVideoActivity2.video_size);
		setting_size_item_original.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SubVideoActivity2.video_size = getResources().getString(
						R.string.The_default_size_only_video);
				setting_size_text.setText(SubVideoActivity2.video_size);
				setting_size_item.setVisibility(View.GONE);
			}
		});

		setting_size_item_144p.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SubVideoActivity2.video_size = getResources().getString(
						R.string.video_size_144);
				setting_size_text.setText(SubVideoActivity2.video_size);
				setting_size_item.setVisibility(View.GONE);
			}
		});

		setting_size_item_240p.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SubVideoActivity2.video_size = getResources().getString(
						R.string.video_size_240);
				setting_size_text.setText(SubVideoActivity2.video_size);
				setting_size_item.setVisibility(View.GONE);
			}
		});

		setting_size_item_320p.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SubVideoActivity2.video_size = getResources().getString(
						R.string.video_size_320);
				setting_size_text.setText(SubVideoActivity2.video_size);
				setting_size_item.setVisibility(View.GONE);
			}
		});

		setting_size_item_480p.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SubVideoActivity2.video_size = getResources().getString(
						R.string.video_size_480);
				setting_size_text.setText(SubVideoActivity2.video_size);
				setting_size_item.setVisibility(View.GONE);
			}
		});

		setting_size_item_576p.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SubVideoActivity2.video_size = getResources().getString(
						R.string.video_size_576);
				setting_size_text.setText(SubVideoActivity2.video_size);
				setting_size_item.setVisibility(View.GONE);
			}
		});

		setting_quality_item_l = (TextView) findViewById(R.id.setting_quality_item_l);
		setting_quality_item_m = (TextView) findViewById(R.id.setting_quality_item_m);
		setting_quality_item_h = (TextView) findViewById(R.id.setting_quality_item_h);
		setting_quality_item_none = (TextView) findViewById(R.id.setting_quality_item_none);
		// Quality is reset to its default the same way; the task maps the Low, Medium and High
		// labels to bitrates.
		SubVideoActivity2.video_quality = getResources().getString(
				R.string.The_default_quality_only_video);
		setting_quality_text = (TextView) findViewById(R.id.setting_quality_text);

		setting_quality_text.setText(SubVideoActivity2.video_quality);
		setting_quality_item_none.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SubVideoActivity2.video_quality = getResources().getString(
						R.string.The_default_quality_only_video);
				setting_quality_text.setText(SubVideoActivity2.video_quality);
				setting_quality_item.setVisibility(View.GONE);
			}
		});

		setting_quality_item_l.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SubVideoActivity2.video_quality = getString(R.string.Low);
				setting_quality_text.setText(SubVideoActivity2.video_quality);
				setting_quality_item.setVisibility(View.GONE);
			}
		});

		setting_quality_item_m.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SubVideoActivity2.video_quality = getString(R.string.Medium);
				setting_quality_text.setText(SubVideoActivity2.video_quality);
				setting_quality_item.setVisibility(View.GONE);
			}
		});

		setting_quality_item_h.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SubVideoActivity2.video_quality = getString(R.string.High);
				setting_quality_text.setText(SubVideoActivity2.video_quality);
				setting_quality_item.setVisibility(View.GONE);
			}
		});

		add_audio_text = (TextView) findViewById(R.id.add_audio_text);
		// The audio label starts from the shared audioUrl. When it equals the default-path string,
		// the button reads "choose"; otherwise it reads "delete".
		add_audio_text.setText(SubVideoActivity2.audioUrl);
		String isHaveUrl = (String) add_audio_text.getText();
		addvideo_choose = (Button) findViewById(R.id.addvideo_choose);
		if (isHaveUrl.equals(getResources().getString(
				R.string.The_default_path_only_video))) {
			addvideo_choose.setText(R.string.choose);
		} else {
			addvideo_choose.setText(R.string.delete);
		}
		addvideo_choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Choose opens a chooser for any audio content and handles the pick in
				// onActivityResult; delete puts the shared audioUrl and the label back to the
				// default-path string.
				String audioText = (String) add_audio_text.getText();
				if (audioText.equals(getResources().getString(
						R.string.The_default_path_only_video))) {
					Intent intent_two = new Intent();    
					intent_two.setAction(Intent.ACTION_VIEW);   
					intent_two.setType("audio/*");   
					intent_two.setAction(Intent.ACTION_GET_CONTENT);
					Intent wrapperIntent = Intent.createChooser(intent_two, null);   
					startActivityForResult(wrapperIntent, 0); 
				} else {
					SubVideoActivity2.audioUrl = getResources().getString(
							R.string.The_default_path_only_video);
					add_audio_text
							.setText(getResources().getString(
									R.string.The_default_path_only_video));
					addvideo_choose.setText(R.string.choose);
				}
			}
		});
		
		// Tapping the current-value labels toggles the same drop-downs as the buttons, with the
		// same one-open-at-a-time rule.
		setting_size_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (setting_size_item.getVisibility() == View.VISIBLE) {
					setting_size_item.setVisibility(View.GONE);
				} else {
					if (setting_quality_item.getVisibility() == View.VISIBLE) {
						setting_quality_item.setVisibility(View.GONE);
					}
					setting_size_item.setVisibility(View.VISIBLE);
				}
			}
		});
		
		setting_quality_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (setting_quality_item.getVisibility() == View.VISIBLE) {
					setting_quality_item.setVisibility(View.GONE);
				} else {
					if (setting_size_item.getVisibility() == View.VISIBLE) {
						setting_size_item.setVisibility(View.GONE);
					}
					setting_quality_item.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);  
		if (resultCode == Activity.RESULT_OK) { 
			Uri uri = data.getData(); 
			ContentResolver cr = getContentResolver();   
			Cursor cursor = cr.query(uri, null, null, null, null);   
			if ( cursor != null ) {      
				int column = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
				if (cursor.moveToFirst() && column >= 0) {
					String audioPath = cursor.getString(column);//取得音频文件的路径   
					SubVideoActivity2.audioUrl = audioPath;
					add_audio_text.setText(SubVideoActivity2.audioUrl); 
					addvideo_choose.setText(R.string.delete); 
				}
				cursor.close();
			}
			Log.i("tc-uri", ""+ requestCode);
		    Log.i("tc-uri", ""+ resultCode);  
		    Log.i("tc-uri", ""+ data);   
		    Log.i("tc-uri", ""+ uri);  
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// When a drop-down is open, any key just closes it and returns false without reaching
		// super; only a non-repeated Back with both lists closed finishes the activity.
		if (setting_size_item.getVisibility() == View.VISIBLE) {
			setting_size_item.setVisibility(View.GONE);
		} else if (setting_quality_item.getVisibility() == View.VISIBLE) {
			setting_quality_item.setVisibility(View.GONE);

		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * Inner task, so it reads and writes the activity's fields (inURL, finish_url,
	 * transcodeFailed) and reaches its helpers directly. Its work and its reporting both happen in
	 * doInBackground, which sends a message instead of using onPostExecute.
	 */
	class TransCodingTask extends AsyncTask<String, Integer, Integer> {
		private Context context;

		public TransCodingTask(Context context) {
			this.context = context;
		}

		@Override
		protected Integer doInBackground(String... urls) {

			inURL = Environment.getExternalStorageDirectory().toString();
			transcodeFailed = false;
			// mkdirs creates both folders if they are missing; any failure there is ignored.
			createFile(inURL + "/VideoEditor");
			createFile(inURL + "/VideoEditorTemp");

			temporaryVideoUrl2 = inURL + "/VideoEditorTemp/temporaryVideo2.mp4";

			final String urlSuffix = getFileSuffix(urls[0]);
			// Output name example: input "/x/clip.avi" gives ".../VideoEditor/clip_MP4.mp4", which
			// getUnusedUrl then shifts to "clip_MP4(1).mp4" and onward if that path is taken.
			String thisUrl = inURL + "/VideoEditor/" + getFileName(urls[0])
					+ "_MP4" + ".mp4";
			thisUrl = getUnusedUrl(thisUrl);
			finish_url = thisUrl;
			// The input is wrapped in double quotes so a path with spaces stays one argument
			// inside the command string. After a conversion, myUrl becomes the unquoted temporary
			// path instead.
			String myUrl  = "\"" + urls[0] + "\"";
			// Only non-mp4 inputs are converted first: flv takes the plain re-encode, wmv the
			// resample variant, and every other suffix the stream-copy remux. Each returns the
			// temporary path even if ffmpeg failed.
			if (!urlSuffix.equals("mp4")) {
				if (urlSuffix.equals("flv")) {
					myUrl = aviFormatConversion(myUrl);
				} else if (urlSuffix.equals("wmv")) {
					myUrl = wmvFormatConversion(myUrl);
				} else {
					myUrl = FormatConversion(myUrl);
				}
			}

			if (SubVideoActivity2.video_size.equals(getResources().getString(
					R.string.The_default_size_only_video))) {
				// 判断码率
				String bitrate = null;
				if (SubVideoActivity2.video_quality.equals(getResources()
						.getString(R.string.High))) {
					bitrate = "2000k";
				} else if (SubVideoActivity2.video_quality.equals(getResources()
						.getString(R.string.Medium))) {
					bitrate = "1000k";
				} else if (SubVideoActivity2.video_quality.equals(getResources()
						.getString(R.string.Low))) {
					bitrate = "500k";
				}

				// Default size with default quality runs no ffmpeg step: the input, or the
				// converted temp file, is moved to the output path with renameTo, after the quotes
				// are stripped. For an mp4 input this moves the source file itself.
				if (SubVideoActivity2.video_quality.equals(getResources()
						.getString(R.string.The_default_quality_only_video))) {
					changeFileName(myUrl.replace("\"", ""), thisUrl);
				} else {
					SetVideoBit(myUrl, thisUrl, bitrate);
				}
			} else {
				// 判断分辨率
				String size = null;
				// Exactly one of these labels can match; the resulting string goes to ffmpeg's -s
				// option unchanged.
				if (SubVideoActivity2.video_size.equals(getResources()
						.getString(R.string.video_size_144))) {
					size = "254*144";
				}
				if (SubVideoActivity2.video_size.equals(getResources()
						.getString(R.string.video_size_240))) {
					size = "428*240";
				}
				if (SubVideoActivity2.video_size.equals(getResources()
						.getString(R.string.video_size_320))) {
					size = "570*320";
				}
				if (SubVideoActivity2.video_size.equals(getResources()
						.getString(R.string.video_size_480))) {
					size = "854*480";
				}
				if (SubVideoActivity2.video_size.equals(getResources()
						.getString(R.string.video_size_576))) {
					size = "1024*576";
				}
				// Default quality with a custom size changes only the resolution; any other
				// quality also sets the bitrate, using the same 2000k/1000k/500k mapping as above.
				if (SubVideoActivity2.video_quality.equals(getResources()
						.getString(R.string.The_default_quality_only_video))) {
					SetVideoSize(myUrl, thisUrl, size);
				} else {// size和码率变一起
					String bitrate = null;
					if (SubVideoActivity2.video_quality.equals(getResources()
							.getString(R.string.High))) {
						bitrate = "2000k";
					} else if (SubVideoActivity2.video_quality
							.equals(getResources().getString(R.string.Medium))) {
						bitrate = "1000k";
					} else if (SubVideoActivity2.video_quality
							.equals(getResources().getString(R.string.Low))) {
						bitrate = "500k";
					}

					SetVideoSizeAndBit(myUrl, thisUrl, size, bitrate);
				}
			}
			Message msg = new Message();
			// 2 if any step failed, otherwise 1; the handler routes the message to
			// showPlayVideoDialog on the UI thread.
			msg.what = transcodeFailed ? 2 : 1;
			showPlayVideoDialogHandler.sendMessage(msg);
			return null;
		}

	}

	public String getUrl() {
		return getIntent().getStringExtra("video_path");
	}

	// 获取文件后缀名
	public String getFileSuffix(String url) {
		File file = new File(url);
		String name = file.getName();
		return name.substring(name.lastIndexOf(".") + 1);
	}

	/**
	 * Text before the first dot, e.g. "a.b.flv" gives "a", so names with several dots lose
	 * everything after the first one.
	 */
	public String getFileName(String url) {
		File file = new File(url);
		String name = file.getName();
		return name.split("\\.")[0];
	}

	// 运行ffmpeg，非0退出码记为转码失败
	private int runFFmpeg(String cmd) {
		// The |= keeps an earlier failure recorded even when later commands succeed.
		int result = UtilityAdapter.FFmpegRun("", cmd);
		transcodeFailed |= result != 0;
		return result;
	}

	// 转换格式到mp4
	public String FormatConversion(String url) {
		// "-vcodec copy" puts the existing video stream into an mp4 container without re-encoding
		// it; the -y flag overwrites an old temporary file.
		String cmd = "ffmpeg -y -i " + url + " -f mp4 -vcodec copy "
				+ temporaryVideoUrl2;
		int result = runFFmpeg(cmd);
		Log.i("tc-avi", "" + result);
		return temporaryVideoUrl2;
	}

	public String aviFormatConversion(String url) {
		// Used for flv input: no codec options are given, so ffmpeg re-encodes into mp4 with its
		// defaults.
		String cmd = "ffmpeg -y -i " + url  + " -f mp4 " + temporaryVideoUrl2;
		Log.i("tc-avi", "" + cmd);
		int result = runFFmpeg(cmd);
		Log.i("tc-avi", "" + result);
		return temporaryVideoUrl2;
	}

	public String avvFormatConversion(String url) {
		// Same command as aviFormatConversion, writing to the same temporary file.
		String cmd = "ffmpeg -y -i " + url + " -f mp4 " + temporaryVideoUrl2;
		Log.i("tc-avi", "" + cmd);
		int result = runFFmpeg(cmd);
		Log.i("tc-avi", "" + result);
		return temporaryVideoUrl2;
	}

	public String wmvFormatConversion(String url) {
		// Used for wmv input: "-ar 11025" sets the audio sample rate, and the output format
		// follows from the .mp4 extension of the temporary path.
		String cmd = "ffmpeg -y -i " + url + " -ar 11025 " + temporaryVideoUrl2;
		Log.i("tc-avi", "" + cmd);
		int result = runFFmpeg(cmd);
		Log.i("tc-avi", "" + result);
		return temporaryVideoUrl2;
	}

	public void SetVideoBit(String inUrl, String outUrl, String bitrate) {
		// For example High gives " -b 2000k". Audio is copied, and only the output path is quoted
		// here, because inUrl arrives already quoted or is the temporary path.
		String myBitrate = " -b " + bitrate;
		String cmd = "ffmpeg -y -i " + inUrl + myBitrate + " -acodec copy \""
				+ outUrl + "\"";
		int result = runFFmpeg(cmd);
		Log.i("TMD", "" + result);
	}

	public void SetVideoSize(String inUrl, String outUrl, String size) {
		// size is the resolution string chosen in the task, e.g. "854*480", passed to -s as-is.
		String mySize = " -s " + size;
		String cmd = "ffmpeg -y -i " + inUrl + " " + mySize + " -acodec copy \""
				+ outUrl + "\"";
		int result = runFFmpeg(cmd);
		Log.i("TMD", "" + result);
	}

	public void SetVideoSizeAndBit(String inUrl, String outUrl, String size,
			String bitrate) {
		// Combines the -s and -b options of the two methods above into one pass; audio is still
		// copied.
		String mySize = " -s " + size;
		String myBitrate = " -b " + bitrate;
		String cmd = "ffmpeg -y -i " + inUrl + " " + mySize + " " + myBitrate
				+ " -acodec copy \"" + outUrl + "\"";
		int result = runFFmpeg(cmd);
		Log.i("TMD", "" + result);
	}

	public void createFile(String url) {
		File destDir = new File(url);
		if (!destDir.exists()) {
			try {
				destDir.mkdirs();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Built during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and the background task can trigger dialogs through it. 1 means success and 2 means
	 * failure.
	 */
	Handler showPlayVideoDialogHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showPlayVideoDialog(1);
				break;
			case 2:
				showPlayVideoDialog(2);
				break;
			case 3:
				showPlayVideoDialog(3);
				break;
			default:
				break;
			}
		}
	};

	Handler progressHandler = new Handler();
	// 模拟进度：80以前每3秒加1，之后每5秒加1，最多到99
	Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {
			// Worked timing: ticks start at 1 s and come every 3 s up to 81 (about 241 s), then
			// every 5 s up to 99 (about 331 s). The tick that reaches 99 queues one more run,
			// which finds 99 and stops rescheduling.
			if (dialog.getProgress() <= 80) {
				dialog.setProgress(dialog.getProgress() + 1);
				dialog.setProgressText(dialog.getProgress() + "");
				progressHandler.postDelayed(progressRunnable, 3 * 1000);
			} else if (dialog.getProgress() > 80 && dialog.getProgress() <= 98) {
				dialog.setProgress(dialog.getProgress() + 1);
				dialog.setProgressText(dialog.getProgress() + "");
				progressHandler.postDelayed(progressRunnable, 5 * 1000);
			}
		}

	};

	/**
	 * 1 shows a completion dialog; 2 stops the fake progress, deletes the temporary files and the
	 * partial output, closes the loading dialog and shows a failure toast.
	 */
	public void showPlayVideoDialog(int progress) {
		if (progress == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.the_operation_to_complete);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setPositiveButton(R.string.play,
					new DialogInterface.OnClickListener() {
						// Play opens VideoPlay on the output. It then does the same cleanup as the
						// other two exits: scan the file into the gallery, restore the shared
						// SubVideoActivity2 defaults, broadcast the output path and finish.
						public void onClick(DialogInterface dialog, int which) {
							Intent play = new Intent(TransCodingActivity.this,
									VideoPlay.class);
							play.putExtra("video_path", finish_url);
							startActivity(play);
							updateGallery(finish_url);
							SubVideoActivity2.isSaveOld = true;
							SubVideoActivity2.isChange = false;
							SubVideoActivity2.audioUrl = getResources()
									.getString(
											R.string.The_default_path_only_video);
							SubVideoActivity2.video_size = getResources()
									.getString(
											R.string.The_default_size_only_video);
							SubVideoActivity2.video_quality = getResources()
									.getString(
											R.string.The_default_quality_only_video);
							SubVideoActivity2.savaAudioUrl = getResources()
									.getString(
											R.string.The_default_path_only_video);
							sendFinishBroadcast(finish_url);
							finish();
						}
					});
			builder.setNegativeButton(R.string.exit,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							updateGallery(finish_url);
							SubVideoActivity2.isSaveOld = true;
							SubVideoActivity2.isChange = false;
							SubVideoActivity2.audioUrl = getResources()
									.getString(
											R.string.The_default_path_only_video);
							SubVideoActivity2.video_size = getResources()
									.getString(
											R.string.The_default_size_only_video);
							SubVideoActivity2.video_quality = getResources()
									.getString(
											R.string.The_default_quality_only_video);
							SubVideoActivity2.savaAudioUrl = getResources()
									.getString(
											R.string.The_default_path_only_video);
							sendFinishBroadcast(finish_url);
							finish();
						}
					});

			// This local dialog hides the loading-dialog field, so on success the loading dialog
			// and its ticking stay up until onDestroy removes them.
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Only a Back key-down closes the dialog this way; the method returns false
					// even after finishing the activity.
					if (keyCode != KeyEvent.KEYCODE_BACK
							|| event.getAction() != KeyEvent.ACTION_DOWN) {
						return false;
					}
					updateGallery(finish_url);
					SubVideoActivity2.isSaveOld = true;
					SubVideoActivity2.isChange = false;
					SubVideoActivity2.audioUrl = getResources().getString(
							R.string.The_default_path_only_video);
					SubVideoActivity2.video_size = getResources().getString(
							R.string.The_default_size_only_video);
					SubVideoActivity2.video_quality = getResources()
							.getString(R.string.The_default_quality_only_video);
					SubVideoActivity2.savaAudioUrl = getResources().getString(
							R.string.The_default_path_only_video);
					sendFinishBroadcast(finish_url);
					finish();
					return false;
				}
			});

			// Skips showing the dialog when the activity is already finishing.
			if (!isFinishing()) {
				dialog.show();
			}
		} else if (progress == 2) {
			progressHandler.removeCallbacks(progressRunnable);
			deleteTemp(true);
			dialog.dismiss();
			Toast.makeText(this, R.string.transcoding_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 更新android多媒体资源
	 */
	private void updateGallery(String filename) {
		// Asks the media scanner to index the output file so media apps can find it; the callback
		// only logs the result.
		MediaScannerConnection.scanFile(this, new String[] { filename }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						Log.i("ExternalStorage", "Scanned " + path + ":");
						Log.i("ExternalStorage", "-> uri=" + uri);
					}
				});
	}

	public void sendFinishBroadcast(String url) {
		// Reads the finish_url field and sends nothing while it is still null, that is, before any
		// task has run.
		if (finish_url != null) {
			Intent intent = new Intent();
			intent.setAction(FINISH_BROADCAST);
			intent.putExtra("video_url", finish_url);
			sendBroadcast(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared settings so other screens start from the defaults, stops the progress
		// ticks and dismisses the loading dialog, which the success path leaves open.
		SubVideoActivity2.isSaveOld = true;
		SubVideoActivity2.isChange = false;
		SubVideoActivity2.audioUrl = getResources().getString(
				R.string.The_default_path_only_video);
		SubVideoActivity2.video_size = getResources().getString(
				R.string.The_default_size_only_video);
		SubVideoActivity2.video_quality = getResources().getString(
				R.string.The_default_quality_only_video);
		SubVideoActivity2.savaAudioUrl = getResources().getString(
				R.string.The_default_path_only_video);
		progressHandler.removeCallbacks(progressRunnable);
		dialog.dismiss();
	}

	public void changeFileName(String srcName, String desName) {
		File file = new File(srcName);
		if (file != null) {
			File newFile = new File(desName);
			// renameTo returns false when the move fails (for example across storage volumes), and
			// that counts as a failed run.
			transcodeFailed |= !file.renameTo(newFile);
		}
	}

	// 文件已存在时在文件名后加序号
	public String getUnusedUrl(String thisUrl) {
		// Probes "name(1).mp4", "name(2).mp4" and so on, always built from the original base name,
		// until a path that does not exist turns up. For example, if clip_MP4.mp4 and
		// clip_MP4(1).mp4 both exist, the result is clip_MP4(2).mp4.
		String unusedUrl = thisUrl;
		int i = 1;
		File f = new File(unusedUrl);
		while (f.exists()) {
			unusedUrl = inURL + "/VideoEditor/" + getFileName(thisUrl) + "(" + i
					+ ")" + ".mp4";
			f = new File(unusedUrl);
			i++;
		}

		return unusedUrl;
	}

	public void showFinishDialog() {
		// Shows a toast saying output is still in progress, by way of ToastHandler; no dialog is
		// opened.
		ToastHandler.sendEmptyMessage(0);
	}

	Handler ToastHandler = new Handler() {

		public void handleMessage(Message msg) {
			Toast.makeText(TransCodingActivity.this,
					R.string.output_processing_text, Toast.LENGTH_SHORT).show();
		}
	};

	public void deleteTemp(boolean isDelOut) {
		// File.delete just returns false for a missing file, so calling this when no conversion
		// ran is harmless; passing true also removes the output file.
		new File(temporaryVideoUrl2).delete();
		new File(temporaryVideoUrl3).delete();
		if (isDelOut) {
			new File(finish_url).delete();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that no child view consumes closes both drop-downs.
		setting_size_item.setVisibility(View.GONE);
		setting_quality_item.setVisibility(View.GONE);
		return super.onTouchEvent(event);
	}
}
