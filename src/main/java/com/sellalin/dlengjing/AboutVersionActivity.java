/*
 * Shows the about screen: the app's version name and two underlined address texts that open in a
 * viewer when tapped. onCreate finds the views, registers this activity as their click listener
 * and fills in the version from getVersion. The lifecycle methods share the static
 * MuseumApplication.isBehind flag with other screens to decide whether the background MusicService
 * keeps playing. Resume clears the flag and starts music when the database setting is on, pause
 * sets the flag, and stop halts the service only if the flag is still set.
 */
package com.sellalin.dlengjing;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sellalin.dlengjing.application.DataBaseAdapter;
import com.sellalin.dlengjing.application.MuseumApplication;
import com.sellalin.dlengjing.utils.MusicService;

public class AboutVersionActivity extends SearchableActivity 
        implements View.OnClickListener
{
    private TextView web_addr;
    private TextView weibo_addr;
    
    @Override
    public void onClick(View v)
    {
        // The tapped TextView's own text becomes the target of an ACTION_VIEW intent.
        switch(v.getId())
        {
        case R.id.web_addr:
            Uri uri1 = Uri.parse("http://"+web_addr.getText().toString());
                
            Intent it1 = new Intent(Intent.ACTION_VIEW, uri1);
            startActivity(it1);
            break;
        case R.id.weibo_addr:
            Uri uri3 = Uri.parse(weibo_addr.getText().toString());
                
            Intent it3 = new Intent(Intent.ACTION_VIEW, uri3);
            startActivity(it3);
            break;
        default:
                
            break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_layout);
        // The second setContentView replaces the first, so the version layout is the one whose
        // views are looked up below.
        setContentView(R.layout.version);
        
        web_addr = (TextView)findViewById(R.id.web_addr);
        weibo_addr = (TextView)findViewById(R.id.weibo_addr);
        
        // The underline flag is added to the paint flags already set.
        web_addr.setPaintFlags(web_addr.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG );
        weibo_addr.setPaintFlags(weibo_addr.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG );
        
        web_addr.setOnClickListener(this);
        weibo_addr.setOnClickListener(this);
        
        String version = getVersion();
        TextView version_text = (TextView) findViewById(R.id.version);
        version_text.setText(version);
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
        // Pause set this flag; if another activity that clears it in its onResume came forward
        // before this stop, the flag is false here and the music keeps playing.
        if(MuseumApplication.isBehind){
            stopService(new Intent(this, MusicService.class));
        }
    }
    
    public String getVersion() 
    {
        String versionName = "";
        try 
        {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
        }
        catch (Exception e) 
        {
            e.printStackTrace();
            // Any failure to read the package info yields the localized not-found text instead of
            // the empty default.
            versionName = getString(R.string.can_not_find_version_name);
        }
        return versionName;
    }

}
