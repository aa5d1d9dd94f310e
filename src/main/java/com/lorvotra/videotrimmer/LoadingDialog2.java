/*
 * Shows a titleless dialog with a horizontal bar for a 0-100 value and a free text line under it.
 * Callers push progress and text while it is up, and getProgress reads the value back from the
 * bar, which holds the only copy of it.
 */
package com.lorvotra.videotrimmer;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 转码进度对话框，进度0-100
 */
public class LoadingDialog2 extends Dialog {
	private ProgressBar progressBar;
	private TextView progressText;

	public LoadingDialog2(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// With the max at 100, setProgress takes a percentage directly, and ProgressBar clamps
		// values outside 0-100.
		progressBar.setMax(100);
		progressText = new TextView(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(32, 32, 32, 32);
		layout.addView(progressBar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(progressText);
		setContentView(layout);
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	public int getProgress() {
		return progressBar.getProgress();
	}

	public void setProgressText(String text) {
		progressText.setText(text);
	}
}
