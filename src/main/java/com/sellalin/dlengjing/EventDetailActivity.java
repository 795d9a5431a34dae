/*
 * Displays one event's details, fetched by the id passed as the item_index extra, together with
 * its like count. With a network, onCreate downloads the event's index XML and parses the reply;
 * without one, the parser is given the same URL and no bytes. show() fills the views in Chinese or
 * English by locale and then requests the current like count, while the like button sends an add
 * to the same counter endpoint. mShowCount tracks requests in flight, so the shared loading dialog
 * is dismissed only once the last reply has arrived.
 */
package com.sellalin.dlengjing;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalin.dlengjing.application.DataBaseAdapter;
import com.sellalin.dlengjing.application.MuseumApplication;
import com.sellalin.dlengjing.data.CounterVo;
import com.sellalin.dlengjing.data.EventDetailItemInfo;
import com.sellalin.dlengjing.utils.HttpTask;
import com.sellalin.dlengjing.utils.MusicService;
import com.sellalin.dlengjing.utils.MyLog;
import com.sellalin.dlengjing.utils.RequestWrap;
import com.sellalin.dlengjing.utils.Utils;
import com.sellalin.dlengjing.utils.XmlParser;

import java.util.HashMap;
import java.util.Locale;

public class EventDetailActivity extends SearchableActivity
{

    private TextView mContent;
    private ImageButton mBtnSearch;
    private Button mBtnShare;
    private TextView mMuseumName;
    private TextView mEventName;
    private TextView mEventTime;
    private TextView mEventAddr;
    private Button mBtnYuYue;
    private Button mBtnPinglun;
    /**
     * Empty until show() runs; the share button does nothing while it stays empty.
     */
    private String mTextToShare = "";
    private String mEventId;
    private Dialog mDialog;
    /**
     * Null until an event is parsed; the like button returns early while it is null.
     */
    private EventDetailItemInfo event = null;

