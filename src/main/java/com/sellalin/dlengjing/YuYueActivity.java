/*
 * Shows one event's museum, name, time and address, each taken from a string extra of the
 * launching intent.
 */
package com.sellalin.dlengjing;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.sellalin.dlengjing.utils.BaseActivity;

public class YuYueActivity extends BaseActivity {

	private TextView mMuseumName;
	private TextView mEventName;
	private TextView mEventTime;
	private TextView mEventAddr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuyue_layout);

		mMuseumName = (TextView)findViewById(R.id.tv_museum);
		mEventName = (TextView)findViewById(R.id.tv_event_name);

		mEventTime = (TextView)findViewById(R.id.tv_show_time);
		mEventAddr = (TextView)findViewById(R.id.tv_show_addr);

		// All four values are read from the intent's extras bundle under the keys museum, name,
		// time and addr.
		Intent intent = getIntent();  
		Bundle bd = intent.getExtras();  

		mMuseumName.setText(bd.getString("museum"));
		mEventName.setText(bd.getString("name"));

		mEventTime.setText(bd.getString("time"));
		mEventAddr.setText(bd.getString("addr"));
	}

}
