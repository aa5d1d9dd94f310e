/*
 * Settings screen that reads and writes static fields on SubVideoActivity2: the keep-original
 * flag, the output size and quality labels, and the chosen audio path. Two drop-down panels, for
 * size and for quality, are toggled by their button or by their value text. Opening one panel
 * closes the other, and picking an item stores its label and hides the panel. Audio is chosen
 * through a system chooser, and onActivityResult turns the returned content or file URI into a
 * path. Each back route copies the audio choice into isChange and savaAudioUrl before finish,
 * which also sets isSettingBack.
 */
package com.lorvotra.videotrimmer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lorvotra.vedio.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The views are looked up in onCreate, and the other callbacks and onKeyDown and onTouchEvent use
 * them afterwards.
 */
public class SettingActivity extends Activity{
	TextView setting_quality_item_none,setting_quality_item_l,setting_quality_item_m,setting_quality_item_h;
	LinearLayout setting_quality_item;
	TextView setting_quality_text,setting_quality_btn;
	TextView setting_size_item_original,setting_size_item_144p,setting_size_item_240p,setting_size_item_320p,setting_size_item_480p,setting_size_item_576p;
	LinearLayout setting_size_item;
	TextView setting_size_text,setting_size_btn;
	Button addvideo_choose;
	TextView add_audio_text,title_back;
	ToggleButton setting_saveold;
	ImageView title_back_img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		title_back_img=(ImageView) findViewById(R.id.title_back_img);
		title_back_img.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The default-path string stands for "no audio chosen", so isChange becomes true
				// and savaAudioUrl is copied only when a real audio path is set.
				if (SubVideoActivity2.audioUrl.equals(getResources().getString(R.string.The_default_path_only_video))) {
					SubVideoActivity2.isChange=false;
				}else {
					SubVideoActivity2.isChange=true;
					SubVideoActivity2.savaAudioUrl=SubVideoActivity2.audioUrl;
				}
				finish();
			}});
		title_back=(TextView) findViewById(R.id.title_back);
		title_back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Same exit handling as the back image, so both back controls leave the shared
				// fields in the same state.
				if (SubVideoActivity2.audioUrl.equals(getResources().getString(R.string.The_default_path_only_video))) {
					SubVideoActivity2.isChange=false;
				}else {
					SubVideoActivity2.isChange=true;
					SubVideoActivity2.savaAudioUrl=SubVideoActivity2.audioUrl;
				}
				finish();
			}
			
		});
		setting_saveold=(ToggleButton) findViewById(R.id.setting_saveold);
		// The toggle starts from the shared flag, and the background drawable is chosen to match
		// it, because the checked state alone does not change the image.
		setting_saveold.setChecked(SubVideoActivity2.isSaveOld);
		setting_saveold.setBackgroundResource(SubVideoActivity2.isSaveOld?R.drawable.saveold_on:R.drawable.saveold_off);
		setting_saveold.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SubVideoActivity2.isSaveOld=isChecked;
				// Setting the checked state to the value it already has does not fire this
				// listener again, so there is no loop; the point of this step is the background
				// swap that follows.
				setting_saveold.setChecked(SubVideoActivity2.isSaveOld);
				setting_saveold.setBackgroundResource(SubVideoActivity2.isSaveOld?R.drawable.saveold_on:R.drawable.saveold_off);
			}
			
		});
		setting_size_item=(LinearLayout) findViewById(R.id.setting_size_item);
		setting_size_btn=(TextView) findViewById(R.id.setting_size_btn);
		setting_size_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// At most one panel is open: showing the size list first hides the quality list,
				// and a second click on an open list closes it.
				if (setting_size_item.getVisibility()==View.VISIBLE) {
					setting_size_item.setVisibility(View.GONE);
				}else {
					if (setting_quality_item.getVisibility()==View.VISIBLE) {
						setting_quality_item.setVisibility(View.GONE);
					}
					setting_size_item.setVisibility(View.VISIBLE);
				}
			}
			
		});
		setting_quality_item=(LinearLayout) findViewById(R.id.setting_quality_item);
		setting_quality_btn=(TextView) findViewById(R.id.setting_quality_btn);
		setting_quality_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (setting_quality_item.getVisibility()==View.VISIBLE) {
					setting_quality_item.setVisibility(View.GONE);
				}else {
					if (setting_size_item.getVisibility()==View.VISIBLE) {
						setting_size_item.setVisibility(View.GONE);
					}
					setting_quality_item.setVisibility(View.VISIBLE);
				}
			}
			
		});
		setting_size_item_original=(TextView) findViewById(R.id.setting_size_item_original);
		setting_size_item_144p=(TextView) findViewById(R.id.setting_size_item_144p);
		setting_size_item_240p=(TextView) findViewById(R.id.setting_size_item_240p);
		setting_size_item_320p=(TextView) findViewById(R.id.setting_size_item_320p);
		setting_size_item_480p=(TextView) findViewById(R.id.setting_size_item_480p);
		setting_size_item_576p=(TextView) findViewById(R.id.setting_size_item_576p);
		setting_size_text=(TextView) findViewById(R.id.setting_size_text);
		// The label shows whatever size string is already stored, so reopening the screen keeps
		// the earlier choice.
		setting_size_text.setText(SubVideoActivity2.video_size);
		setting_size_item_original.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The value stored is the resource string itself, the same text that is shown in
				// setting_size_text.
				SubVideoActivity2.video_size=getResources().getString(R.string.The_default_size_only_video);
				setting_size_text.setText(SubVideoActivity2.video_size);
				setting_size_item.setVisibility(View.GONE);
			}
			
		});
		setting_size_item_144p.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				SubVideoActivity2.video_size=getResources().getString(R.string.video_size_144);
				setting_size_text.setText(SubVideoActivity2.video_size);
				setting_size_item.setVisibility(View.GONE);
			}
			
		});
		setting_size_item_240p.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				SubVideoActivity2.video_size=getResources().getString(R.string.video_size_240);
				setting_size_text.setText(SubVideoActivity2.video_size);
				setting_size_item.setVisibility(View.GONE);
			}
			
		});
		setting_size_item_320p.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				SubVideoActivity2.video_size=getResources().getString(R.string.video_size_320);
				setting_size_text.setText(SubVideoActivity2.video_size);
				setting_size_item.setVisibility(View.GONE);
			}
			
		});
		setting_size_item_480p.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				SubVideoActivity2.video_size=getResources().getString(R.string.video_size_480);
				setting_size_text.setText(SubVideoActivity2.video_size);
				setting_size_item.setVisibility(View.GONE);
			}
			
		});
		setting_size_item_576p.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				SubVideoActivity2.video_size=getResources().getString(R.string.video_size_576);
				setting_size_text.setText(SubVideoActivity2.video_size);
				setting_size_item.setVisibility(View.GONE);
			}
			
		});
		setting_quality_item_l=(TextView) findViewById(R.id.setting_quality_item_l);
		setting_quality_item_m=(TextView) findViewById(R.id.setting_quality_item_m);
		setting_quality_item_h=(TextView) findViewById(R.id.setting_quality_item_h);
		setting_quality_item_none=(TextView) findViewById(R.id.setting_quality_item_none);
		setting_quality_text=(TextView) findViewById(R.id.setting_quality_text);
		// As with size, the quality label starts from the stored value.
		setting_quality_text.setText(SubVideoActivity2.video_quality);
		setting_quality_item_none.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				SubVideoActivity2.video_quality=getResources().getString(R.string.The_default_quality_only_video);
				setting_quality_text.setText(SubVideoActivity2.video_quality);
				setting_quality_item.setVisibility(View.GONE);
			}
			
		});
		setting_quality_item_l.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				SubVideoActivity2.video_quality=getResources().getString(R.string.Low);
				setting_quality_text.setText(SubVideoActivity2.video_quality);
				setting_quality_item.setVisibility(View.GONE);
			}
			
		});
		setting_quality_item_m.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				SubVideoActivity2.video_quality=getResources().getString(R.string.Medium);
				setting_quality_text.setText(SubVideoActivity2.video_quality);
				setting_quality_item.setVisibility(View.GONE);
			}
			
		});
		setting_quality_item_h.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				SubVideoActivity2.video_quality=getResources().getString(R.string.High);
				setting_quality_text.setText(SubVideoActivity2.video_quality);
				setting_quality_item.setVisibility(View.GONE);
			}
			
		});
		add_audio_text=(TextView) findViewById(R.id.add_audio_text);
		// The path is split on "/" and the last segment has its extension stripped, e.g.
		// "/sdcard/music/song.mp3" gives "song".
		String fileUrl[]=SubVideoActivity2.audioUrl.split("/");
	 	 add_audio_text.setText(getFileName(fileUrl[fileUrl.length-1]));
		// The button shows "choose" only when the displayed name equals the default-path string;
		// any other name means an audio file is set and offers "delete".
		final String isHaveUrl=(String) add_audio_text.getText();
		addvideo_choose=(Button) findViewById(R.id.addvideo_choose);
		if (isHaveUrl.equals(getResources().getString(R.string.The_default_path_only_video))) {
			addvideo_choose.setText(R.string.choose);
		}else {
			addvideo_choose.setText(R.string.delete);
		}
		addvideo_choose.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The text is read again at click time because picks and deletes change it after
				// onCreate.
				String isHaveUrl=(String) add_audio_text.getText();
				if (isHaveUrl.equals(getResources().getString(R.string.The_default_path_only_video))) {
							Intent intent=new Intent();
					         intent.setAction(Intent.ACTION_VIEW);
					         intent.setType("audio/*");
					        // The second setAction replaces ACTION_VIEW, so the intent sent is a
					        // GET_CONTENT request for any audio type.
					        intent.setAction(Intent.ACTION_GET_CONTENT);
					        Intent wrapperIntent=Intent.createChooser(intent, null);
					         // onActivityResult does not check the request code, so 0 is the only
					         // value that matters here.
					         startActivityForResult(wrapperIntent, 0);
				}else {
					// Deleting puts the default-path string back into audioUrl, so the back
					// handlers then clear isChange.
					SubVideoActivity2.audioUrl=getResources().getString(R.string.The_default_path_only_video);
					add_audio_text.setText(getResources().getString(R.string.The_default_path_only_video));
					addvideo_choose.setText(R.string.choose);
				}
			}
			
		});
		// Tapping the current value toggles the panel the same way the size button does.
		setting_size_text.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (setting_size_item.getVisibility()==View.VISIBLE) {
					setting_size_item.setVisibility(View.GONE);
				}else {
					if (setting_quality_item.getVisibility()==View.VISIBLE) {
						setting_quality_item.setVisibility(View.GONE);
					}
					setting_size_item.setVisibility(View.VISIBLE);
				}
			}
			
		});
		// Same toggle as the quality button, again closing the size list first.
		setting_quality_text.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (setting_quality_item.getVisibility()==View.VISIBLE) {
					setting_quality_item.setVisibility(View.GONE);
				}else {
					if (setting_size_item.getVisibility()==View.VISIBLE) {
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
		 // A cancelled or failed pick leaves the stored path and labels unchanged.
		 if(resultCode == RESULT_OK){
		        Uri uri =  data.getData();
		        // A URI starting with "content" is resolved through the content resolver; any
		        // other scheme is treated as a file URI.
		        if (uri.toString().substring(0, 7).equals("content")) {
		        	ContentResolver cr = this.getContentResolver();
					// A null projection returns every column, which is why the DATA column index
					// is looked up by name.
					Cursor cursor = cr.query(uri,null, null, null, null);   
					if(cursor != null ){
						// The first row's _data column is the file path; an empty result or a
						// provider without that column gives no path, and the pick is refused.
						int column=cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
						String url=cursor.moveToFirst()&&column>=0?cursor.getString(column):null;
						// The cursor is closed before the early return, so a rejected pick does
						// not leak it.
						if (url==null||!MediaFile.isAudioFileType(url)) {
							cursor.close();
							Toast.makeText(this, R.string.non_effective_audio_file_please_select_again, Toast.LENGTH_SHORT).show();
							return;
						}
						// Only a path that passed the audio check reaches the shared field.
						SubVideoActivity2.audioUrl=url;
						String fileUrl[]=url.split("/");
					 	 add_audio_text.setText(getFileName(fileUrl[fileUrl.length-1]));
						addvideo_choose.setText(R.string.delete);
						Log.i("changle-cursor", String.valueOf(url));
						Log.i("changle-cursor", String.valueOf(cursor.getString(2)));
						cursor.close();
					}
					Log.i("changle-cursor", data+"");
			        Log.i("changle-cursor", uri+"");
		        }else {
		        	String v =uri.toString();
		        	try {
						v=URLDecoder.decode(v,"utf-8");
						if (!MediaFile.isAudioFileType(v)) {
							Toast.makeText(this, R.string.non_effective_audio_file_please_select_again, Toast.LENGTH_SHORT).show();
							return;
						}
						// drop the "file://" prefix
						v=v.substring(7, v.length());
						SubVideoActivity2.audioUrl=v;
						String fileUrl[]=v.split("/");
					 	 add_audio_text.setText(getFileName(fileUrl[fileUrl.length-1]));
						addvideo_choose.setText(R.string.delete);
						Log.i("changle-cursor", data+"");
				        Log.i("changle-cursor", uri+"");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
		        	
		        }
			 }
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a panel is open, any key only closes it and returns false without calling super,
		// so the screen stays open.
		if (setting_size_item.getVisibility()==View.VISIBLE) {
			setting_size_item.setVisibility(View.GONE);
			return false;
		}
		if (setting_quality_item.getVisibility()==View.VISIBLE) {
			setting_quality_item.setVisibility(View.GONE);
			return false;
		}
		// Only the first press acts; auto-repeats from a held back key go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
			// Same exit bookkeeping as the two back controls.
			if (SubVideoActivity2.audioUrl.equals(getResources().getString(R.string.The_default_path_only_video))) {
				SubVideoActivity2.isChange=false;
			}else {
				SubVideoActivity2.isChange=true;
				SubVideoActivity2.savaAudioUrl=SubVideoActivity2.audioUrl;
			}
			finish();
			return true;
		}
		// Other keys, and back repeats, get the default Activity handling.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that no child view consumes reaches here and closes both panels.
		setting_size_item.setVisibility(View.GONE);
		setting_quality_item.setVisibility(View.GONE);
		return super.onTouchEvent(event);
	}
	/**
	 * File.getName keeps the part after the last separator, and the escaped dot splits on literal
	 * dots, so the result is the text before the first dot: "my.song.mp3" gives "my", ".mp3" gives
	 * an empty string, and a name with no dot comes back whole.
	 */
	public String getFileName(String url){
		File f=new File(url);
		String fName = f.getName();
		String listMp3[]=fName.split("\\.");
		return listMp3[0];
	}
	@Override
	public void finish() {
		// The flag is set on each call to finish here, including all three back routes.
		super.finish();
		SubVideoActivity2.isSettingBack=true;
	}
}
