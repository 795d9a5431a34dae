/*
 * Shows a three-column grid of scene thumbnails and opens ImageDetailActivity for a tapped cell;
 * the list comes from XmlHelper reading a cached index.xml, then from XmlParser, using downloaded
 * bytes when the network is up and no bytes otherwise. A camera button captures a photo into a
 * temp file, and onActivityResult decodes it at half size and shows it in a popup where the user
 * enters a name, description and category. Uploading takes two requests: a GET returns an UpSongVo
 * holding a key, then ProgressTask posts the image with that key. The counter mShowCount tracks
 * outstanding requests, and each completion dismisses the shared loading dialog once the count
 * falls to zero or below.
 */
package com.sellalin.dlengjing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.sellalin.dlengjing.application.DataBaseAdapter;
import com.sellalin.dlengjing.application.MuseumApplication;
import com.sellalin.dlengjing.data.SceneImageInfo;
import com.sellalin.dlengjing.data.UpSongVo;
import com.sellalin.dlengjing.utils.HttpTask;
import com.sellalin.dlengjing.utils.ImageCacheManager;
import com.sellalin.dlengjing.utils.MusicService;
import com.sellalin.dlengjing.utils.MyLog;
import com.sellalin.dlengjing.utils.PostFile;
import com.sellalin.dlengjing.utils.Utils;
import com.sellalin.dlengjing.utils.XmlHelper;
import com.sellalin.dlengjing.utils.XmlParser;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MuseumSceneActivity extends SearchableActivity {
	private ImageFetcher mImageFetcher;
	private static final String IMAGE_CACHE_DIR = "thumbsMuseumSceneActivity";
	private GridView mGrid;
	/**
	 * Parallel arrays rebuilt by showList: index i holds the thumbnail URL and the display name of
	 * the same scene entry.
	 */
	private String[] mImages = null;
	private ArrayList<SceneImageInfo> mSceneImageItems;
	private String[] mNames = null;
	private GridViewThumbAdapter adapter;
	/**
	 * Incremented just after each request starts and decremented in each completion handler, so
	 * the loading dialog closes only when no request is pending.
	 */
	private int mShowCount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scene_grid_layout);

		mGrid = (GridView)findViewById(R.id.gridView_scene);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			    // getItemId returns the position, so the extra is the index of the tapped cell.
			    final Intent i = new Intent(MuseumSceneActivity.this, ImageDetailActivity.class);
			    i.putExtra("extra_image", (int) id);
				startActivity(i);				
			}
		});
