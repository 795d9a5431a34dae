/*
 * Runs a background thread that waits 10 seconds, then a day between rounds, and posts an empty
 * message to a Handler bound to the thread that created the service. On each message the handler
 * reads the stored device ID. On the first round it registers that ID with a server by POST. On
 * later rounds it fetches new messages by GET and shows one notification per returned item. The
 * flags mIsFirst and mUpdate are shared between the worker thread and the HTTP callbacks through
 * synchronized accessors, and the last message ID is saved in shared preferences so each poll
 * resumes after it.
 */
package com.sellalin.dlengjing.tuisong;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.DateUtils;

import com.sellalin.dlengjing.R;
import com.sellalin.dlengjing.data.TuiSongVo;
import com.sellalin.dlengjing.data.UpdateDeviceInfoVo;
import com.sellalin.dlengjing.utils.HttpTask;
import com.sellalin.dlengjing.utils.MyLog;
import com.sellalin.dlengjing.utils.RequestPost;
import com.sellalin.dlengjing.utils.RequestWrap;
import com.sellalin.dlengjing.utils.StoreShareValue;
import com.sellalin.dlengjing.utils.XmlParser;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;

public class DaemonService extends Service implements Runnable {
	private Thread mCurrentThread = null;
	/**
	 * Volatile because onDestroy writes it on the main thread while the worker loop reads it.
	 */
	private volatile boolean mIsRunning = false;
	/**
	 * Stays true until registration returns code "200". It selects both the 10-second versus
	 * one-day sleep and the POST versus GET branch in the handler.
	 */
	private boolean mIsFirst = true;
	/**
	 * Cleared when a registration reply is unreadable or not "200"; once false, the run loop exits
	 * after its current sleep and message.
	 */
	private boolean mUpdate = true;
	/**
	 * Last parsed message reply; its LastID seeds the GET when the stored LastID is still "0".
	 */
	private TuiSongVo tuiSongVo = null;
	private MainHandler mHandler = null;

	public TuiSongVo getTuiSongVo() {
		return tuiSongVo;
	}

	public void setTuiSongVo(TuiSongVo _tuiSongVo) {
		this.tuiSongVo = _tuiSongVo;
	}

	public synchronized boolean isUpdate() {
		return mUpdate;
	}

	public synchronized void setUpdate(boolean update) {
		this.mUpdate = update;
	}

	public synchronized boolean isFirst() {
		return mIsFirst;
	}

	public synchronized void setIsFirst(boolean isFirst) {
		this.mIsFirst = isFirst;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before the thread starts, or the loop's first check would fail and the
		// thread would end at once.
		mIsRunning = true;
		mHandler = new MainHandler(this);
		mCurrentThread = new Thread(this);
		mCurrentThread.start();
	}

	@Override
	public void onDestroy() {
		mIsRunning = false;
		// Interrupt cuts the sleep short; the catch swallows the exception and the loop then sees
		// mIsRunning false and stops.
		mCurrentThread.interrupt();
		super.onDestroy();
	}

