/*
 * Shows a centered popup login form over an anchor view and, from its underlined register link,
 * switches to a ZhuCeScreen popup on the same anchor. initView must run before showAtLocation,
 * because only setContentView, reached through initView and gotoLogin, creates mPopupWindows.
 * showAtLocation then records the anchor that the register screen later reuses.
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

public class RegisterScreen {
	private Activity mActivity;
	private PopupWindow mPopupWindows;
	private View mAnchorView;
	private LayoutInflater mInflater;

	// 登陆
	private EditText etaccount_rga, etpassword_rga;
	private Button btnleft_rga, btnright_rga;

	private EditText et_name, et_password;
	private TextView mZhuceText;
	private View winView;
	// 注册
	private ZhuCeScreen mZhuCeScreen = null;

	public RegisterScreen(Activity activity) {
		mActivity = activity;
		mInflater = mActivity.getLayoutInflater();
	}

	public void showAtLocation(View anchor) {
		mAnchorView = anchor;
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
	 * Each call inflates the layout into a fresh PopupWindow of a fixed 400 by 350 pixels,
	 * focusable so its text fields can take keyboard input.
	 */
	private void setContentView(int layoutId) {
		winView = mInflater.inflate(layoutId, null);
		mPopupWindows = new PopupWindow(winView, 400, 350);
		mPopupWindows.setFocusable(true);
		mPopupWindows.setTouchable(true);

		ColorDrawable dw = new ColorDrawable(mActivity.getResources().getColor(
				R.color.touming_color));
		mPopupWindows.setBackgroundDrawable(dw);
		mPopupWindows.update();
	}

	public void initView() {

		gotoLogin();
	}

	private void gotoLogin() {

		setContentView(R.layout.register_accountlogin);
		etaccount_rga = (EditText) winView.findViewById(R.id.regaccunt_et1);
		etpassword_rga = (EditText) winView.findViewById(R.id.regaccunt_et2);
		btnleft_rga = (Button) winView.findViewById(R.id.regaccunt_btn1);

		et_name = (EditText) winView.findViewById(R.id.regaccunt_et1);
		et_password = (EditText) winView.findViewById(R.id.regaccunt_et2);

		mZhuceText = (TextView) winView.findViewById(R.id.zhuceText);
		// The register string is wrapped in u tags and parsed by Html.fromHtml so the link text
		// shows underlined.
		mZhuceText
				.setText(Html.fromHtml("<u>"
						+ mActivity.getResources().getString(R.string.register)
						+ "</u>"));
		mZhuceText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The login popup is dismissed before the register popup opens on the same anchor.
				mPopupWindows.dismiss();
				zhuce();

			}
		});
		View tView = winView.findViewById(R.id.img_close);
		tView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mPopupWindows.dismiss();

			}
		});

	}

	/**
	 * The ZhuCeScreen is built once and reused on later taps, and it is shown on the anchor stored
	 * by showAtLocation, so that method must have run first.
	 */
	private void zhuce() {

		if (mZhuCeScreen == null) {
			mZhuCeScreen = new ZhuCeScreen(mActivity);
		}
		mZhuCeScreen.initView();
		mZhuCeScreen.showAtLocation(mAnchorView);
	}

}