    private TextView btnPinglunNum = null;
    /**
     * Requests in flight: incremented after each HTTP request is sent and decremented first in
     * each reply callback.
     */
    private int mShowCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.event_detail);

        mContent = (TextView) findViewById(R.id.tv_event_content);

        mBtnSearch = (ImageButton) findViewById(R.id.img_btn_search);

        mBtnShare = (Button) findViewById(R.id.btn_share);

        mMuseumName = (TextView) findViewById(R.id.tv_museum);
        mEventName = (TextView) findViewById(R.id.tv_event_name);
        mEventTime = (TextView) findViewById(R.id.tv_show_time);
        mEventAddr = (TextView) findViewById(R.id.tv_show_addr);
        mBtnYuYue = (Button) findViewById(R.id.btnYuyue);
        mBtnPinglun = (Button) findViewById(R.id.btnPinglun);
        btnPinglunNum = (TextView) findViewById(R.id.btnPinglunNum);

        mBtnShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!mTextToShare.equals(""))
                {
                    shareTxtMsg();
                }
            }
        });

        mBtnSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doSearchRelic();
            }
        });

        Intent i = getIntent();
        if (i != null)
        {
            // Without this extra the id stays null, and show() then skips filling the text fields.
            mEventId = i.getStringExtra("item_index");
        }

        mBtnYuYue.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // Opens the reservation link from the parsed event; show() makes this button
                // visible only when that link is non-empty.
                Uri uri = Uri.parse(event.reservation);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });

        mBtnPinglun.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Sends Option=add to the counter endpoint. The reply's count replaces the label,
                // or "0" when the reply has no count. Before an event is shown there is nothing to
                // like.
                if(event == null)
                {
                    return;
                }
                if(Utils.isSysNetAvailable(getApplication())){
                    HashMap<String, String> hashMapArrive = new HashMap<String, String>();
                    // Same AppType and AppID as the count request in show(), plus Option=add, so
                    // both replies write to the same label.
                    hashMapArrive.put("AppType", "likenews");
                    hashMapArrive.put("AppID", event.mBkgImageNameOfContent);
                    hashMapArrive.put("Option", "add");

                    new HttpTask(new HttpTask.OnSimpleHttpComplete() {
                        @Override
                        public void simpleComplete(byte[] result)
                        {
                            // Decrementing before the check means this reply no longer counts;
                            // with one request pending, the count goes from 1 to 0 and the dialog
                            // closes.
                            decreaseShowCount();
                            if(getShowCount() <= 0)
                            {
                                dismissNetLoadingDialog();
                            }

                            if(result != null)
                            {
                                CounterVo counterVo = XmlParser.readLikeVo(result);
                                if(counterVo.getCount() != null)
                                {
                                    btnPinglunNum.setText(counterVo.getCount());
                                }
                                else
                                {
                                    btnPinglunNum.setText("0");
                                }
                            }
                        }
                    })  .sendGetRequest(RequestWrap.getEncodeUrlQuery("http://app.museum.example/AMAPI/CounterAndAddCenter.aspx", 
                                                                        hashMapArrive));

                    increaceShowCount();
                    showNetLoadingDialog();
                }else{
                    // Offline, no request is sent and only a short toast is shown.
                    Toast.makeText(EventDetailActivity.this, "没有网络无法进行评论", Toast.LENGTH_SHORT).show();
                }
                   

            }
        });

        if(Utils.isSysNetAvailable(getApplication()))
        {
            HttpTask httpTask = new HttpTask(new HttpTask.OnSimpleHttpComplete() {
                @Override
                public void simpleComplete(byte[] result)
                {
                    decreaseShowCount();
                    // Trace: this fetch raised the count to 1; here it drops to 0 and the dialog
                    // closes, then show() sends the like-count request, raising the count back to
                    // 1 and showing the dialog again until that reply arrives.
                    if(getShowCount()<=0)
                    {
                        dismissNetLoadingDialog();
                    }
                    if(result != null)
                    {
                        // The online parse passes the downloaded bytes with the page URL; the
                        // offline branch below passes null bytes with the same URL and the two
                        // flags reversed.
                        event = XmlParser.readEventDetailConfig(result, 
                                "http://app.museum.example/xml/newNewsList/"+mEventId+"/index.xml",
                                true,
                                false);
                        if(event != null)
                        {
                            show();
                        }
                    }
                }
            });
            httpTask.sendGetRequest("http://app.museum.example/xml/newNewsList/"+mEventId+"/index.xml");
            increaceShowCount();
            showNetLoadingDialog();
        }
        else
        {
            // offline: read the cached configuration
            event = XmlParser.readEventDetailConfig(null, 
                    "http://app.museum.example/xml/newNewsList/"+mEventId+"/index.xml",
                    false,
                    true);
            if(event != null)
            {
                show();
            }
        }
    }

    private void show()
    {
        // The text fields are filled only when an id came with the intent, but the reservation and
        // like parts below run for any non-null event.
        if (mEventId != null) {
            mContent.setText(event.mTextContent);
            mContent.setMovementMethod(ScrollingMovementMethod.getInstance());

            mMuseumName.setText(getString(R.string.subo_name));
            // Any default-locale language code other than zh falls back to the English fields,
            // including the English share text.
            if(Locale.getDefault().getLanguage().equalsIgnoreCase("zh"))
            {
                mEventName.setText(event.mSummary);
                mEventTime.setText(event.mTime);
                mEventAddr.setText(event.mAddr);
                mTextToShare = event.mWeiboTxt;
            }
            else
            {
                mEventName.setText(event.mSummaryEn);
                mEventTime.setText(event.mTime_En);
                mEventAddr.setText(event.mAddr_EN);
                mTextToShare = event.mWeiboTxtEn;
            }
        }
        
        if(event!=null)
        {
            if(event.reservation != null)
            {
                // The reservation button is shown only for a non-empty link; nothing here hides it
                // again.
                if(event.reservation.length()>0)
                {
                	mBtnYuYue.setVisibility(View.VISIBLE);
                }
            }

            if(event.like != null)
            {
                // The like count stored with the event is shown first and is replaced when the
                // counter reply below arrives.
                btnPinglunNum.setText(event.like);
            }
        }
        
        if(event != null)
        {
            // Unlike the like button, this request carries no Option entry; the reply's count, or
            // 0 when the reply has none, replaces the label.
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("AppType", "likenews");
            hashMap.put("AppID", event.mBkgImageNameOfContent);
            HttpTask httpTask = new HttpTask(new HttpTask.OnSimpleHttpComplete() {
                @Override
                public void simpleComplete(byte[] result)
                {
                    decreaseShowCount();
                    if(getShowCount() <= 0)
                    {
                        dismissNetLoadingDialog();
                    }

                    if(result != null)
                    {
                        CounterVo counterVo = XmlParser.readLikeVo(result);
                        if(counterVo.getCount() != null)
                        {
                            btnPinglunNum.setText(counterVo.getCount());
                        }
                        else
                        {
                            btnPinglunNum.setText("0");
                        }
                    }
                }
            });
            httpTask.sendGetRequest(RequestWrap.getEncodeUrlQuery("http://app.museum.example/AMAPI/CounterAndAddCenter.aspx", hashMap));
            increaceShowCount();
            showNetLoadingDialog();
        }
    }

    protected void shareTxtMsg()
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, mTextToShare);

        try
        {
            // The chooser lets the user pick a target app; if no activity can handle it, the
            // exception is only logged.
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
        }
        catch (ActivityNotFoundException ex)
        {
            Log.i("SNS-Share", "no app found to share info via intent");
        }
    }
    
    /**
     * Paired with decreaseShowCount in every reply callback; neither method bounds the count.
     */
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
    public void showNetLoadingDialog()
    {
        // One dialog is created lazily and reused by every request, so calling this while it is
        // visible only shows the same dialog again.
        if (null == mDialog)
        {
            mDialog = new Dialog(this, R.style.loading_progress_dialog_style);
            mDialog.setContentView(R.layout.loading_progress_bar_layout);
            // A cancelled dialog leaves mShowCount unchanged, so later replies still decrement it
            // and call dismiss.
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
        return (null != mDialog && mDialog.isShowing());
    }

    public void dismissNetLoadingDialog()
    {
        // Checking isShowing first lets replies that arrive after a cancel or an earlier dismissal
        // pass through without a second dismiss.
        if (null != mDialog && mDialog.isShowing())
        {
            mDialog.dismiss();
        }
        MyLog.LogI("dismissNetLoadingDialog");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MuseumApplication.isBehind = false;
        if(DataBaseAdapter.getInstance(this).isMusicOn()){
            startService(new Intent(this, MusicService.class));
        }
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        MuseumApplication.isBehind = true;
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        // The same shared flag as the other screens: music stops only if no activity has cleared
        // the flag since this activity's pause.
        if(MuseumApplication.isBehind){
            stopService(new Intent(this, MusicService.class));
        }
    }

}
