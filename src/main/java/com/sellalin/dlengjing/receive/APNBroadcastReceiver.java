/*
 * onReceive runs its checks in order. It ignores the sticky broadcast, shows a toast when the
 * network is lost, stops if "don't show again" was ticked, shows a toast when the context cannot
 * host a dialog, and shows no second dialog while one is open. The shared instance from getInit is
 * what lets several screens share one mDialog.
 */
package com.sellalin.dlengjing.receive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.sellalin.dlengjing.R;
import com.sellalin.dlengjing.utils.StoreShareValue;
import com.sellalin.dlengjing.utils.Utils;

/**
 * The one receiver of connectivity changes that every BaseActivity registers. Losing the network
 * shows a toast; any other change shows the network status dialog, unless its "don't show again"
 * box was ticked (is_show_prompt, which Main resets at each launch).
 */
public class APNBroadcastReceiver extends BroadcastReceiver {

	private static APNBroadcastReceiver sInstance;
	// Several registered screens get the same change; only one dialog is shown at a time.
	private AlertDialog mDialog;

	/**
	 * Synchronized so that two screens registering at once cannot create two instances.
	 */
	public static synchronized APNBroadcastReceiver getInit() {
		if (sInstance == null) {
			sInstance = new APNBroadcastReceiver();
		}
		return sInstance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Registering delivers the last (sticky) connectivity broadcast, which is no change.
		if (isInitialStickyBroadcast()) {
			return;
		}
		if (!Utils.isSysNetAvailable((Application) context.getApplicationContext())) {
			Toast.makeText(context, R.string.no_network_connection_toast,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// True means the box was ticked at an earlier dismissal; false is the default.
		if (StoreShareValue.getBoolean("is_show_prompt", false, context,
				StoreShareValue.SAVE_FILE_NAME)) {
			return;
		}
		// A dialog needs an activity window that is not closing, so any other context gets a toast
		// instead.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			Toast.makeText(context, R.string.apn_change_text, Toast.LENGTH_SHORT).show();
			return;
		}
		if (mDialog != null && mDialog.isShowing()) {
			return;
		}
		// The application context outlives the activity, so the preference is still written after
		// the screen has gone.
		final Context appContext = context.getApplicationContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The body takes the dialog's own theme, so its text reads on the dialog's background.
		View view = View.inflate(builder.getContext(), R.layout.apn_layout, null);
		final CheckBox noPrompt = (CheckBox) view.findViewById(R.id.no_prompt_CheckBox);
		mDialog = builder.setTitle(R.string.network_status)
				.setView(view).setPositiveButton(R.string.confirm, null).create();
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (noPrompt.isChecked()) {
					StoreShareValue.putBoolean("is_show_prompt", true, appContext,
							StoreShareValue.SAVE_FILE_NAME);
				}
				// Cleared so that the next connectivity change can show a new dialog.
				mDialog = null;
			}
		});
		mDialog.show();
	}
}
