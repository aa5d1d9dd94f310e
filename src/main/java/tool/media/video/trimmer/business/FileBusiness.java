/*
 * Static helpers that launch the player, the transcoding screen, the media scanner and a share
 * chooser for a video path, and that rename, delete and record video files. Rename and delete
 * first show a confirmation dialog. They then change the file on a background thread, update the
 * history store through HistoryDao, and send a refresh broadcast carrying a fragment position.
 * saveVideo adds a history row only when the path is not stored yet, while updateVideo rebuilds
 * the record from the file and writes it over the stored one.
 */
package tool.media.video.trimmer.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import com.lorvotra.videotrimmer.SubVideoActivity2;
import com.lorvotra.videotrimmer.TransCodingActivity;

import java.io.File;

import tool.media.video.trimmer.database.HistoryDao;
import tool.media.video.trimmer.exception.Logger;
import tool.media.video.trimmer.po.VideoInfo;
import tool.media.video.trimmer.service.MediaScannerService;
import tool.media.video.trimmer.util.FileUtils;
import tool.media.video.trimmer.util.MediaUtils;
import tool.media.video.trimmer.util.PinyinUtils;

import video.editor.converter.trimmer.R;

public final class FileBusiness {
	private static final String TAG = "FileBusiness";
	/**
	 * Request code passed to startActivityForResult, so the calling activity's onActivityResult
	 * receives 5 for the player screen.
	 */
	public final static int PLAY_CODE = 5;
	private static final String TABLE_NAME = "files";

	public static void startScanner(Context context, String oldPath) {
		Intent intent = new Intent(context, MediaScannerService.class);
		intent.putExtra("scan_directory", oldPath);
		context.startService(intent);
	}

	public static void startPlay(Activity context, String path, String title) {
		Intent i = new Intent(context, SubVideoActivity2.class);
		i.putExtra("video_path", path);
		context.startActivityForResult(i, PLAY_CODE);
	}
	
	public static void startTransCoding(Context context, String path) {
		Intent i = new Intent(context, TransCodingActivity.class);
		i.putExtra("video_path", path);
		context.startActivity(i);
	}

