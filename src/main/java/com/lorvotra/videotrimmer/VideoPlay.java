/*
 * Plays, as soon as it is created, the file whose path arrives in the intent's "video_path" extra,
 * with a VideoView as the whole content.
 */
package com.lorvotra.videotrimmer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * 播放video_path指定的视频
 */
public class VideoPlay extends Activity {
	protected VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setVideoPath(getIntent().getStringExtra("video_path"));
		videoView.start();
	}
}
