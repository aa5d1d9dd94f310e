/*
 * Backs an ExpandableListView in which each group is a VideoFolder and each child is a VideoInfo
 * from that folder's video_list. Group rows show the folder name, its path and video count, and an
 * arrow that follows the expanded state. Child rows use fragment_file_item with a recycled
 * ViewHolder and thumbnail loading that falls back to a frame from the video. Tapping a child
 * records the play time through HistoryDao and starts playback. A long press or the spinner icon
 * opens a PopupWindow, and its PopupItemListener passes share, rename, delete or transcode to
 * FileBusiness.
 */
package tool.media.video.trimmer.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

import tool.media.video.trimmer.business.FileBusiness;
import tool.media.video.trimmer.database.HistoryDao;
import tool.media.video.trimmer.po.VideoFolder;
import tool.media.video.trimmer.po.VideoInfo;
import tool.media.video.trimmer.util.FileUtils;
import tool.media.video.trimmer.util.MediaUtils;
import tool.media.video.trimmer.util.ScreenUtil;
import tool.media.video.trimmer.util.ToastUtils;

import video.editor.converter.trimmer.R;

public class FolderAdapter extends BaseExpandableListAdapter {
	/**
	 * resetData refills this list from the caller's list rather than keeping the caller's list.
	 */
	public ArrayList<VideoFolder> folders = new ArrayList<VideoFolder>();
	public LayoutInflater inflater;
	private Context context; // 运行上下文
	/**
	 * Every getGroupView call overwrites these fields, so they hold only the views of the group
	 * row bound last.
	 */
	private TextView tvName, tvDes;
	private ImageView ivArrow;
	private Handler handler;
	private ExpandableListView listView;
	private HistoryDao dao;
	private DisplayImageOptions options;
	private ImageLoader loader;
	private int pwHeight;
	private int defaultHeight;
	private int screenHeight;

