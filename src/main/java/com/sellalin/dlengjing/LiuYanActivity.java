/*
 * Shows a screen with username and password fields that open a login popup when tapped, and an
 * underlined register link that opens a registration popup. Each popup is created on first use,
 * then reset with initView and shown over the main view on every tap. Music follows the shared
 * in-background flag across resume, pause and stop.
 */
package com.sellalin.dlengjing;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sellalin.dlengjing.application.DataBaseAdapter;
import com.sellalin.dlengjing.application.MuseumApplication;
import com.sellalin.dlengjing.utils.BaseActivity;
import com.sellalin.dlengjing.utils.MusicService;

public class LiuYanActivity extends BaseActivity{
	private TextView mZhuceText = null;
	private EditText mUserName = null;
	private EditText mPassWord = null;
	private View mMainView = null;
	private RegisterScreen mRegisterScreen = null;
	private ZhuCeScreen mZhuCeScreen = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liuyan_layout);
		
		mMainView = findViewById(R.id.liuYanMain);
		mZhuceText = (TextView)findViewById(R.id.zhuceText);
		// The register label is wrapped in <u> tags and passed through Html.fromHtml so it shows
		// underlined like a link.
		String showText = "<u>"+getResources().getString(R.string.register) + "</u>";
		mZhuceText.setText(Html.fromHtml(showText));
		mUserName = (EditText)findViewById(R.id.userNameEdit);
		mPassWord = (EditText)findViewById(R.id.passwordEdit);
		
		mUserName.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showLogin();
			}});
		mPassWord.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showLogin();
			}});
		
		mZhuceText.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				zhuce();
			}});
	}
	
	/**
	 * Tapping either field opens the same login popup, so the fields are only tap targets here.
	 */
	private void showLogin(){
		if ( mRegisterScreen == null ){
			mRegisterScreen = new RegisterScreen(this);
		}
		
		mRegisterScreen.initView();
		mRegisterScreen.showAtLocation(mMainView);
	}
	
	private void zhuce(){
		if ( mZhuCeScreen == null ){
			mZhuCeScreen = new ZhuCeScreen(this);
		}
		mZhuCeScreen.initView();
		mZhuCeScreen.showAtLocation(mMainView);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MuseumApplication.isBehind = false;
		
		if (DataBaseAdapter.getInstance(this).isMusicOn()){
	    	startService(new Intent(this, MusicService.class));
	    }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MuseumApplication.isBehind = true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// The music service is stopped only if no other screen has cleared the flag since onPause.
		if (MuseumApplication.isBehind){
			stopService(new Intent(this, MusicService.class));
		}
	}
}