//		防止作为弹出的临时图片没有目录
		File savePath = new File(saveDir);
		if (!savePath.exists()) {
			savePath.mkdirs();
		}
		ImageView composeNewClip = (ImageView)findViewById(R.id.img_btn_compose);
		composeNewClip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Frees the bitmap from any earlier capture before a new photo is taken.
				destoryImage();
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					file = new File(saveDir, "temp.jpg");
					// Deleting and recreating makes the camera write into a fresh, empty temp.jpg
					// rather than keep an old capture.
					file.delete();
					if (!file.exists()) {
						try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(MuseumSceneActivity.this, "照片创建失败!",
									Toast.LENGTH_LONG).show();
							return;
						}
					}

					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(file));
					// Request code 1 is the one onActivityResult checks for a finished capture.
					startActivityForResult(intent, 1);
				} else {
					Toast.makeText(MuseumSceneActivity.this, "sdcard无效或没有插入!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		// Set memory cache to 12.5% of app memory
		cacheParams.setMemCacheSizePercent(this, 0.125f);
		// The ImageFetcher takes care of loading images into our ImageView children asynchronously
		mImageFetcher = new ImageFetcher(this, getResources().getDimensionPixelSize(R.dimen.RelicListItemWidth), getResources().getDimensionPixelSize(R.dimen.RelicListItemHeight));
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		// Initial list from the cached index; both branches below may replace it with the result
		// of XmlParser.
		mSceneImageItems = XmlHelper.getInstance(MuseumSceneActivity.this).readSceneImageInfo(ImageCacheManager.getCacheSceneDir() +  "/index.xml");
//		 第一次读取联网读取xml，
		if(Utils.isSysNetAvailable(getApplication())){
			new HttpTask(new HttpTask.OnSimpleHttpComplete(){
				@Override
				public void simpleComplete(byte[] result) {
					// The decrement runs whether or not result is null, so a failed download still
					// closes the dialog.
					decreaseShowCount();
					if (getShowCount() <= 0) {
						dismissNetLoadingDialog();
					}
					if (result != null) {
						mSceneImageItems = XmlParser.readSceneImageInfo(result,"http://content.photo-archive.example/xml/SceneList/index.xml", true,false);
						if (mSceneImageItems != null) {
							showList(); // 显示
						}
					} 
				}
			}).sendGetRequest("http://content.photo-archive.example/xml/SceneList/index.xml");
			increaceShowCount();
			showNetLoadingDialog();
		} else {
			mSceneImageItems = XmlParser.readSceneImageInfo(null, "http://content.photo-archive.example/xml/SceneList/index.xml",false,true);
			if (mSceneImageItems != null) {
				showList(); // 显示
			}
		} 
	}
	
	/**
	 * Needs mSceneImageItems to be non-null; an empty list leaves the grid without an adapter.
	 */
	private void showList() {
		int itemSize = mSceneImageItems.size();
		if (itemSize > 0) {
			mImages = new String[itemSize];
			mNames = new String[itemSize];
			for (int i = 0; i < itemSize; i++) {
				// Thumbnail URL is the SceneList directory plus the entry's file name, so "a.jpg"
				// becomes ".../xml/SceneList/a.jpg".
				mImages[i] = "http://content.photo-archive.example/xml/SceneList/"+mSceneImageItems.get(i).mThumbnailPicName;
				mNames[i] = mSceneImageItems.get(i).mName;
			}
			adapter = new GridViewThumbAdapter(this, 0,mImages, mNames);
			adapter.setFixedSizeImage(true);
			mGrid.setAdapter(adapter);
			mGrid.setNumColumns(3);
			mGrid.setVerticalSpacing(5);
			mGrid.setHorizontalSpacing(5);       

			// The listener stays registered and fires on every layout, but the zero-size check
			// below makes it size the items only once.
			mGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							int columns =3;
							if (adapter.getItemWidth() == 0
									&& adapter.getItemHeight() == 0) {
								// Division runs before the subtraction: a 720-pixel grid gives 720
								// / 3 - 15 = 225 pixels per column.
								int columnWidth = mGrid.getWidth() / columns-15;
								adapter.setItemSize(columnWidth, (int) getResources().getDimension(R.dimen.MuseumSceneItemHeight));
							}
						}
					});
		}
	}
	
	/**
	 * Grid adapter that holds one URL per cell and loads each image through the activity's shared
	 * ImageFetcher.
	 */
	public class GridViewThumbAdapter extends BaseAdapter {
		private boolean mFixedSizeImg = false;
		private String[] mPicNames;
		private Context mContext;
		private LayoutInflater mInflater;
		private Bitmap[] mMiniBmps = null;
		private int type;
		private String[] names;
		private RelativeLayout.LayoutParams mImageViewLayoutParams;
		private int mItemWidth = 0;
		private int mItemHeight = 0;
		public GridViewThumbAdapter(Context c, int type, String[] picNames, String[] names)
		{
			this.type = type;
			mPicNames = picNames;
			this.names = names;
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			mImageViewLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		public void clear() {
		}

		public void setFixedSizeImage(boolean value) {
			mFixedSizeImg = value;
		}

		public void setThumbnailBmps(Bitmap[] bmps) {
			mMiniBmps = bmps;
		}

		@Override
		public int getCount() {
			// The item count comes from the URL array alone, so every cell needs a URL entry.
			return mPicNames.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setNames(String[] names)
		{
			this.names = names;
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;
			View view;
			if (convertView == null) {
				view = mInflater.inflate(R.layout.gridview_ele, null);
				holder = new Holder();
				holder.icon = (ImageView) view
						.findViewById(R.id.gridview_ele_img);
				holder.icon.setLayoutParams(mImageViewLayoutParams);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (Holder) view.getTag();
			}
			// setItemSize replaces the layout params, so recycled views still using an older
			// height get the current params here.
			if (holder.icon.getLayoutParams().height != mItemHeight) {
				holder.icon.setLayoutParams(mImageViewLayoutParams);
			}
			if (mPicNames[position] != null) {
				// Null URLs are skipped and no load is started for that cell.
				mImageFetcher.loadImage(mPicNames[position], holder.icon);
			}
			return view;
		}
		class Holder {
			ImageView icon;
			TextView text;
		}
		public int getItemWidth() {
			return mItemWidth;
		}

		public int getItemHeight() {
			return mItemHeight;
		}

		/**
		 * Acts only when the size changes: it rebuilds the image params with the new height, tells
		 * the fetcher the new decode size and redraws the grid.
		 */
		public void setItemSize(int width, int height) {
			if (width != mItemWidth || height != mItemHeight) {
				mItemWidth = width;
				mItemHeight = height;
				mImageViewLayoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
				mImageFetcher.setImageSize(width, height);
				notifyDataSetChanged();
			}
		}
	}
	private Dialog mDialog;
	public void increaceShowCount()
	{
		mShowCount ++;
	}
	
	public void decreaseShowCount()
	{
		mShowCount --;
	}
	
	public int getShowCount()
	{
		return  mShowCount;
	}
	
	/**
	 * The dialog is built once and reused on later calls; it is cancelable, and its cancel
	 * listener does nothing.
	 */
	public void showNetLoadingDialog()
	{
		if (mDialog == null) {
			mDialog = new Dialog(this,R.style.loading_progress_dialog_style);
			mDialog.setContentView(R.layout.loading_progress_bar_layout);
			mDialog.setCancelable(true);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
		mDialog.show();
	}
	
	public boolean isShowingNetLoadingDialog()
	{
		if (mDialog != null && mDialog.isShowing()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Logs on every call, even when no dialog was showing.
	 */
	public void dismissNetLoadingDialog()
	{
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		} 
			MyLog.LogI("dismissNetLoadingDialog");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("MuseumSceneActivity", "OnDestroy invoked");
		// Detaches the adapter before clearing it and the image cache.
		mGrid.setAdapter(null);
		if (adapter != null) {
			adapter.clear();
			adapter = null;
		}
		MyLog.LogI("cleanup executed");
		mImageFetcher.clearCache();
		destoryImage();
		// onPause sets isBehind, so destroying the activity after it was paused stops the music
		// service.
		if (MuseumApplication.isBehind) {
			stopService(new Intent(MuseumSceneActivity.this, MusicService.class));
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pending image loads stop while paused; onResume resets the flag so loading continues.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.clearCache();

		MuseumApplication.isBehind = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		MuseumApplication.isBehind = false;
		// Music restarts on every resume when the database flag is on.
		final DataBaseAdapter mdb = DataBaseAdapter.getInstance(this);
		if (mdb.isMusicOn()) {		
			Intent intent = new Intent(MuseumSceneActivity.this, MusicService.class);
			startService(intent);
		}
	}
//	照相片
	
	private PopupWindow mPopupWindows;
	private View winView;
	private Bitmap photo;
	/**
	 * Computed when the field is initialised, before onCreate runs mkdirs on it.
	 */
	private String saveDir = Environment.getExternalStorageDirectory()
			.getPath() + "/temp_image";
	private File file;

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams; an
	 * exception thrown while reading propagates before either close runs.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;

	}

	/**
	 * Builds a new popup centred on R.id.main and assigns imageViewCamera, which the caller fills
	 * only after this returns.
	 */
	public void showFullImage() {
		winView = Utils.getLayoutView(R.layout.camera_layout,
				this);
		mPopupWindows = new PopupWindow(winView, getResources().getDimensionPixelSize(R.dimen.commentsViewWidth),
				getResources().getDimensionPixelSize(R.dimen.commentsViewHeight));
		mPopupWindows.setFocusable(true);
		mPopupWindows.setTouchable(true);
		mPopupWindows.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
		mPopupWindows.update();
		mPopupWindows.showAtLocation((View) findViewById(R.id.main),Gravity.CENTER,0,0);

		mPopupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						winView = null;
					}
				});

		imageViewCamera = (ImageView) winView.findViewById(R.id.fullImage);
		final EditText name = (EditText) winView.findViewById(R.id.name);
		final EditText content = (EditText) winView.findViewById(R.id.content);
		final RadioGroup group = (RadioGroup) winView.findViewById(R.id.exhibitionTitleLayout);
		View upLoad = winView.findViewById(R.id.upLoad);
		upLoad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// First step of the upload: the GET response is parsed into an UpSongVo whose key
				// the second step sends as LicenseID.
				new HttpTask(new HttpTask.OnSimpleHttpComplete(){
					@Override
					public void simpleComplete(byte[] result) {
						decreaseShowCount();
						if (getShowCount() <= 0) {
							dismissNetLoadingDialog();
						}
						if (result != null) {
							UpSongVo up = XmlParser.readUpSongVo(result);
							if(name.getText() != null){
								up.name = name.getText().toString();
							}
							if(content.getText() != null){
								up.title = content.getText().toString();
							}
							// type is set to 1 only when floorOneButton is checked; otherwise it
							// keeps whatever readUpSongVo produced.
							if(group.getCheckedRadioButtonId() == R.id.floorOneButton){
								up.type = 1;
							}
							// The decrement above happens before this new increment, so the dialog
							// can be dismissed and then shown again for the post.
							new ProgressTask().execute(up);
							increaceShowCount();
							showNetLoadingDialog();
						}
					}
				}).sendGetRequest("http://content.photo-archive.example/AFU2012/PostFilesTS.aspx?DeviceToken="+ randomString());
				increaceShowCount();
				showNetLoadingDialog();
			}
		});
		
	}

	/**
	 * Builds "Android", then 16 random decimal digits, then "R", for 24 characters, e.g.
	 * "Android0123456789012345R".
	 */
	public static String randomString() {
		StringBuffer b = new StringBuffer();
		b.append("Android");
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < 16; i++) {
			int v = random.nextInt(10);
			b.append(v);
		}
		b.append("R");
		return b.toString();
	}



	private ImageView imageViewCamera = null;
	/*
	 * 判断sdcard是否被挂载
	 */
	public boolean checkthesdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) { // 是否有SD卡
			return true;
		} else {
			Toast.makeText(MuseumSceneActivity.this,
					"SD卡不存在,暂时无法下载数据!请插入SD卡之后进行下载.", Toast.LENGTH_SHORT)
					.show();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The storage check runs for every result, before the request code is examined.
		if (!checkthesdcard()) {
			return;
		}

		if (requestCode == 1 && resultCode == Activity.RESULT_OK) { // 拍照完成回调
			if (file != null && file.exists()) {
				BitmapFactory.Options op = new BitmapFactory.Options();
                // The bounds-only pass fills op with the image size, but the sample size below is
                // fixed at 2 whatever those bounds are, so a 3264x2448 photo decodes to 1632x1224.
                op.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getPath(),  op);
                op.inSampleSize = 2;
                op.inJustDecodeBounds = false;
				photo = BitmapFactory.decodeFile(file.getPath(), op);

				// Must come before setImageBitmap because showFullImage assigns imageViewCamera.
				showFullImage();
				imageViewCamera.setImageBitmap(photo);
			}
		}

	}

	/**
	 * Recycling frees the pixel memory, and nulling the field keeps a second call from recycling
	 * it again.
	 */
	private void destoryImage() {
		if (photo != null) {
			photo.recycle();
			photo = null;
		}
	}
	
	
    /**
     * Uses the larger of the width and height ratios: 4000x3000 to 1000x1000 gives 4, which falls
     * in [3, 6.5) and yields 4; a ratio of 2.0 yields 2, 7.0 yields 8, and 10.0 yields 10.
     */
    private static int calculateInSampleSize(
            int srcWidth, int srcHeight, int reqWidth, int reqHeight
    ) {
        int inSampleSize = 1;
        if (srcHeight > reqHeight || srcWidth > reqWidth) {
            final float scaleW = (float)srcWidth / reqWidth;
            final float scaleH = (float)srcHeight / reqHeight;
            final float sample = scaleW > scaleH ? scaleW : scaleH;

            if (sample < 3.0f) {
                inSampleSize = (int)sample;
            } else if (sample < 6.5) {
                inSampleSize = 4;
            } else if (sample < 8.0f) {
                inSampleSize = 8;
            } else {
                inSampleSize = (int)sample;
            }
        }
        return inSampleSize;
    }
	/**
	 * Runs the second upload step off the main thread and reports the outcome on it.
	 */
	public class ProgressTask extends AsyncTask<UpSongVo, Integer, String>
			implements FlashActivty.StartProgressListener {
		@Override
		public void onProgressChanged(int value) {

		}

		@Override
		protected void onPostExecute(String result) {
			// Releases this task's share of the loading count, shows success or failure depending
			// on whether any response came back, then opens a new instance of this activity.
			decreaseShowCount();
			if(getShowCount() <= 0){
				dismissNetLoadingDialog();
			}
			if(result == null)
			{
				Toast.makeText(MuseumSceneActivity.this, getString(R.string.errorImg),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MuseumSceneActivity.this, getString(R.string.sussImg),
						Toast.LENGTH_SHORT).show();
			}
			startActivity(new Intent(MuseumSceneActivity.this, MuseumSceneActivity.class));
		
		}

		@Override
		protected String doInBackground(UpSongVo... up) {
			String response = null;
			    Map<String, String> params = new HashMap<String, String>();
				params.put("FileTitle", up[0].name);
				params.put("FileMark", up[0].title);
				// The key from the first request is appended to the URL as LicenseID.
				params.put("FileFactions", "10");
				if(up[0].type == 1){
					response = PostFile.post(
						"http://content.photo-archive.example/AMAPI/PostPicStoryFile.aspx?LicenseID="
								+ up[0].key, params,
								SavePicInLocal(photo), "android.jpg");
				} else {
					response = PostFile.post(
							"http://content.photo-archive.example/AMAPI/PostPicStoryFile.aspx?LicenseID="
									+ up[0].key, params,
									file, "android.jpg");
				}
				return response;
		}
	}
	

	/**
	 * Encodes the bitmap as JPEG at quality 100 and writes it to tempLow.jpg in saveDir; returns
	 * that file, or null if any step throws.
	 */
	private File SavePicInLocal(Bitmap bitmap) {
		ByteArrayOutputStream baos = null;  
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;  
        try { 
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] buffer = baos.toByteArray();
            File file = new File(saveDir);
            if(!file.exists()) {
              // mkdir creates only the last directory level, so its parent must already exist.
              file.mkdir();
            }
            File filePath = new File(saveDir, "tempLow.jpg");
            filePath.delete();
            if (!filePath.exists()) {
              filePath.createNewFile();
            }
            fos = new FileOutputStream(filePath);     
            bos = new BufferedOutputStream(fos);
            bos.write(buffer);     
            return filePath;
          
        } catch (Exception e) {
          e.printStackTrace();
          return null;
        } finally{
        	if(baos != null){
			try {
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
        	}
        	// bos is closed before fos so its buffered bytes are flushed through the file stream
        	// before that stream closes.
        	if(bos != null){
        		try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        	if(fos != null){
        		try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        }
	}

}