	public FolderAdapter(Activity context, ArrayList<VideoFolder> folders, ExpandableListView listView) { 
		inflater = LayoutInflater.from(context); 
		this.context = context; 
		handler = new Handler();
		this.listView = listView;
		dao = new HistoryDao();
		resetData(folders);
		loader = ImageLoader.getInstance();
		 options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_thumbnail) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_thumbnail) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_thumbnail) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(false) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();
		screenHeight = ScreenUtil.getWindowsH(context);
		defaultHeight = ScreenUtil.dip2px(context, 10);
		// Starting popup height; initPopupWindow resets it to 130dp or 160dp each time a popup is
		// built.
		pwHeight = ScreenUtil.dip2px(context, 130);
	} 
	
	/**
	 * A null list is ignored; otherwise the folders are replaced wholesale and the list refreshes.
	 */
	public void resetData(ArrayList<VideoFolder> folders){
		if(null != folders){
			this.folders.clear();
			this.folders.addAll(folders);
			this.notifyDataSetChanged();
		}
	}

	@Override 
	public int getGroupCount() { 
		return folders.size(); 
	} 

	@Override 
	public int getChildrenCount(int groupPosition) { 
		return folders.get(groupPosition).video_list.size(); 
	} 

	@Override 
	public VideoFolder getGroup(int groupPosition) { 
		return folders.get(groupPosition); 
	} 

	@Override 
	public VideoInfo getChild(int groupPosition, int childPosition) { 
		return folders.get(groupPosition).video_list.get(childPosition); 
	} 

	@Override 
	public long getGroupId(int groupPosition) { 
		return groupPosition; 
	} 

	@Override 
	public long getChildId(int groupPosition, int childPosition) { 
		// Child ids are the child index alone, so every folder's children reuse ids 0, 1, 2 and so
		// on. hasStableIds returning false tells the list not to rely on these ids.
		return childPosition; 
	} 

	@Override 
	public boolean hasStableIds() { 
		return false; 
	} 

	@Override 
	public View getGroupView(int groupPosition, boolean isExpanded, 
			View convertView, ViewGroup parent) { 
		if(convertView == null){ 
			convertView = inflater.inflate(R.layout.video_folder, null); 
		} 
		tvName = (TextView) convertView.findViewById(R.id.folder_name); 
		tvDes = (TextView) convertView.findViewById(R.id.folder_des); 
		ivArrow = (ImageView) convertView.findViewById(R.id.folder_arrow); 

		if(isExpanded){ 
			ivArrow.setImageResource(R.drawable.arrow_up); 
		}else{ 
			ivArrow.setImageResource(R.drawable.arrow_down); 
		} 

		VideoFolder folder = folders.get(groupPosition); 
		tvName.setText(folder.folder_name); 
		// Fills the folder_des string with the folder path and the video count, for example 3 for
		// a folder holding three videos.
		tvDes.setText(context.getString(R.string.folder_des,folder.folder_path,folder.video_list.size())); 

		return convertView; 
	} 

	@Override 
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, 
			View view, ViewGroup parent) {
		final VideoInfo info = getChild(groupPosition, childPosition);
		final ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_file_item, null);
			holder = new ViewHolder();
			holder.ivThumb = (ImageView) view.findViewById(R.id.thumbnail);
			holder.ivSpinner = (ImageView) view.findViewById(R.id.spinner_tip);
			holder.tvSize = (TextView) view.findViewById(R.id.file_size);
			holder.tvTitle = (TextView) view.findViewById(com.lorvotra.vedio.R.id.title);
			view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
		
		holder.tvTitle.setText(info.title);
		holder.id = info._id;
		final ImageView ivTemp = holder.ivThumb;
		// If thumb_path cannot be read, the handler replaces the default image with a frame
		// decoded from the video file itself.
		loader.displayImage("file://" + info.thumb_path, holder.ivThumb, options,new SimpleImageLoadingListener(){
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// fall back to a thumbnail extracted from the video itself
				handler.post(new Runnable() {
					@Override
					public void run() {
						ivTemp.setImageBitmap(MediaUtils.getVideoThumbnailFromPath(info.path));
					}
				});
				
			}
		});
		holder.tvSize.setText(FileUtils.showFileSize(info.file_size));
		holder.ivSpinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FileUtils.isVideo(info.path)) {
					ToastUtils.showToast(context, R.string.file_is_null);
				} else {
					int loc[] = new int[2];
					v.getLocationOnScreen(loc);
					int x = loc[0];
					int y = loc[1];
					initPopupWindow(x, y+v.getHeight(), info);
				}
			}
		});
		
		// A long press on the whole row clicks the spinner icon, so it goes through the same
		// isVideo check and popup. Returning true consumes the press.
		final View tempView = holder.ivSpinner;
		view.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				tempView.performClick();
				return true;
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A missing file shows only a toast. Otherwise last_access_time and if_played are
				// set on the VideoInfo and saved through dao before startPlay is called.
				if(!new File(info.path).exists()){
					ToastUtils.showToast(context, R.string.file_is_null);
				}else{
					info.last_access_time = System.currentTimeMillis();
					info.if_played = 1;
					dao.updateLastPlayTime(info);
					FileBusiness.startPlay((Activity)context, info.path,info.title);
				}
				
			}
		});
		
		// Lets a rename elsewhere change this row's title through the holder's onChange.
		info.addListener(holder);
		return view; 
	} 
	
	/**
	 * A holder can end up listening to several VideoInfo objects as it is recycled, so onChange
	 * compares ids and only changes the title for the video the row currently shows.
	 */
	static class ViewHolder implements VideoInfo.OnChangeListener{
		private long id;
		private ImageView ivThumb;
		private TextView tvTitle;
		private TextView tvSize;
		private ImageView ivSpinner;
		
		@Override
		public void onChange(VideoInfo info) {
			if(this.id == info._id){
				this.tvTitle.setText(info.title);
			}
		}
	}
	
	
	public void initPopupWindow(int x, int y, VideoInfo info) {
		View view = inflater.inflate(R.layout.spinner_tip, null);
		TextView tvShare = (TextView) view.findViewById(R.id.spinner_share);
		TextView tvRename = (TextView) view.findViewById(R.id.spinner_rename);
		TextView tvDelete = (TextView) view.findViewById(R.id.spinner_delete);
		TextView tvTran = (TextView) view.findViewById(R.id.spinner_tran);
		if(!FileUtils.isTransCodingSupportable(info.title)){
			tvTran.setVisibility(View.GONE);
			pwHeight = ScreenUtil.dip2px(context, 130);
		}else{
			pwHeight = ScreenUtil.dip2px(context,160);
		}
		PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, pwHeight, true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setOutsideTouchable(true);
		PopupItemListener listener = new PopupItemListener(pw, info); 
		tvShare.setOnClickListener(listener);
		tvRename.setOnClickListener(listener);
		tvDelete.setOnClickListener(listener);
		tvTran.setOnClickListener(listener);
		// keep the popup inside the screen
		int h = y;
		// Example: with screenHeight 1280, pwHeight 260 (130dp at density 2) and y 1100, the sum
		// is 1360, which is more than 1280. So h = 1280 - 260 - 20 = 1000.
		if(pwHeight+y > screenHeight){
			h = screenHeight -  pwHeight - defaultHeight;
		}
		// Gravity.RIGHT makes the x offset, the list's right padding, count from the right edge of
		// the screen.
		pw.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, listView.getPaddingRight(),h);
	}

	class PopupItemListener implements View.OnClickListener {
		private PopupWindow pw;
		private VideoInfo info;

		public PopupItemListener(PopupWindow pw, VideoInfo info) {
			this.pw = pw;
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			// Every tap closes the popup first, even one whose id matches no case and then does
			// nothing.
			pw.dismiss();
			switch (v.getId()) {
			case R.id.spinner_share:
				FileBusiness.shareVideo(context, info.path);
				break;
			case R.id.spinner_rename:
				// Rename gets a fixed first argument of 2 and this adapter's handler.
				FileBusiness.renameFile(2,context, info,handler);
				break;
			case R.id.spinner_delete:
				FileBusiness.deleteFile(context, info);
				break;
			case R.id.spinner_tran:
				FileBusiness.startTransCoding(context, info.path);
				break;

			default:
				break;
			}
		}
	}

	@Override 
	public boolean isChildSelectable(int groupPosition, int childPosition) { 
		return true; 
	} 

}
