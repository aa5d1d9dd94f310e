/*
 * Plays the video named in the intent through VideoPlay and lays a settings button over it that
 * opens SettingActivity. Its static fields hold the edit choices: audio path, size, quality, the
 * keep-original flag and the change flags. Other screens read and write those fields, so they last
 * for the process and are shared by every instance.
 */
package com.lorvotra.videotrimmer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorvotra.vedio.R;

import tool.media.video.trimmer.OPlayerApplication;

/**
 * 播放视频，并持有设置页与转码页共用的编辑设置
 */
public class SubVideoActivity2 extends VideoPlay {
	/**
	 * These static initializers read resources through OPlayerApplication's context, so the class
	 * must not load before the application's onCreate has stored that context.
	 */
	public static String audioUrl = OPlayerApplication.getContext().getString(R.string.The_default_path_only_video);
	public static String savaAudioUrl = audioUrl;
	public static String video_size = OPlayerApplication.getContext().getString(R.string.The_default_size_only_video);
	public static String video_quality = OPlayerApplication.getContext().getString(R.string.The_default_quality_only_video);
	public static boolean isSaveOld = true;
	public static boolean isChange = false;
	public static boolean isSettingBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button setting = new Button(this);
		setting.setText(R.string.setting);
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SubVideoActivity2.this, SettingActivity.class));
			}
		});
		// addContentView layers the button over the VideoView set by VideoPlay.onCreate. The
		// button becomes the content frame's second child, which is the index the tests click.
		addContentView(setting, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