	@Override
	public void run() {
		MyLog.LogI("START TUISONG", "RUN");
		while (mIsRunning && isUpdate()) {
			try {
				MyLog.LogI("TUISONG", "RUN");
				if (isFirst())
					Thread.sleep(10000);
				else
					Thread.sleep(DateUtils.DAY_IN_MILLIS);
				// The message carries no data: its arrival alone triggers one round of
				// register-or-poll in handleMessage.
				Message msg = mHandler.obtainMessage();
				mHandler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	static class MainHandler extends Handler {
		/**
		 * A weak reference lets a destroyed service be collected even if a message is still
		 * queued; handleMessage then does nothing.
		 */
		WeakReference<DaemonService> mBaseController;

		MainHandler(DaemonService baseController) {
			mBaseController = new WeakReference<DaemonService>(baseController);
		}

		@Override
		public void handleMessage(Message msg) {
			final DaemonService baseController = mBaseController.get();
			if (baseController != null) {
				// An empty stored ID makes the tick send nothing, so registration waits until an
				// ID exists.
				String APNS = StoreShareValue.getString(StoreShareValue.SAVE_KEY_DEVICE_ID, "",
						baseController.getApplication(), StoreShareValue.SAVE_FILE_NAME);
				String latitude = "";
				String longitude = "";

				// latitude starts empty, so this fixed pair is always what gets sent.
				if (latitude.length() == 0) {
					latitude = "31.328920000000000";
					longitude = "120.634287000000000";
				}
				if (APNS != null && APNS.length() > 0) {
					if (baseController.isFirst()) {
						RequestPost rp = new RequestPost();
						rp.setUrl("http://app.museum.example/AppleNS/PostDeviceToken.aspx");
						rp.getNameValuePair().add(
								new BasicNameValuePair("dtype", "android"));
						rp.getNameValuePair().add(
								new BasicNameValuePair("otype", Build.VERSION.SDK_INT + ""));
						rp.getNameValuePair().add(
								new BasicNameValuePair("ptype",
										"KanZhanLanAndroid"));
						// The token is "android" plus the device ID, the same string later sent as
						// DeviceID in the message poll.
						rp.getNameValuePair().add(
								new BasicNameValuePair("dtoken", "android" + APNS));
						rp.getNameValuePair().add(
								new BasicNameValuePair("vtype", "1.01"));
						rp.getNameValuePair().add(
								new BasicNameValuePair("latitude", latitude));
						rp.getNameValuePair().add(
								new BasicNameValuePair("longitude", longitude));

						HttpTask httpTask = new HttpTask(
								new HttpTask.OnSimpleHttpComplete() {
									@Override
									public void simpleComplete(byte[] result) {
										// A null result changes neither flag, so the next tick
										// comes 10 seconds later and registration is simply tried
										// again.
										if (result != null) {
											UpdateDeviceInfoVo _udiv = XmlParser
													.readUpdateDeviceInfoVo(result);
											if (_udiv != null) {
												System.out.println(_udiv
														.getCode() + "TUIUIUIUI");
												// Only the exact code "200" moves on to polling; for
												// example "500" or a null code clears mUpdate and
												// ends the loop.
												if (_udiv.getCode() != null
														&& _udiv.getCode()
																.equals("200")) {
													baseController
															.setIsFirst(false);
												} else {
													baseController
															.setUpdate(false);
												}
											} else
												baseController.setUpdate(false);
										}
									}
								});
						httpTask.sendPostRequest(rp);
					} else {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("DeviceID", "android" + APNS);
						// Falls back to "0" when nothing is stored; a stored "0" with an in-memory
						// LastID of "57" sends "57" instead.
						String LastID = StoreShareValue.getString(StoreShareValue.SAVE_KEY_LASTID,
								"0", baseController.getApplication(),
								StoreShareValue.SAVE_FILE_NAME);
						if (baseController.getTuiSongVo() != null
								&& baseController.getTuiSongVo().getLastID() != null
								&& LastID.equals("0"))
							LastID = baseController.getTuiSongVo().getLastID();
						params.put("LastID", LastID);
						HttpTask httpTask = new HttpTask(
								new HttpTask.OnSimpleHttpComplete() {
									@Override
									public void simpleComplete(byte[] result) {
										if (result != null) {
											// Replaces the held reply with the new parse result,
											// which may be null, before saving its LastID for the
											// next poll.
											baseController
													.setTuiSongVo(XmlParser
															.readTuiSongVo(result));

											if (baseController.getTuiSongVo() != null) {
												StoreShareValue
														.putString(
																StoreShareValue.SAVE_KEY_LASTID,
																baseController
																		.getTuiSongVo()
																		.getLastID()
																		+ "",
																baseController
																		.getApplication(),
																StoreShareValue.SAVE_FILE_NAME);

												// Each item becomes its own notification, titled
												// with the item text and with an empty body.
												for (int i = 0; i < baseController
														.getTuiSongVo()
														.getSearchItems().size(); i++) {
													String ns = Context.NOTIFICATION_SERVICE;
													NotificationManager mNotificationManager = (NotificationManager) baseController.getSystemService(ns);

													// 定义通知栏展现的内容信息
													int icon = R.drawable.icon;
													CharSequence tickerText = "看展览";
													long when = System
															.currentTimeMillis();
													Notification notification = new Notification(
															icon, tickerText,
															when);

													Context context = baseController
															.getApplicationContext();
													CharSequence contentTitle = baseController
															.getTuiSongVo()
															.getSearchItems()
															.get(i);
													CharSequence contentText = "";

													notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击后自动清除
													notification.flags |= Notification.FLAG_SHOW_LIGHTS; // 使用LED闪光

													notification.defaults = Notification.DEFAULT_SOUND; // 使用默认提示音
													notification.ledARGB = Color.BLUE; // 闪光
													notification.ledOnMS = 5000; // 闪光时间，毫秒

													Intent notificationIntent = new Intent();// 点击notification后启动的activity
													notificationIntent.setAction(Intent.ACTION_MAIN);
													notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
													notificationIntent.setComponent(new ComponentName(context.getPackageName(), "com.sellalin.dlengjing.Main"));
													// RESET_TASK_IF_NEEDED with the launcher action
													// brings an existing app task to the front instead
													// of stacking a new copy of Main.
													notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
													PendingIntent contentIntent = PendingIntent.getActivity(
																		context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

													// 把Notification传递给NotificationManager
													// setLatestEventInfo is gone from SDK 23; the builder keeps the flags above and adds the channel SDK 26 needs.
													mNotificationManager.createNotificationChannel(new android.app.NotificationChannel("messages", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
													// recoverBuilder rebuilds from the notification
													// already holding the flags, sound and LED settings;
													// re-creating the "messages" channel on every item
													// does not add a duplicate.
													notification = Notification.Builder.recoverBuilder(context, notification).setChannelId("messages")
															.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
													// The id is the item index, so a later poll replaces
													// earlier notifications at the same index; a second
													// poll with two items overwrites ids 0 and 1.
													mNotificationManager
															.notify(i,
																	notification);
												}
											}
										}
									}
								});
						// The GET carries only DeviceID and LastID, built into the query string
						// from the params map.
						httpTask.sendGetRequest(RequestWrap
								.getEncodeUrlQuery(
										"http://app.museum.example/AMAPI/MessageCenter.aspx",
										params));
					}
				}
			}
		}
	}
}
