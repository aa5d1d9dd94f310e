/*
 * Makes video thumbnails at the platform's MINI_KIND size. extractThumbnail writes a JPEG at
 * quality 85 under the app's files directory and records its path on the VideoInfo.
 * getVideoThumbnailFromPath returns the bitmap directly, falling back to a bundled default
 * drawable.
 */
package tool.media.video.trimmer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tool.media.video.trimmer.OPlayerApplication;
import tool.media.video.trimmer.exception.Logger;
import tool.media.video.trimmer.po.VideoInfo;

import video.editor.converter.trimmer.R;

public class MediaUtils {

	/**
	 * 生成缩略图并保存到应用目录，读不到画面时thumb_path为null
	 */
	public static void extractThumbnail(VideoInfo info) {
		// Cleared first, so a failed decode or write leaves null rather than a path from an
		// earlier extraction.
		info.thumb_path = null;
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(info.path, MediaStore.Video.Thumbnails.MINI_KIND);
		if (bitmap == null)
			return;
		File dir = new File(OPlayerApplication.getContext().getFilesDir(), "thumbs");
		dir.mkdirs();
		// The name is the hex hash of the path, so the same path maps to the same file and a later
		// extraction overwrites it. Two paths with equal hashes also write the same file.
		File thumb = new File(dir, Integer.toHexString(info.path.hashCode()) + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(thumb);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			out.close();
			// The path is recorded only after the JPEG has been written and closed without an
			// IOException.
			info.thumb_path = thumb.getAbsolutePath();
		} catch (IOException e) {
			Logger.e(e);
		}
	}

	/**
	 * 从视频取缩略图，读不到画面时用默认缩略图
	 */
	public static Bitmap getVideoThumbnailFromPath(String path) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
		return bitmap != null ? bitmap : BitmapFactory.decodeResource(
				OPlayerApplication.getContext().getResources(), R.drawable.default_thumbnail);
	}
}
