/*
 * Shows the museum's guide routes as a list: each row has the route's title, intro and a tappable
 * map image, and tapping a row opens that map full screen. The route list comes from a downloaded
 * index XML when the network is up, or from XmlParser with no downloaded bytes when it is not.
 * Route maps are loaded from the SD-card cache or downloaded and then cached. A shared counter of
 * pending downloads decides when the loading dialog closes. Tapping inside a region of a row's map
 * opens the exhibition screen for that region.
 */
package com.sellalin.dlengjing;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellalin.dlengjing.application.DataBaseAdapter;
import com.sellalin.dlengjing.application.MuseumApplication;
import com.sellalin.dlengjing.data.RoadVo;
import com.sellalin.dlengjing.utils.BaseActivity;
import com.sellalin.dlengjing.utils.FileCacheManager;
import com.sellalin.dlengjing.utils.HttpTask;
import com.sellalin.dlengjing.utils.ImgViewTouchRoad;
import com.sellalin.dlengjing.utils.MusicService;
import com.sellalin.dlengjing.utils.MyLog;
import com.sellalin.dlengjing.utils.Utils;
import com.sellalin.dlengjing.utils.XmlParser;

import java.util.ArrayList;
import java.util.Locale;

public class GuideActivity extends BaseActivity{
	private ListView mRoadListView = null;
	private GuideRoadAdapter mGuideRoadAdapter = null;
	private ArrayList<RoadVo> mRoadVos = new ArrayList<RoadVo>();
	/**
	 * Stays false unless the system language is "en", so every language other than English shows
	 * the Chinese title and intro fields.
	 */
	private boolean isEnglish = false;
	public static final String SHOW_ROOT_ID = "ShowRootId";
	private Dialog mDialog;
	/**
	 * Number of downloads that have been sent and have not yet completed; the loading dialog is
	 * closed only when it falls to zero or below.
	 */
	private int mShowCount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);
		mRoadListView = (ListView)findViewById(R.id.roadListView);
		String language = Locale.getDefault().getLanguage();
		
		MyLog.LogI("================able====================",language);
		MyLog.LogI("able=======able",language);
		if(language.equalsIgnoreCase("zh")){
			isEnglish = false;
		}else if(language.equalsIgnoreCase("en")){
			isEnglish = true;
		}
		mGuideRoadAdapter = new GuideRoadAdapter(this);
		mRoadListView.setAdapter(mGuideRoadAdapter);
		mRoadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The map path is checked because a route without one has nothing to show full
				// screen.
				if(mRoadVos != null && mRoadVos.get(position) != null && mRoadVos.get(position).mapimg != null){
					showFullImage(mRoadVos.get(position).mapimg);
				}
			}
		});
		// Online, the route index is downloaded and parsed in the callback. Offline, XmlParser is
		// called with null bytes and the two flags swapped.
		if(Utils.isSysNetAvailable(getApplication())){
			HttpTask httpTask = new HttpTask(new HttpTask.OnSimpleHttpComplete(){

				@Override
				public void simpleComplete(byte[] result) {
					// Every completion, with or without data, takes one off the counter. For
					// example, with the index and two map downloads pending the count is 3, and
					// the dialog stays up until the third callback.
					decreaseShowCount();
					if ( getShowCount()<=0 ){
						dismissNetLoadingDialog();
					}
					
					if(result != null){
						// The parsed list replaces mRoadVos as a whole, so the adapter, which
						// reads the field on each call, sees the new routes after
						// notifyDataSetChanged.
						mRoadVos = XmlParser.readRoadVo(result,"http://app.exhibits.example/xml/CircuitList/index.xml", true, false);
						if(mRoadVos != null){
							MyLog.LogI("GuideActivity>>>>>>Test", mRoadVos.size());
							mGuideRoadAdapter.notifyDataSetChanged();
						}
					}
				}});
			httpTask.sendGetRequest("http://app.exhibits.example/xml/CircuitList/index.xml");
			// The counter goes up for each request sent, matching the single decrement in its
			// callback.
			increaceShowCount();
			showNetLoadingDialog();
		}else{
			mRoadVos = XmlParser.readRoadVo(null,"http://app.exhibits.example/xml/CircuitList/index.xml", false, true);
			if(mRoadVos != null){
				mGuideRoadAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	public void increaceShowCount() {
		mShowCount++;
	}


	public void decreaseShowCount() {
		mShowCount--;
	}


	public int getShowCount() {
		return mShowCount;
	}


	/**
	 * Checks that a '/'-separated path never climbs above its starting folder. Each real segment
	 * adds one level, ".." removes one, and empty or "." segments are ignored. For example
	 * "/xml/../a" goes 1, 0, 1 and passes, while "/../a" drops to -1 at its first ".." and returns
	 * false.
	 */
	private static boolean isWithinCacheDir(String relativePath) {
		int depth = 0;
		for (String segment : relativePath.split("/")) {
			if (segment.equals("..")) {
				if (--depth < 0) {
					return false;
				}
			} else if (segment.length() > 0 && !segment.equals(".")) {
				depth++;
			}
		}
		return true;
	}


	/**
	 * Creates the dialog once and reuses it; the user can cancel it, and the cancel listener does
	 * nothing more.
	 */
	public void showNetLoadingDialog(){
		if (mDialog == null){
			mDialog = new Dialog(this, R.style.loading_progress_dialog_style);
			mDialog.setContentView(R.layout.loading_progress_bar_layout);
			mDialog.setCancelable(true);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

				@Override
				public void onCancel(DialogInterface dialog) {
				}});
		}
		
		mDialog.show();
	}
	
	public boolean isShowingNetLoadingDialog(){
		if (mDialog != null && mDialog.isShowing()){
			return true;
		} else{
			return false;
		}
	}
	
	public void dismissNetLoadingDialog(){
		if (mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}
		MyLog.LogI("dismissNetLoadingDialog");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// onPause marks the app as in the background; the next screen's onResume clears the flag
		// again. onStop stops the music service only if the flag is still set.
		MuseumApplication.isBehind = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MuseumApplication.isBehind = false;
		
		// Music is restarted on every resume while the stored setting has it on.
		if (DataBaseAdapter.getInstance(this).isMusicOn()){
	    	startService(new Intent(this, MusicService.class));
	    }
	}
	private View winView;
	private PopupWindow mPopupWindows;
	/**
	 * Each call builds a new black, focusable full-screen popup over the main view. The dismiss
	 * listener drops the view reference when it closes.
	 */
	public void showFullImage(String path) {
		
		
		winView = Utils.getLayoutView(R.layout.full_image_layout,this);
		mPopupWindows = new PopupWindow (winView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);		
		mPopupWindows.setFocusable(true);
		mPopupWindows.setTouchable(true);
		mPopupWindows.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
		mPopupWindows.update();
		mPopupWindows.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
		mPopupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				winView = null;
				System.gc();
			}
		});
		
		// The image is read from the same SD-card cache key the list rows use, so it shows only if
		// that map has already been cached; otherwise the bitmap may be null and the popup stays
		// empty.
		Bitmap bitmap = FileCacheManager.loadImageFromSDCard("http://app.exhibits.example/xml/CircuitList/"+path);
		ImageView imageView = (ImageView) winView.findViewById(R.id.fullImage);
		imageView.setImageBitmap(bitmap);
	}
	@Override
	protected void onStop() {
		super.onStop();
		
		if (MuseumApplication.isBehind){
			stopService(new Intent(this, MusicService.class));
		}
	}


	/**
	 * Binds each route to a row and reads mRoadVos directly, so a null list gives zero rows.
	 */
	private class GuideRoadAdapter extends BaseAdapter{
		private LayoutInflater mInflater = null;
		
		public GuideRoadAdapter(Activity activity){
			mInflater = LayoutInflater.from(activity);
		}
		
		@Override
		public int getCount() {
			return mRoadVos != null?mRoadVos.size():0;
		}

		@Override
		public Object getItem(int position) {
			return mRoadVos != null?mRoadVos.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder{
			TextView textName;
			TextView guideRoadIntro;
			ImgViewTouchRoad guideRoadImg;
			
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A recycled row is reused only if it carries a ViewHolder tag; otherwise a new row is
			// inflated.
			if(convertView == null || convertView != null && convertView.getTag() == null){
				convertView = mInflater.inflate(R.layout.guide_road_list_item_layout,null);
				holder = new ViewHolder();
				holder.textName = (TextView)convertView.findViewById(R.id.guideRoadName);
				holder.guideRoadIntro = (TextView)convertView.findViewById(R.id.guideRoadIntro);
				holder.guideRoadImg = (ImgViewTouchRoad)convertView.findViewById(R.id.guideRoadImg);
				
				convertView.setTag(holder);
				
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// The bounds check keeps a row request from reading past a list that has been replaced
			// with a shorter one.
			if(mRoadVos != null && position < mRoadVos.size()){
				if(isEnglish){
					MyLog.LogI("=================english===========", " =================english===========");
					holder.textName.setText(mRoadVos.get(position).titleEN);
					holder.guideRoadIntro.setText(mRoadVos.get(position).introEN);
				}else{
					MyLog.LogI("=================zn===========", " =================zn===========");
					holder.textName.setText(mRoadVos.get(position).title);
					holder.guideRoadIntro.setText(mRoadVos.get(position).intro);
				}
				
				final ImageView img = holder.guideRoadImg;
				if(mRoadVos.get(position).mapimg != null){
					final int index = position;
					// The row remembers its route's map, so a late download for a route this
					// recycled row no longer shows is not put into it.
					final String mapimg = mRoadVos.get(index).mapimg;
					img.setTag(mapimg);
					// The cache is tried first; a download, and a loading-dialog step, happen only
					// on a cache miss.
					Bitmap bitmap = FileCacheManager.loadImageFromSDCard("http://app.exhibits.example/xml/CircuitList/"+mRoadVos.get(index).mapimg);
					if(bitmap != null){
						img.setImageBitmap(bitmap);
					}else{
						HttpTask httpTask = new HttpTask(new HttpTask.OnSimpleHttpComplete(){

							@Override
							public void simpleComplete(byte[] result) {
								decreaseShowCount();
								if ( getShowCount()<=0 ){
									dismissNetLoadingDialog();
								}
								if(result != null){
									Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
									// cache under the local directory, keeping the URL path after the host
									String localPath = ("http://app.exhibits.example/xml/CircuitList/"+mRoadVos.get(index).mapimg).substring("http://app.exhibits.example/".length()-1);
									// The image is saved only if its path stays within that
									// folder; it is still shown in the row either way.
									if(isWithinCacheDir(localPath)){
										FileCacheManager.SavePicInLocal(bitmap, "/.SuzhouMuseumTwo"+localPath);
									}
									if(mapimg.equals(img.getTag())){
										img.setImageBitmap(bitmap);
									}
								}
							}});
						httpTask.sendGetImageRequest("http://app.exhibits.example/xml/CircuitList/"+mRoadVos.get(index).mapimg);
						
						increaceShowCount();
						showNetLoadingDialog();
					}
					
					// Region hits use the map's tap point and the polygons stored with each route
					// item.
					holder.guideRoadImg.setOnClickPointListener(new ImgViewTouchRoad.OnClickPointListener(){

						@Override
						public void onClickPoint(PointF pointF, float mScreenWidth,
								float mScreenHeight) {
							
							// Each route item with at least one point becomes a polygon of (x, y)
							// pairs taken from element 0 and 1 of each stored point.
							if(mRoadVos.get(index).roadItems.size() > 0){
								for(int i=0;i<mRoadVos.get(index).roadItems.size();i++){
									
									if(mRoadVos.get(index).roadItems.get(i).chartItemPoint.points.size() > 0){
										PointF[] pointFs = new PointF[mRoadVos.get(index).roadItems.get(i).chartItemPoint.points.size()];
										for(int k=0;k<pointFs.length;k++){
											pointFs[k] = new PointF(mRoadVos.get(index).roadItems.get(i).chartItemPoint.points.get(k)[0],
													mRoadVos.get(index).roadItems.get(i).chartItemPoint.points.get(k)[1]);
										}
										// Every item whose polygon contains the tap starts the
										// exhibition screen with that item's appid, so overlapping
										// regions each open a screen.
										boolean isContain = Utils.isPolygonContainPoint(pointF, pointFs);
										if(isContain){
											Intent intent = new Intent();
											Bundle bd = new Bundle();
											bd.putString(SHOW_ROOT_ID, mRoadVos.get(index).roadItems.get(i).appid);
											intent.putExtras(bd);
											intent.setClass(GuideActivity.this, MuseumClassifiedExhibitionActivity.class);
											startActivity(intent);
										}
									}
									
								}
								
							}
						}});
				}
			}
			
			return convertView;
		}
		
	}
	
	
	
}
