/*
 * Shows a registration form in a 400 by 400 popup centred over an anchor view, with a link that
 * switches to a login popup. initView must run before showAtLocation, because it inflates
 * zhuce_layout and creates the PopupWindow that show uses. The close button only dismisses the
 * popup. The underlined login text dismisses it and opens a RegisterScreen at the same anchor.
 */
package com.sellalin.dlengjing;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ZhuCeScreen {

	private PopupWindow mPopupWindows;
	private View mAnchorView;
	private LayoutInflater mInflater;
	private View winView;
	private Activity mActivity;
	private RegisterScreen mRegisterScreen = null;

	private Button btnleft_rga;
	private Button btnright_rga;

	private EditText etaccount_rga;
	private EditText etpassword_rga;

	private EditText et_name;
	private EditText et_password;
	private TextView mDengluText;
	private TextView mZhuceXieYiText;
	
	public ZhuCeScreen(Activity activity) {
		mActivity = activity;
		mInflater = mActivity.getLayoutInflater();
	}

	public void showAtLocation(View view) {
		mAnchorView = view;
		show();
		mPopupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() { 
			}
		});
	}

	private void show() {
		mPopupWindows.showAtLocation(mAnchorView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Each call inflates a fresh view and replaces the popup; making it focusable lets the form's
	 * fields take keyboard input.
	 */
	private void setContentView(int layoutId) {
		winView = mInflater.inflate(layoutId, null);
		mPopupWindows = new PopupWindow(winView,400,400); 
		mPopupWindows.setFocusable(true);    
		mPopupWindows.setTouchable(true);    
		mPopupWindows.setBackgroundDrawable(new ColorDrawable(mActivity.getResources().getColor(R.color.touming_color)));   
		mPopupWindows.update();
	}
	/**
	 * 初始化zhucescreen界面
	 */

	public void initView() {
		gotoLogin();
	}

	private void gotoLogin() {

		setContentView(R.layout.zhuce_layout);    
		etaccount_rga=(EditText) winView.findViewById(R.id.regaccunt_et1);
		etpassword_rga=(EditText) winView.findViewById(R.id.regaccunt_et2);
		btnleft_rga=(Button) winView.findViewById(R.id.regaccunt_btn1);
		// et_name and et_password look up the same ids as etaccount_rga and etpassword_rga, so
		// each pair refers to one view.
		et_name = (EditText)winView.findViewById(R.id.regaccunt_et1);
		et_password = (EditText)winView.findViewById(R.id.regaccunt_et2);
		mDengluText = (TextView)winView.findViewById(R.id.dengluText);
		// Html.fromHtml wraps the string resources in u tags, so the login and protocol texts show
		// underlined.
		mDengluText.setText(Html.fromHtml("<u>"+mActivity.getResources().getString(R.string.login) + "</u>"));
		mZhuceXieYiText = (TextView)winView.findViewById(R.id.zhuceXieYi);
		mZhuceXieYiText.setText(Html.fromHtml("<u>"+mActivity.getResources().getString(R.string.useprotocl) + "</u>"));
		View tView =  winView.findViewById(R.id.img_close);
		tView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindows.dismiss();
			}
		});

		mDengluText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindows.dismiss();
				showLogin();
			}
		});

	}

	private void showLogin() {
		// The RegisterScreen is created on the first tap and kept for later ones, but its initView
		// runs on every tap.
		if (mRegisterScreen == null) {
			mRegisterScreen = new RegisterScreen(mActivity);
		}
		mRegisterScreen.initView();
		mRegisterScreen.showAtLocation(mAnchorView);
	}
}
