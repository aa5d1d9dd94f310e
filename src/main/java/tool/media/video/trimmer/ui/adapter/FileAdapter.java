/*
 * Backs a ListView of video files. resetData, addData, remove and clearData change an internal
 * list and then call notifyDataSetChanged. getView binds each VideoInfo to a recycled row through
 * a ViewHolder and loads its thumbnail through the image loader. Tapping a row's spinner icon
 * opens a PopupWindow, and its PopupItemListener hands share, rename, delete or transcode to
 * FileBusiness. The model field decides whether resetData sorts the rows by title, so setModel has
 * to run before resetData for a mode to take effect.
 */
package tool.media.video.trimmer.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tool.media.video.trimmer.business.FileBusiness;
import tool.media.video.trimmer.po.VideoInfo;
import tool.media.video.trimmer.ui.FragmentVideoBase;
import tool.media.video.trimmer.util.FileUtils;
import tool.media.video.trimmer.util.MediaUtils;
import tool.media.video.trimmer.util.ScreenUtil;
import tool.media.video.trimmer.util.ToastUtils;

import video.editor.converter.trimmer.R;

public class FileAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	/**
	 * The adapter's own copy of the rows: incoming lists are copied in, so changing the caller's
	 * list later shows nothing until resetData runs again.
	 */
	private List<VideoInfo> list = new ArrayList<VideoInfo>();
	private Handler handler;
	private Activity context;
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * Starts as MODEL_LOCAL (0), so the resetData call in the constructor sorts the first list by
	 * title.
	 */
	private int model;
	private FragmentVideoBase fragment;
	private ListView listview;
	private int screenHeight;
	private int defaultHeight;
	private int pwHeight;
	public static final int MODEL_LOCAL=0;
	public static final int MODEL_RECENT=1;

	public FileAdapter(Activity context, List<VideoInfo> list,ListView listview,FragmentVideoBase fragment) {
		this.context = context;
		this.listview = listview;
		this.fragment = fragment;
		mInflater =LayoutInflater.from(context);
		handler = new Handler();
		resetData(list);
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_thumbnail) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.default_thumbnail) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.default_thumbnail) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
		.build();
		screenHeight = ScreenUtil.getWindowsH(context);
		defaultHeight = ScreenUtil.dip2px(context, 10);
	}
	
	/**
	 * Stores only the mode and does not re-sort the current rows, so the new mode applies from the
	 * next resetData call.
	 */
	public void setModel(int model){
		this.model = model;
		pwHeight = ScreenUtil.dip2px(context, 130);
	}
	
	/**
	 * A null list leaves the rows untouched. Otherwise the rows are replaced, and in MODEL_LOCAL
	 * they are ordered by String.compareTo on titles, which is case-sensitive: "Zoo" sorts before
	 * "apple" because uppercase letters have lower code values.
	 */
	public void resetData(List<VideoInfo> list){
		if(null != list){
			this.list.clear();
			this.list.addAll(list);
			if(model == MODEL_LOCAL){
				Collections.sort(this.list,new Comparator<VideoInfo>() {
		
					@Override
					public int compare(VideoInfo lhs, VideoInfo rhs) {
						return lhs.title.compareTo(rhs.title) ;
					}
				});
			}
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * When top is true the item goes in at index 0 and pushes every other row down one place; a
	 * null info is ignored and no refresh happens.
	 */
	public void addData(VideoInfo info,boolean top){
		if(info != null){
			if(top){
				list.add(0,info);
			}else{
				list.add(info);
			}
			this.notifyDataSetChanged();
		}
	}
	
	public void clearData(){
		list.clear();
		notifyDataSetChanged();
	}
	@Override
	public boolean isEmpty() {
		return this.getCount()==0;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	public void remove(int position) {
		list.remove(position);
		notifyDataSetChanged();
	}
	@Override
	public VideoInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final VideoInfo info = getItem(position);
		final ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.fragment_file_item, null);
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
		// Only paths that FileUtils.isVideo accepts open the popup. Its top edge is placed at the
		// icon's bottom: the screen y from getLocationOnScreen plus the icon's height.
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
		
		// Registers the holder with this VideoInfo so that a rename made elsewhere can update the
		// title through onChange.
		info.addListener(holder);
		return view;
	}
	
	/**
	 * getView adds a holder as listener to every VideoInfo it is bound to during its recycled
	 * life. onChange therefore compares ids and changes the title only for the video the row
	 * currently shows.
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
	
	/**
	 * Hides the transcode item for titles that FileUtils.isTransCodingSupportable rejects, which
	 * gives a popup 130dp high instead of 160dp.
	 */
	public void initPopupWindow(int x, int y, VideoInfo info) {
		View view = mInflater.inflate(R.layout.spinner_tip, null);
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
		// Example: with screenHeight 1920, pwHeight 480 (160dp at density 3) and y 1600, the sum
		// is 2080, which is more than 1920. So h = 1920 - 480 - 30 = 1410, and the popup ends
		// defaultHeight above the screen bottom.
		if(pwHeight+y > screenHeight){
			h = screenHeight -  pwHeight - defaultHeight;
		}
		// With Gravity.RIGHT the x offset counts from the right edge, so the popup sits in from it
		// by the list's right padding.
		pw.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, listview.getPaddingRight(),h);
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
			pw.dismiss();
			switch (v.getId()) {
			case R.id.spinner_share:
				FileBusiness.shareVideo(context, info.path);
				break;
			case R.id.spinner_rename:
				FileBusiness.renameFile(model,context, info,handler);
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
}
