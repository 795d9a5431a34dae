/*
 * Shows a museum floor map built from a table of chart items parsed from a remote XML file, and
 * turns taps on that map into navigation. initFloorGuide makes sure the relic list and the shared
 * chart table are loaded, then calls showMap. showMap either lays out up to four floor buttons for
 * the children of rootID, or, when the activity was started with a ShowRootId extra, shows that
 * one item's map alone. Map images are read from an SD-card cache or downloaded, saved and shown,
 * and the floor buttons reload maps the same way; once a map is on screen, a tap listener
 * hit-tests the tap against child polygons and opens a nested instance of this activity, a relic
 * detail screen or a no-items dialog. All downloads share one counter, which keeps a single
 * loading dialog up until every pending callback has run.
 */
package com.sellalin.dlengjing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageCache;
import com.sellalin.dlengjing.application.DataBaseAdapter;
import com.sellalin.dlengjing.application.MuseumApplication;
import com.sellalin.dlengjing.data.ChartItem;
import com.sellalin.dlengjing.utils.FileCacheManager;
import com.sellalin.dlengjing.utils.HttpTask;
import com.sellalin.dlengjing.utils.ImgViewTouchMap;
import com.sellalin.dlengjing.utils.MusicService;
import com.sellalin.dlengjing.utils.MyLog;
import com.sellalin.dlengjing.utils.Utils;
import com.sellalin.dlengjing.utils.XmlParser;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class MuseumClassifiedExhibitionActivity extends SearchableActivity implements
	OnClickListener 
{
	/**
	 * Directory name handed to ImageCacheParams for this screen's image cache.
	 */
	private static final String IMAGE_CACHE_DIR = "thumbsMuseumClassifiedExhibitionActivity";
	/**
	 * Extras key naming the chart item this instance should show on its own. When it is absent,
	 * the instance shows the floor view of rootID. The tap listeners put the tapped item's key
	 * under this name to drill down one level.
	 */
	public static final String SHOW_ROOT_ID = "ShowRootId";
	/**
	 * Key of the chart item whose children become the floor buttons. It is static and assignable,
	 * so a change applies to every instance, including the indexes that onClick and the tap
	 * listeners read.
	 */
	public static String rootID = "16";
	
    /**
     * Static, so it is shared by every instance of this activity. Once one instance has loaded it,
     * later instances skip the fetch in initFloorGuide. An empty table counts as not loaded and is
     * fetched again.
     */
    private static Hashtable<String, ChartItem> sChartItems;

	private ImageCache mImageCache;
	/**
	 * Zoomable map view. It reports each tap together with the current scale factors, which the
	 * hit-test listeners multiply into the stored polygon points.
	 */
	private ImgViewTouchMap mMapImg;
	/**
	 * Set only when this instance fetched the chart table over the network. showMap then downloads
	 * the first map too, as it does whenever the network is up, instead of reading it from the SD
	 * card.
	 */
	private boolean isNeting = false;
	
	/**
	 * Holds the four floor buttons. It is hidden at creation and shown by showMap only in root
	 * mode, when the root has its own map or two to four children.
	 */
	private RadioGroup mExhibitionTitleLayout = null;
	private RadioButton mFloorOneButton = null;
	private RadioButton mFloorTwoButton = null;
	private RadioButton mFloorGroundButton = null;
	private RadioButton mFloorPalaceButton = null;
	
	/**
	 * Null means root mode. It is set once from the intent extras in onCreate and is not
	 * reassigned anywhere else in this class.
	 */
	private String mShowRootId = null;
	private TextView mTitleTextView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The extras are read before any view work, so showMap already knows which mode to use
		// when initFloorGuide calls it.
		Intent intent = getIntent();
		Bundle bd = intent.getExtras();
		if(bd != null) {
			mShowRootId = bd.getString(SHOW_ROOT_ID);
		}
 
		// Must come before setContentView, because Android rejects window feature requests made
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.classified_exhibition_layout);
		final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		// Gives the memory cache a 0.125 share, that is one eighth, of the memory budget as
		// ImageCache measures it.
		cacheParams.setMemCacheSizePercent(this, 0.125f);
		mImageCache = new ImageCache(cacheParams);
        ImageButton searcher = (ImageButton)findViewById(R.id.img_btn_search);
        searcher.setOnClickListener(new OnClickListener() {   
        	
			@Override
			public void onClick(View v) {
				doSearchRelic();
			}
		});
        
        // Hidden until showMap knows how many floors the root has, so the buttons never show with
        // their default labels.
        mExhibitionTitleLayout = (RadioGroup) findViewById(R.id.exhibitionTitleLayout);
        mExhibitionTitleLayout.setVisibility(View.GONE);
        mFloorOneButton = (RadioButton) findViewById(R.id.floorOneButton);
        mFloorTwoButton = (RadioButton) findViewById(R.id.floorTwoButton);
        mFloorGroundButton = (RadioButton) findViewById(R.id.floorGroundButton);
        mFloorPalaceButton = (RadioButton) findViewById(R.id.floorPalaceButton);
        // All four buttons go to this activity's onClick, which tells them apart by view id.
        mFloorOneButton.setOnClickListener(this);
        mFloorTwoButton.setOnClickListener(this);
        mFloorGroundButton.setOnClickListener(this);
        mFloorPalaceButton.setOnClickListener(this);
        
        mTitleTextView = (TextView) findViewById(R.id.title);
        // Placeholder title. showMap overwrites it with the chart item's localized title once the
        // data is in.
        mTitleTextView.setText(R.string.exhibition_room);

		mMapImg = (ImgViewTouchMap)findViewById(R.id.imageView);
		
		// Runs last, so every view field that it and showMap touch is already bound.
		initFloorGuide();
	}
	
	private void showNoItems() {
		// Shown when a tapped region has neither a map of its own nor a relic id. The confirm
		// handler is empty, so the dialog only offers dismissal.
		Dialog tDialog = Utils.createAlertDialog(this, getString(R.string.tishi),  getString(R.string.noItemsTips),
                getString(R.string.confirm), null, new Dialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }, null);
        tDialog.show();
	}

	private void showItemList(ArrayList<String> locList, String title) {
		Intent intent = new Intent(this, RelicListActivity.class);
		String[] ids = locList.toArray(new String[locList.size()]);
    	intent.putExtra("grid_ids", ids);
		intent.putExtra("grid_title", title);
		startActivity(intent);
	}
	/**
     * 楼层导览初始化
     */
    private void initFloorGuide() {
        // A relic tap looks its package up in the relic list; fill it as SearchActivity does.
        if (XmlParser.mRelicListItems.size() <= 0) {
            // The relic list is needed only when a relic region is tapped. The online fetch is
            // asynchronous and does not raise the loading dialog, so the map can appear before the
            // list is filled; until then, a relic tap sends an empty remote_file.
            if (Utils.isSysNetAvailable(getApplication())) {
                new HttpTask(new HttpTask.OnSimpleHttpComplete() {
                    public void simpleComplete(byte[] result) {
                        XmlParser.readRelicListInfo(result, "http://host.example/xml/WenwuList/index.xml", true, false);
                    }
                }).sendGetRequest("http://host.example/xml/WenwuList/index.xml");
            } else {
                // Offline, the parser is called with null bytes and the two flags swapped, the
                // same offline call shape used for the chart table below.
                XmlParser.readRelicListInfo(null, "http://host.example/xml/WenwuList/index.xml", false, true);
            }
        }
        // A null or empty table triggers a load. Otherwise the table left by an earlier instance
        // is reused and the map is drawn at once, with no dialog.
        if (sChartItems == null || sChartItems.size() == 0)  {
            if (Utils.isSysNetAvailable(getApplication())) {
            	isNeting = true;
            	// The callback decrements the shared counter before anything else, so the dialog
            	// can close even if the result is null or does not parse. showMap runs only when
            	// parsing returns a table.
            	HttpTask task = new HttpTask(new HttpTask.OnSimpleHttpComplete() {
                    public void simpleComplete(byte[] result) {
                        decreaseShowCount();
                        if (getShowCount() <= 0) {
                            dismissNetLoadingDialog();
                        }
                        if (result != null) {
                    		sChartItems = XmlParser.readChartItemFile(result, "http://app.museum.example/xml/NewClass/index.xml", true, false);
                    		if(sChartItems != null) {
                    			showMap();
                    		}
                        }
                    }
                });
                task.sendGetRequest("http://app.museum.example/xml/NewClass/index.xml");
                // The counter and the dialog are raised right after the request is sent. Each
                // callback is paired with exactly one increment.
                increaceShowCount();
                showNetLoadingDialog();
	        }
	        else {
	    		// If the offline parse returns null, showMap is skipped, which leaves the default
	    		// title and the hidden buttons on screen.
	    		sChartItems = XmlParser.readChartItemFile(null, "http://app.museum.example/xml/NewClass/index.xml", false, true);
	    		if(sChartItems != null) {
	    			showMap();
	    		}
	        }
        } else {
        	showMap();
        }
    }
    
    private void showMap() {
    	// Does nothing for a null or empty table. Root mode checks the root's own map first and
    	// then its child count. Every tier looks children up by key, so each id in innerIds must
    	// be present in the table, or the field access on the lookup result throws.
    	if(sChartItems != null && sChartItems.size() > 0) 
    	{
    		if(mShowRootId == null) {
	    		if(sChartItems.get(rootID).mapimg != null && sChartItems.get(rootID).mapimg.length() > 0) {
	    			
		    		// Chinese locales get title and all others get entitle. The same split is used
		    		// for every label in this method.
		    		if(Locale.getDefault().getLanguage().equalsIgnoreCase("zh"))
		    		{
		    			mTitleTextView.setText(sChartItems.get(rootID).title);
		    		}
		    		else
		    		{
		    			mTitleTextView.setText(sChartItems.get(rootID).entitle);
		    		}
		    		mExhibitionTitleLayout.setVisibility(View.VISIBLE);
	    		}
	    		else if(sChartItems.get(rootID).innerIds.size() == 1) 
	    		{
	    			// With a single child, the title joins the root and child names with a hyphen;
	    			// a root titled A with child B shows A-B, and the button group stays hidden.
	    			// This branch reads the language from the resources configuration instead of
	    			// Locale.getDefault.
	    			if(this.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("zh"))
	    			{
	    				mTitleTextView.setText(sChartItems.get(rootID).title+"-"+sChartItems.get(sChartItems.get(rootID).innerIds.get(0)).title);
	    			}
	    			else
	    			{
	    				mTitleTextView.setText(sChartItems.get(rootID).entitle+"-"+sChartItems.get(sChartItems.get(rootID).innerIds.get(0)).entitle);
	    			}
	    			mExhibitionTitleLayout.setVisibility(View.GONE);
	    		}
	    		else if(sChartItems.get(rootID).innerIds.size()==2) {
	    			// Two children: the one and two buttons carry children 0 and 1. Only those two
	    			// buttons are made visible here.
	    			mFloorOneButton.setVisibility(View.VISIBLE);
	    			mFloorTwoButton.setVisibility(View.VISIBLE);
	    			if(Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) 
	    			{
	    				mFloorOneButton.setText(sChartItems.get(sChartItems.get(rootID).innerIds.get(0)).title);
	    				mFloorTwoButton.setText(sChartItems.get(sChartItems.get(rootID).innerIds.get(1)).title);
	    			}
	    			else
	    			{
	    				mFloorOneButton.setText(sChartItems.get(sChartItems.get(rootID).innerIds.get(0)).entitle);
	    				mFloorTwoButton.setText(sChartItems.get(sChartItems.get(rootID).innerIds.get(1)).entitle);
	    			}
	    			mExhibitionTitleLayout.setVisibility(View.VISIBLE);
	    		}
	    		else if(sChartItems.get(rootID).innerIds.size()==3) {
	    			// Three children: one, two and ground carry children 0, 1 and 2, in list
	    			// order.
	    			mFloorOneButton.setVisibility(View.VISIBLE);
	    			mFloorTwoButton.setVisibility(View.VISIBLE);
	    			mFloorGroundButton.setVisibility(View.VISIBLE);
	    			if(Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) 
	    			{
	    				mFloorOneButton.setText(sChartItems.get(sChartItems.get(rootID).innerIds.get(0)).title);
	    				mFloorTwoButton.setText(sChartItems.get(sChartItems.get(rootID).innerIds.get(1)).title);
	    				mFloorGroundButton.setText(sChartItems.get(sChartItems.get(rootID).innerIds.get(2)).title);
	    			}
	    			else
	    			{
	    				mFloorOneButton.setText(sChartItems.get(sChartItems.get(rootID).innerIds.get(0)).entitle);
	    				mFloorTwoButton.setText(sChartItems.get(sChartItems.get(rootID).innerIds.get(1)).entitle);
	    				mFloorGroundButton.setText(sChartItems.get(sChartItems.get(rootID).innerIds.get(2)).entitle);
	    			}
	    			mExhibitionTitleLayout.setVisibility(View.VISIBLE);
	    		}
	    		else if(sChartItems.get(rootID).innerIds.size()==4) {
	    			// Four children shift the order. Palace takes child 0, and one, two and ground
	    			// take children 1 to 3, which is why onClick offsets its indexes by one in
	    			// this case.
	    			mFloorOneButton.setVisibility(View.VISIBLE);
	    			mFloorTwoButton.setVisibility(View.VISIBLE);
	    			mFloorGroundButton.setVisibility(View.VISIBLE);
	    			mFloorPalaceButton.setVisibility(View.VISIBLE);
	    			if(Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) 
	    			{
	    				mFloorOneButton.setText(sChartItems.get(sChartItems.get(rootID).innerIds.get(1)).title);
	    				mFloorTwoButton.setText(sChartItems.get(sChartItems.get(rootID).innerIds.get(2)).title);
	    				mFloorGroundButton.setText(sChartItems.get(sChartItems.get(rootID).innerIds.get(3)).title);
	    				mFloorPalaceButton.setText(sChartItems.get(sChartItems.get(rootID).innerIds.get(0)).title);
	    			}
	    			else
	    			{
	    				mFloorOneButton.setText(sChartItems.get(sChartItems.get(rootID).innerIds.get(1)).entitle);
	    				mFloorTwoButton.setText(sChartItems.get(sChartItems.get(rootID).innerIds.get(2)).entitle);
	    				mFloorGroundButton.setText(sChartItems.get(sChartItems.get(rootID).innerIds.get(3)).entitle);
	    				mFloorPalaceButton.setText(sChartItems.get(sChartItems.get(rootID).innerIds.get(0)).entitle);
	    			}
	    			mExhibitionTitleLayout.setVisibility(View.VISIBLE);
	    			
	    			
	    			// Online: download and save the first floor map. Offline: read it from the SD-card
	    			// cache. Either way the hit regions are bound to child index 1.
	    			if (isNeting || Utils.isSysNetAvailable(getApplication()))
	    			{
			    		HttpTask task = new HttpTask(new HttpTask.OnSimpleHttpComplete() {
			
			                public void simpleComplete(byte[] result) {
			                    decreaseShowCount();
			                    if (getShowCount() <= 0) {
			                        dismissNetLoadingDialog();
			                    }
			
			                    if (result != null) {
			                		// decodeByteArray returns null for bytes that are not an
			                		// image. In that case nothing is saved, shown or bound, and
			                		// the view keeps its previous content.
			                		Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
			                		if(bitmap != null) {
			                			// The local path keeps the URL from the slash after the
			                			// host onward. The host prefix is 26 characters long, so
			                			// the cut at index 25 turns the URL for mapimg f1.png into
			                			// /xml/NewClass/f1.png, and the fixed hidden-directory
			                			// name is put in front of that.
			                			FileCacheManager.SavePicInLocal(bitmap, "/.SuzhouMuseumTwo"+("http://app.museum.example/xml/NewClass/"+sChartItems.get(sChartItems.get(rootID).innerIds.get(1)).mapimg).substring("http://app.museum.example/".length()-1));
					    				mMapImg.setImageBitmap(bitmap);
			        		    		// Binding after setImageBitmap ties the hit regions to the
			        		    		// map that is now on screen. Index 1 is the child shown on
			        		    		// the one button in the four-child layout.
			        		    		setOnclickPoint(rootID, 1);
			                		}
			                    }
			                }
			            });
			            task.sendGetImageRequest("http://app.museum.example/xml/NewClass/"+sChartItems.get(sChartItems.get(rootID).innerIds.get(1)).mapimg);
			            // Same ordering as the chart fetch: the counter goes up after sending and
			            // comes down in the callback.
			            increaceShowCount();
			            showNetLoadingDialog();
	    			}
	    			else
	    			{
						// Offline, a cache miss leaves the map empty and binds no tap listener.
						Bitmap bitmap = FileCacheManager.loadImageFromSDCard("http://app.museum.example/xml/NewClass/"+sChartItems.get(sChartItems.get(rootID).innerIds.get(1)).mapimg);
						if(bitmap != null) {
		    				mMapImg.setImageBitmap(bitmap);
		    				setOnclickPoint(rootID, 1);
		    			}
	    			}
	    		}
    		}
    		else {
    			// Single-item mode acts only when the item has its own map. It hides every button
    			// and the group, then tries the SD card before downloading, and it does not check
    			// the network state.
    			if(sChartItems.get(mShowRootId).mapimg != null && sChartItems.get(mShowRootId).mapimg.length() > 0) {
	    			if(Locale.getDefault().getLanguage().equalsIgnoreCase("zh"))
		    		{
		    			mTitleTextView.setText(sChartItems.get(mShowRootId).title);
		    		}
		    		else
		    		{
		    			mTitleTextView.setText(sChartItems.get(mShowRootId).entitle);
		    		}
		    		
	    			mFloorOneButton.setVisibility(View.GONE);
	    			mFloorTwoButton.setVisibility(View.GONE);
	    			mFloorGroundButton.setVisibility(View.GONE);
	    			mFloorPalaceButton.setVisibility(View.GONE);
		    		mExhibitionTitleLayout.setVisibility(View.GONE);
		    		Bitmap bitmap = FileCacheManager.loadImageFromSDCard("http://app.museum.example/xml/NewClass/"+sChartItems.get(mShowRootId).mapimg);
		    		if(bitmap != null)
		    		{
		    			mMapImg.setImageBitmap(bitmap);
		    			// Taps here test the item's direct children, not the grandchildren that
		    			// root mode tests.
		    			setSingleOnclickPoint(mShowRootId);
		    		}
		    		else
		    		{
		    			HttpTask task = new HttpTask(new HttpTask.OnSimpleHttpComplete() {
							
			                public void simpleComplete(byte[] result) {
			                    decreaseShowCount();
			                    if (getShowCount() <= 0) {
			                        dismissNetLoadingDialog();
			                    }
			
			                    if (result != null) {
			                    	Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
			        				FileCacheManager.SavePicInLocal(bitmap, "/.SuzhouMuseumTwo"+("http://app.museum.example/xml/NewClass/"+sChartItems.get(mShowRootId).mapimg).substring("http://app.museum.example/".length()-1));
			        				
			        				mMapImg.setImageBitmap(bitmap);
			        				setSingleOnclickPoint(mShowRootId);
			                    }
			                }
			            });
			            task.sendGetImageRequest("http://app.museum.example/xml/NewClass/"+sChartItems.get(mShowRootId).mapimg);
			            increaceShowCount();
			            showNetLoadingDialog();
		    		}
	    		}
    		}
    	}
    }
    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On an OK result from a launched activity, the map's zoom is reset and it is redrawn. For
		// any other result the map keeps its current state.
		if(resultCode == RESULT_OK)
		{
			mMapImg.resetScaleAnimation();
			mMapImg.postInvalidate();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Number of downloads started whose callbacks have not yet run. Every callback dismisses the
	 * loading dialog once this falls to zero or below.
	 */
	private int mShowCount = 0;
    public void increaceShowCount() {
        mShowCount++;
    }

    public void decreaseShowCount() {
        mShowCount--;
    }

    public int getShowCount() {
        return mShowCount;
    }
    private Dialog mDialog;
    public void showNetLoadingDialog() {
        if (mDialog == null) {
        	// Created once and reused, so repeated calls show the same dialog again instead of
        	// stacking new ones.
        	mDialog = new Dialog(this, R.style.loading_progress_dialog_style);
            mDialog.setContentView(R.layout.loading_progress_bar_layout);
            // Cancelable: the back key hides the dialog, the empty listener leaves the counter as
            // it is, and pending callbacks still run and decrement it.
            mDialog.setCancelable(true);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                }
            });
        }
        mDialog.show();
    }

    public boolean isShowingNetLoadingDialog() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismissNetLoadingDialog() {
        // The guard makes the call harmless when no dialog was ever created or it is already
        // hidden. The log line is written in either case.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        MyLog.LogI("dismissNetLoadingDialog");
    }
   
    /**
     * Binds a tap listener to the map that tests one item's direct children. For each child that
     * has polygon points, the stored image coordinates are multiplied by the view's scale factors;
     * a point (100, 40) at scaleX 2 and scaleY 1.5 becomes (200, 60). The first child whose
     * polygon contains the tap decides the action and ends the loop. Children without points are
     * skipped, so a tap outside every polygon does nothing.
     */
    private void setSingleOnclickPoint(final String tId) {
		mMapImg.setOnClickPointListener(new ImgViewTouchMap.OnClickPointListener() {
			@Override
			public void onClickPoint(PointF pointF, float scaleX,
					float scaleY) {
				if(sChartItems.get(tId).innerIds.size() > 0) {
					for(int i=0; i<sChartItems.get(tId).innerIds.size(); i++)
					{
						String key = sChartItems.get(tId).innerIds.get(i);
						if(sChartItems.get(key).chartItemPoint.points.size() > 0)
						{
							PointF pointFs[] = new PointF[sChartItems.get(key).chartItemPoint.points.size()];
							for(int k=0; k<pointFs.length; k++)
							{
								pointFs[k] = new PointF(sChartItems.get(key).chartItemPoint.points.get(k)[0]*scaleX, sChartItems.get(key).chartItemPoint.points.get(k)[1]*scaleY);
							}
							if(Utils.isPolygonContainPoint(pointF, pointFs))
							{
								
								// Order of precedence: a child with its own map opens a new
								// instance of this activity in single-item mode for that key.
								// Otherwise, an id starting with ww opens the relic detail screen,
								// and anything else shows the no-items dialog.
								if((sChartItems.get(key).mapimg != null && sChartItems.get(key).mapimg.length()>0))
								{
									Intent intent = new Intent();
									Bundle bd = new Bundle();
									bd.putString(SHOW_ROOT_ID, key);
									intent.putExtras(bd);
									intent.setClass(MuseumClassifiedExhibitionActivity.this, MuseumClassifiedExhibitionActivity.class);
						            startActivity(intent);
						            break;
								}
								else if (sChartItems.get(key).id.startsWith("ww"))
								{
									Intent wenwuIntent = new Intent(MuseumClassifiedExhibitionActivity.this, RelicDetailActivity.class);
									String file = "";
									// Linear search of the relic list, comparing wwid with mIndex.
									// When no entry matches, remote_file is sent as an empty
									// string.
									for (int f = 0; f < XmlParser.mRelicListItems.size(); f++)
		                            {
		                                if (sChartItems.get(key).wwid
		                                        .equals(XmlParser.mRelicListItems.get(f).mIndex))
		                                {
		                                    file = XmlParser.mRelicListItems.get(f).mRemoteSrcName;
		                                    break;
		                                }
		                            }
									wenwuIntent.putExtra("remote_file", file);
									MuseumClassifiedExhibitionActivity.this.startActivity(wenwuIntent);
									break;
								}
								else {
									showNoItems();
									break;
								}
							}
						}
					}
				}
			}
		});
    }
    
    /**
     * Same hit-test and actions as setSingleOnclickPoint, but one level deeper. The regions are
     * the children of child number index of tRootID; index 1 under rootID, for example, tests the
     * items in that floor's innerIds. index must be below the root's child count, and the root and
     * the floor must both be in the table when a tap arrives.
     */
    private void setOnclickPoint(final String tRootID, final int index) {
		mMapImg.setOnClickPointListener(new ImgViewTouchMap.OnClickPointListener() {
			@Override
			public void onClickPoint(PointF pointF, float scaleX,
					float scaleY) {
				if(sChartItems.get(sChartItems.get(tRootID).innerIds.get(index)).innerIds.size() > 0) {
					for(int i=0; i<sChartItems.get(sChartItems.get(tRootID).innerIds.get(index)).innerIds.size(); i++)
					{
						String key = sChartItems.get(sChartItems.get(tRootID).innerIds.get(index)).innerIds.get(i);
						if(sChartItems.get(key).chartItemPoint.points.size() > 0)
						{
							PointF pointFs[] = new PointF[sChartItems.get(key).chartItemPoint.points.size()];
							for(int k=0; k<pointFs.length; k++)
							{
								pointFs[k] = new PointF(sChartItems.get(key).chartItemPoint.points.get(k)[0]*scaleX, sChartItems.get(key).chartItemPoint.points.get(k)[1]*scaleY);
							}
							if(Utils.isPolygonContainPoint(pointF, pointFs))
							{
								
								if((sChartItems.get(key).mapimg != null && sChartItems.get(key).mapimg.length()>0))
								{
									Intent intent = new Intent();
									Bundle bd = new Bundle();
									bd.putString(SHOW_ROOT_ID, key);
									intent.putExtras(bd);
									intent.setClass(MuseumClassifiedExhibitionActivity.this, MuseumClassifiedExhibitionActivity.class);
						            startActivity(intent);
						            break;
								}
								else if (sChartItems.get(key).id.startsWith("ww"))
								{
									Intent wenwuIntent = new Intent(MuseumClassifiedExhibitionActivity.this, RelicDetailActivity.class);
									String file = "";
									for (int f = 0; f < XmlParser.mRelicListItems.size(); f++)
		                            {
		                                if (sChartItems.get(key).wwid
		                                        .equals(XmlParser.mRelicListItems.get(f).mIndex))
		                                {
		                                    file = XmlParser.mRelicListItems.get(f).mRemoteSrcName;
		                                    break;
		                                }
		                            }
									wenwuIntent.putExtra("remote_file", file);
									MuseumClassifiedExhibitionActivity.this.startActivity(wenwuIntent);
									break;
								}
								else {
									showNoItems();
									break;
								}
							}
						}
					}
				}
			}
		});
    }

	@Override
	public void onClick(View v) {
		// Each button loads the map of the child of rootID that showMap put on its label: with
		// four children palace 0, one 1, two 2, ground 3; with two or three, one 0, two 1,
		// ground 2. Each tries the SD-card cache first, then downloads, saves and binds the same
		// index.
		final int first = sChartItems.get(rootID).innerIds.size() == 4 ? 1 : 0;
		if(v.getId() == R.id.floorPalaceButton) {
    		Bitmap bitmap = FileCacheManager.loadImageFromSDCard("http://app.museum.example/xml/NewClass/"+sChartItems.get(sChartItems.get(rootID).innerIds.get(0)).mapimg);
    		if(bitmap != null)
    		{
    			mMapImg.setImageBitmap(bitmap);
    			setOnclickPoint(rootID, 0);
    		}
    		else
    		{
    			HttpTask task = new HttpTask(new HttpTask.OnSimpleHttpComplete() {
					
	                public void simpleComplete(byte[] result) {
	                    decreaseShowCount();
	                    if (getShowCount() <= 0) {
	                        dismissNetLoadingDialog();
	                    }
	
	                    if (result != null) {
	                    	Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
	        				FileCacheManager.SavePicInLocal(bitmap, "/.SuzhouMuseumTwo"+("http://app.museum.example/xml/NewClass/"+sChartItems.get(sChartItems.get(rootID).innerIds.get(0)).mapimg).substring("http://app.museum.example/".length()-1));
	        				
	        				mMapImg.setImageBitmap(bitmap);
	        				setOnclickPoint(rootID, 0);
	                    }
	                }
	            });
	            // Same download pattern as showMap: the counter goes up after sending, and the
	            // callback brings it down, dismisses the dialog at zero, then saves, shows and
	            // binds the map.
	            task.sendGetImageRequest("http://app.museum.example/xml/NewClass/"+sChartItems.get(sChartItems.get(rootID).innerIds.get(0)).mapimg);
	            increaceShowCount();
	            showNetLoadingDialog();
    		}
    	}
    	else if(v.getId() == R.id.floorOneButton) {
    		Bitmap bitmap = FileCacheManager.loadImageFromSDCard("http://app.museum.example/xml/NewClass/"+sChartItems.get(sChartItems.get(rootID).innerIds.get(first)).mapimg);
    		if(bitmap != null)
    		{
    			mMapImg.setImageBitmap(bitmap);
    			setOnclickPoint(rootID, first);
    		}
    		else
    		{
    			HttpTask task = new HttpTask(new HttpTask.OnSimpleHttpComplete() {
					
	                public void simpleComplete(byte[] result) {
	                    decreaseShowCount();
	                    if (getShowCount() <= 0) {
	                        dismissNetLoadingDialog();
	                    }
	
	                    if (result != null) {
	                    	Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
	        				FileCacheManager.SavePicInLocal(bitmap, "/.SuzhouMuseumTwo"+("http://app.museum.example/xml/NewClass/"+sChartItems.get(sChartItems.get(rootID).innerIds.get(first)).mapimg).substring("http://app.museum.example/".length()-1));
	        				
	        				mMapImg.setImageBitmap(bitmap);
	        				setOnclickPoint(rootID, first);
	                    }
	                }
	            });
	            task.sendGetImageRequest("http://app.museum.example/xml/NewClass/"+sChartItems.get(sChartItems.get(rootID).innerIds.get(first)).mapimg);
	            increaceShowCount();
	            showNetLoadingDialog();
    		}
    	}
    	else if(v.getId() == R.id.floorTwoButton) {
    		Bitmap bitmap = FileCacheManager.loadImageFromSDCard("http://app.museum.example/xml/NewClass/"+sChartItems.get(sChartItems.get(rootID).innerIds.get(first + 1)).mapimg);
    		if(bitmap != null)
    		{
    			mMapImg.setImageBitmap(bitmap);
    			setOnclickPoint(rootID, first + 1);
    		}
    		else
    		{
    			HttpTask task = new HttpTask(new HttpTask.OnSimpleHttpComplete() {
					
	                public void simpleComplete(byte[] result) {
	                    decreaseShowCount();
	                    if (getShowCount() <= 0) {
	                        dismissNetLoadingDialog();
	                    }
	
	                    if (result != null) {
	                    	Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
	        				FileCacheManager.SavePicInLocal(bitmap, "/.SuzhouMuseumTwo"+("http://app.museum.example/xml/NewClass/"+sChartItems.get(sChartItems.get(rootID).innerIds.get(first + 1)).mapimg).substring("http://app.museum.example/".length()-1));
	        				
	        				mMapImg.setImageBitmap(bitmap);
	        				setOnclickPoint(rootID, first + 1);
	                    }
	                }
	            });
	            task.sendGetImageRequest("http://app.museum.example/xml/NewClass/"+sChartItems.get(sChartItems.get(rootID).innerIds.get(first + 1)).mapimg);
	            increaceShowCount();
	            showNetLoadingDialog();
    		}
    	}
    	else if(v.getId() == R.id.floorGroundButton) {
    		Bitmap bitmap = FileCacheManager.loadImageFromSDCard("http://app.museum.example/xml/NewClass/"+sChartItems.get(sChartItems.get(rootID).innerIds.get(first + 2)).mapimg);
    		if(bitmap != null)
    		{
    			mMapImg.setImageBitmap(bitmap);
    			setOnclickPoint(rootID, first + 2);
    		}
    		else
    		{
    			HttpTask task = new HttpTask(new HttpTask.OnSimpleHttpComplete() {
					
	                public void simpleComplete(byte[] result) {
	                    decreaseShowCount();
	                    if (getShowCount() <= 0) {
	                        dismissNetLoadingDialog();
	                    }
	
	                    if (result != null) {
	                    	Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
	        				FileCacheManager.SavePicInLocal(bitmap, "/.SuzhouMuseumTwo"+("http://app.museum.example/xml/NewClass/"+sChartItems.get(sChartItems.get(rootID).innerIds.get(first + 2)).mapimg).substring("http://app.museum.example/".length()-1));
	        				
	        				mMapImg.setImageBitmap(bitmap);
	        				setOnclickPoint(rootID, first + 2);
	                    }
	                }
	            });
	            task.sendGetImageRequest("http://app.museum.example/xml/NewClass/"+sChartItems.get(sChartItems.get(rootID).innerIds.get(first + 2)).mapimg);
	            increaceShowCount();
	            showNetLoadingDialog();
    		}
    	}
	}
	