	public static void shareVideo(Context context, String path) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		share.setType("video/*");
		context.startActivity(Intent.createChooser(share,
				context.getString(R.string.file_share)));
	}

	public interface FileChangedListener {
		void change(VideoInfo info);
	}
	
	/**
	 * position is only forwarded to the refresh broadcast. Example: title "clip.mp4" puts "clip"
	 * in the edit box and keeps ".mp4" as endStr; typing "trip" targets "trip.mp4" in the same
	 * directory.
	 */
	public static void renameFile(final int position, final Context context,final VideoInfo info,
			final Handler handler) {
		final EditText et = new EditText(context);
		String tempStr = "";
		String etString;
		try {
			// split the title into base name and extension; no extension throws and keeps the whole title
			tempStr += info.title.substring(info.title.lastIndexOf("."));
			etString = info.title.substring(0, info.title.lastIndexOf("."));
		} catch (Exception e) {
			etString = info.title;
		}
		// Copied into a final local so the anonymous dialog and thread classes can capture the
		// extension.
		final String endStr = tempStr;
		et.setText(etString);
		new AlertDialog.Builder(context)
				.setTitle(R.string.file_rename)
				.setIcon(android.R.drawable.ic_dialog_info).setView(et)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new Thread() {
									@Override
									public void run() {
										String name = et.getText().toString()
												.trim();
										// Blank input, or input equal to the stored title, ends
										// the thread without touching the file.
										if (name == null
												|| name.trim().equals("")
												|| name.trim().equals(
														info.title)) {
											return;
										}
										try {
											File fromFile = new File(info.path);
											File nf = new File(fromFile
													.getParent(),
													name.trim() + endStr);
											// An existing file with the target name is never
											// overwritten; the rename is silently abandoned.
											if (nf.exists()) {
												return;
											}
											if (fromFile.renameTo(nf)) {
												// The old path is kept because the history row is
												// looked up by it after info already holds the new
												// title and path.
												String path = info.path;
												info.title = nf.getName();
												info.path = nf.getAbsolutePath();
												MediaUtils.extractThumbnail(info);
												HistoryDao dao = new HistoryDao();
												dao.updateInfoByPath(info, path);
												sendRefrashBroadCast(context,
														position);
												// notifyChange is posted to the caller's handler, so
												// it runs on that handler's thread instead of this
												// worker thread.
												handler.post(new Runnable() {
													@Override
													public void run() {
														info.notifyChange();
													}
												});
											}
										} catch (SecurityException e) {
										}
									}
								}.start();
							}
						}).setNegativeButton(android.R.string.no, null).show();
	}

	public static void deleteHistory(VideoInfo info) {
		HistoryDao dao = new HistoryDao();
		dao.deleteHistory(info);
	}

	public static void deleteFile(final Context context, final VideoInfo info) {
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.file_delete)
				.setMessage(
						context.getString(R.string.file_delete_confirm,
								info.title))
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								try {
									// deleteVideoFile removes the history row at once but deletes
									// the file on its own thread, so this broadcast can go out
									// before the file is gone; -1 is sent as the position.
									deleteVideoFile(context, info);
									FileBusiness.sendRefrashBroadCast(context,
											-1);
								} catch (Exception e) {
								}
							}
						}).setNegativeButton(android.R.string.no, null).show();
	}

	private static void deleteVideoFile(final Context context,
			final VideoInfo info) {
		new Thread() {
			@Override
			public void run() {
				File file = new File(info.path);
				// The file is deleted only when it both exists and is readable; otherwise only the
				// history row is removed.
				if (file.canRead() && file.exists()) {
					file.delete();
					return;
				}
			}
		}.start();
		HistoryDao dao = new HistoryDao();
		dao.delete(info);
	}

	public static void sendRefrashBroadCast(Context context, int position) {
		// The action string and the "fragment_position" extra must match what the receiving side
		// registers for and reads.
		Intent i = new Intent("com.ijoysoft.hdplayer.action.refrash");
		i.putExtra("fragment_position", position);
		context.sendBroadcast(i);
	}

	/**
	 * When the path is already stored, this returns a new VideoInfo built from the file without
	 * setting title_key, thumbnail, access time or MIME type here.
	 */
	public static VideoInfo saveVideo(String path, Context context) {
		VideoInfo media = new VideoInfo(new File(path));
		HistoryDao dao = new HistoryDao();
		boolean isExist = dao.isExist(path);
		if (!isExist) {
			try {
				if(media.title!=null) {
					if (media.title.length() > 0) {
						// title_key comes from the first character of the title only; a failure
						// there is logged and the row is still inserted.
						media.title_key = PinyinUtils.chineneToSpell(media.title.charAt(0)
								+ "");
					}
				}
			} catch (Exception ex) {
				Logger.e(ex);
			}
			media.last_access_time = System.currentTimeMillis();
			MediaUtils.extractThumbnail(media);
			media.mime_type = FileUtils.getMimeType(media.path);
			dao.insert(media);
		}
		return media;
	}

	/**
	 * Overwrites the stored record with fresh file data and the current time; any exception is
	 * logged and the partly filled media is still returned.
	 */
	public static VideoInfo updateVideo(String path, Context context) {
		VideoInfo media = new VideoInfo(new File(path));
		HistoryDao dao = new HistoryDao();
		try {
			if (media.title != null && media.title.length() > 0) {
				media.title_key = PinyinUtils.chineneToSpell(media.title.charAt(0) + "");
			}
			media.last_access_time = System.currentTimeMillis();
			MediaUtils.extractThumbnail(media);
			media.mime_type = FileUtils.getMimeType(media.path);
			dao.updateAll(media);
		} catch (Exception ex) {
			Logger.e(ex);
		}
		return media;
	}
}
