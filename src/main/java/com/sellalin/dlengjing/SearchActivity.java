/*
 * Lets the user look up relics, either by a remote search or by matching against a locally held
 * relic list. On creation the list comes from the list already cached in XmlParser, from a
 * download of the index XML, or, with no network, from XmlParser without downloaded bytes; once it
 * is available, doExtraSearch runs a local match if the launching intent carried a query. The
 * search button instead sends the typed text to the remote search endpoint, and both paths open
 * RelicListActivity with the matched index ids or show a toast. mShowCount counts outstanding
 * requests so the shared loading dialog closes only after the last one completes. The lifecycle
 * methods use MuseumApplication.isBehind so background music keeps playing while moving between
 * activities that follow the same pattern.
 */
package com.sellalin.dlengjing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sellalin.dlengjing.application.DataBaseAdapter;
import com.sellalin.dlengjing.application.MuseumApplication;
import com.sellalin.dlengjing.data.RelicListElem;
import com.sellalin.dlengjing.data.SearchListElem;
import com.sellalin.dlengjing.utils.BaseActivity;
import com.sellalin.dlengjing.utils.HttpTask;
import com.sellalin.dlengjing.utils.MusicService;
import com.sellalin.dlengjing.utils.MyLog;
import com.sellalin.dlengjing.utils.RequestWrap;
import com.sellalin.dlengjing.utils.Utils;
import com.sellalin.dlengjing.utils.XmlParser;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchActivity extends BaseActivity {
	// 1.分别根据参数组成查询地址方式

	public static final String SEARCH_TYPE = "catype";
	/**
	 * Paging parameters for the remote search; doSearchRelicsNew always sends "1" and "200" for
	 * them.
	 */
	public static final String SEARCH_POS = "pos";
	public static final String SEARCH_PSIZE = "psize";
	public static final String SEARCH_CADATA = "cadata";
	/**
	 * Also the intent extra key under which SearchableActivity passes a query and from which
	 * doExtraSearch reads it.
	 */
	public static final String SEARCH_KEY = "query";

	/**
	 * Sent as the SEARCH_TYPE parameter on every remote search.
	 */
	public static final String SEARCH_TYPE_VALUE = "SearchWenWuA";

	/**
	 * Source for the local match; it stays null until a list loads, and while null doSearchRelics
	 * returns without searching.
	 */
	private ArrayList<RelicListElem> mRelicElemList = null;
	private EditText mInput;
	private Button mSearch;
    /**
     * Number of requests started with showNetLoadingDialog that have not yet completed.
     */
    private int mShowCount = 0;
    private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_layout);

		mInput = (EditText) findViewById(R.id.et_code_input);
		mSearch = (Button) findViewById(R.id.btn_search);
		mSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button runs the remote search, not the local match in doSearchRelics.
				doSearchRelicsNew(mInput.getText().toString());
			}
		});
        
        // An empty shared list means it has not been loaded yet, so it is fetched here.
        if(XmlParser.mRelicListItems.size() <= 0)
        {
            if(Utils.isSysNetAvailable(getApplication()))
            {
        
                new HttpTask(new HttpTask.OnSimpleHttpComplete()
                {
                    
                    @Override
                    public void simpleComplete(byte[] result)
                    {
                        // The count is decremented before the null check, so the dialog still
                        // closes when the request returned no bytes.
                        decreaseShowCount();
                        if(getShowCount() <= 0)
                        {
                            dismissNetLoadingDialog();
                        }

                        if(result != null)
                        {
                            mRelicElemList = XmlParser.readRelicListInfo(result, "http://host.example/xml/WenwuList/index.xml", true, false);
                            if(mRelicElemList != null)
                            {
                                // The intent query is matched only after the download has produced
                                // a list.
                                doExtraSearch();
                            }
                        }
                    }
                }).sendGetRequest("http://host.example/xml/WenwuList/index.xml");
                // The counter and dialog are raised after the request is sent; the callback above
                // lowers them again.
                increaceShowCount();
                showNetLoadingDialog();
            }
            else
            {
                mRelicElemList = XmlParser.readRelicListInfo(null, "http://host.example/xml/WenwuList/index.xml", false, true);
                if(mRelicElemList != null)
                {
                    doExtraSearch();
                }
            }
            
        }
        else
        {
            // This reuses the shared list object itself, so no parse is needed.
            mRelicElemList = XmlParser.mRelicListItems;
            doExtraSearch();
        }
        
        

	}

	/**
	 * Fills the input with the intent's query and runs the local match, so a query forwarded by
	 * SearchableActivity shows its results without a button press.
	 */
	private void doExtraSearch() {
		Intent i = getIntent();
		if (i != null) {
			String query = i.getStringExtra(SEARCH_KEY);
			if (query != null) {
				mInput.setText(query);
				doSearchRelics();
			}

		}
	}

	/**
	 * Builds the query map for a remote search; typing "abc" sends catype=SearchWenWuA, pos=1,
	 * psize=200, cadata=abc through RequestWrap.getEncodeUrlQuery.
	 */
	private void doSearchRelicsNew(String data) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put(SEARCH_TYPE, SearchActivity.SEARCH_TYPE_VALUE);
		hashMap.put(SEARCH_POS, "1");
		hashMap.put(SEARCH_PSIZE, "200");
		hashMap.put(SEARCH_CADATA, data);

		new HttpTask(new HttpTask.OnSimpleHttpComplete() {

			@Override
			public void simpleComplete(byte[] result) {
		         decreaseShowCount();
                if(getShowCount() <= 0)
                {
                    dismissNetLoadingDialog();
                }
				if (result != null) {
					ArrayList<SearchListElem> searchListElems = XmlParser
							.readSearchList(result);
					// Hands the parsed elements to the overload below, which opens the results
					// screen.
					doSearchRelicsNew(searchListElems);
				}
			}
		}).sendGetRequest(RequestWrap.getEncodeUrlQuery("http://host.example/AMAPI/SearchCenter.aspx",
				hashMap));
        increaceShowCount();
        showNetLoadingDialog();
	}

	/**
	 * A null list does nothing, not even a toast, while an empty list shows the no-result toast.
	 */
	private void doSearchRelicsNew(ArrayList<SearchListElem> searchListElems) {
		ArrayList<String> relicIndexIds = new ArrayList<String>();
		if(searchListElems != null)
		{
    		for (SearchListElem elem : searchListElems) {
    		    relicIndexIds.add(elem.mIndex);
    		}
    
    		if (relicIndexIds.size() > 0) {
    			Intent intent = new Intent(this, RelicListActivity.class);
    			String[] ids = relicIndexIds.toArray(new String[relicIndexIds
    					.size()]);
    			// RelicListActivity receives the matched ids under "grid_ids" and its title under
    			// "grid_title".
    			intent.putExtra("grid_ids", ids);
    			intent.putExtra("grid_title",
    					getString(R.string.search_result_title));
    			startActivity(intent);
    		} else {
    			Toast.makeText(this,
    					getString(R.string.no_relic_found_tips),
    					Toast.LENGTH_SHORT).show();
    		}
		}

	}

	private void doSearchRelics() {
		ArrayList<String> relicIndexIds = new ArrayList<String>();
		String keyToSearch = mInput.getText().toString();
		// An empty key or an unloaded list returns silently with no toast.
		if (keyToSearch.equals("") || (mRelicElemList == null)) {
			return;
		} else {
			for (RelicListElem elem : mRelicElemList) {

				// A relic matches when its twcode or mSerialNum equals the key exactly, or when
				// its mName contains the key (case-sensitive); with key "12", a name "Bowl 12"
				// matches but a twcode "123" does not.
				if (elem.twcode.equals(keyToSearch)
						|| elem.mSerialNum.equals(keyToSearch)
						|| elem.mName.contains(keyToSearch)) {
					relicIndexIds.add(elem.mIndex);
				}
			}

		}

		if (relicIndexIds.size() > 0) {
			Intent intent = new Intent(this, RelicListActivity.class);
			String[] ids = relicIndexIds.toArray(new String[relicIndexIds
					.size()]);
			intent.putExtra("grid_ids", ids);
			intent.putExtra("grid_title",
					getString(R.string.search_result_title));
			startActivity(intent);
		} else {
			Toast.makeText(this, getString(R.string.no_relic_found_tips),
					Toast.LENGTH_SHORT).show();
		}

	}
    public void increaceShowCount()
    {
        mShowCount++;
    }
    public void decreaseShowCount()
    {
        mShowCount--;
    }
    public int getShowCount()
    {
        return mShowCount;
    }
    
    /**
     * The dialog is created once and reused; cancelling only hides it, because the cancel listener
     * is empty, so pending requests still complete and decrement the counter.
     */
    public void showNetLoadingDialog()
    {
        if(mDialog == null)
        {
            mDialog = new Dialog(this, R.style.loading_progress_dialog_style);
            mDialog.setContentView(R.layout.loading_progress_bar_layout);
            mDialog.setCancelable(true);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                
                @Override
                public void onCancel(DialogInterface dialog)
                {
                }

                
            });
        }
        mDialog.show();
    }

    public boolean isShowingNetLoadingDialog()
    {
        if(mDialog != null && mDialog.isShowing())
        {
            return true;
        }

        return false;
    }

    /**
     * Leaves the dialog alone when it was never created or is already hidden, and logs in either
     * case.
     */
    public void dismissNetLoadingDialog()
    {
        if(mDialog != null && mDialog.isShowing())
        {
            mDialog.dismiss();
        }
        MyLog.LogI("dismissNetLoadingDialog");

    }
    @Override
    protected void onResume()
    {
    	super.onResume();
    	// Cleared here so that the previous activity's onStop, which runs after this resume,
    	// leaves the music playing.
    	MuseumApplication.isBehind = false;
    	if (DataBaseAdapter.getInstance(this).isMusicOn()) {
			Intent intent = new Intent(this, MusicService.class);
			startService(intent);
    	}   	
    }



    @Override
    protected void onPause()
    {
    	super.onPause();
    	// Set on pause so that onStop stops the music only if no other activity has resumed and
    	// cleared the flag in between.
    	MuseumApplication.isBehind = true;
    }
    @Override
    protected void onStop() {
    	super.onStop();
    	if (MuseumApplication.isBehind) {
    		Intent intent = new Intent(this, MusicService.class);		
    		stopService(intent);	
    		}
    }

}