/* 检测是否使用SD卡*/
      
    public boolean existSDcard() {
        // Reports whether external storage is mounted, and shows a short toast with the outcome
        // either way.
        boolean bool = false;
         
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, "SD被加载了", Toast.LENGTH_SHORT).show();
            bool = true;
        } else {
            bool = false;
            Toast.makeText(this, "SD卡没有加载", Toast.LENGTH_SHORT).show();
        }
        return bool;
    }
	@Override
	protected void onResume()
	{
		super.onResume();
		// Shared flag across the app's activities: cleared on every resume and set on every pause,
		// so onStop can tell whether another screen came forward.
		MuseumApplication.isBehind = false;
		// Music is started on each resume while the database setting is on. startService on a
		// service that is already running delivers another start command rather than creating a
		// second instance.
		if(DataBaseAdapter.getInstance(this).isMusicOn()) {
    		Intent tIntent = new Intent(this, MusicService.class);
    		startService(tIntent);
	    }
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MuseumApplication.isBehind = true;
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Android pauses this activity, resumes the next one and only then stops this one. If the
		// next activity clears the flag in its own onResume, the music keeps playing; it stops
		// only when no resume followed, as when the app goes to the background.
		if(MuseumApplication.isBehind) {
    		Intent tIntent = new Intent(this, MusicService.class);
    		stopService(tIntent);
		}
	}
	

}
