/*
 * Posts one text, with an optional image file and location, to up to five services (POCO, Sina, QQ
 * weibo, Qzone, Renren) on background threads, and reports the results through short
 * notifications. onCreate takes the text from one of three extras and calls the per-service send
 * methods. Each method that passes its token and ShareUtil checks raises count and starts a
 * thread. Each thread reports to handlerSuccess with 0 or its MSG_ code; on failure it also
 * reports to handlerError, which saves a Send for that one service to the local database. The
 * activity finishes at once, but the threads and handlers keep reading its fields afterwards.
 */
package cn.garmevio.wblog.blog;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.garmevio.blog.bean.Db;
import cn.garmevio.blog.bean.Send;
import cn.garmevio.blog.service.SendBlogService;
import cn.garmevio.blog.service.ShareBlogService;
import cn.garmevio.blog.util.QLog;
import cn.garmevio.blog.util.QUtil;
import cn.garmevio.blog.util.ShareUtil;
import cn.garmevio.wblog.gps.Address;

import java.io.File;
import java.util.Calendar;

public class SendProcessA extends Activity {

	/**
	 * Intent extra keys. onCreate checks text first, then address, then data, and uses the first
	 * one present.
	 */
	public static final String EXTRA_TEXT = "text";
	public static final String EXTRA_DATA = "data";
	public static final String EXTRA_ADDRESS = "address";

	/**
	 * Failure codes carried in Message.what. Success is sent as 0, so none of these may be 0.
	 * handlerSuccess maps each code to a failure text, and handlerError maps it to the service
	 * flag to save.
	 */
	public static final int MSG_POCO = 1;
	public static final int MSG_SINA = 2;
	public static final int MSG_QQ = 3;
	public static final int MSG_QZONE = 4;
	public static final int MSG_RENREN = 5;

	/**
	 * Static hooks assigned elsewhere (the logged-in home's list, ImageAdapter): handlerBlog gets 0
	 * after a POCO success, and handlerTips gets 0 after each failure is saved. Either may be null.
	 */
	public static Handler handlerBlog;
	public static Handler handlerTips;

	private ShareUtil shareUtil;

	/**
	 * Number of services a send was started for. It is raised only on the main thread while
	 * onCreate runs, before any worker message can be handled, so it is final by the time
	 * handlerSuccess compares against it.
	 */
	private int count;
	private String lat, lng, locationName;

	private String text, file;
	private String atPoco, atSina, atQQ, atRenren, topicId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		shareUtil = new ShareUtil(SendProcessA.this);

		// Posted and then cancelled at once under id 1, which every notice here reuses, so the
		// start is signalled by ticker text and the default sound without leaving an entry in the
		// list.
		Notification notification = new Notification(
				android.R.drawable.stat_sys_warning, "POCO照片：正在发微博...",
				System.currentTimeMillis());
		notification.setLatestEventInfo(SendProcessA.this, "POCO照片：正在发微博...", "",
				PendingIntent.getActivity(SendProcessA.this, 0, new Intent(), 0));
		notification.defaults = Notification.DEFAULT_SOUND;
		NotificationManager nm = (NotificationManager) SendProcessA.this
				.getSystemService(NOTIFICATION_SERVICE);
		nm.notify(1, notification);
		nm.cancel(1);

		Intent intent = getIntent();
		text = intent.getStringExtra(EXTRA_TEXT);

		// Plain-text share: post to every service whose checks pass.
		if (text != null) {

			onSendSimple();
			finish();

		} else {

			Address address = (Address) intent.getSerializableExtra(EXTRA_ADDRESS);
			if (address != null) {

				lat = address.getLat();
				lng = address.getLng();
				locationName = address.getName();

				String type = intent.getStringExtra("Showtype");

				// The meal wording depends on the local hour: 6–8 breakfast, 11–12 lunch, 17–19
				// dinner, 21 through 2 late-night snack, and any other hour a generic meal. For
				// example, 22:30 gives hour 22 and the late-night text, while 10:00 falls through
				// to the generic one.
				if (type != null && type.equals("food")) {

					Calendar c = Calendar.getInstance();
					int currentHour = c.get(Calendar.HOUR_OF_DAY);

					if (currentHour >= 6 && currentHour < 9) {
						text = "#吃饭#我正在#" + address.getName() + "#吃早餐";
					} else if (currentHour >= 11 && currentHour < 13) {
						text = "#吃饭#我正在#" + address.getName() + "#吃午饭";
					} else if (currentHour >= 17 && currentHour < 20) {
						text = "#吃饭#我正在#" + address.getName() + "#吃晚饭";
					} else if (currentHour >= 21 || currentHour < 3) {
						text = "#吃饭#我正在#" + address.getName() + "#吃宵夜";
					} else {
						text = "#吃饭#我正在#" + address.getName() + "#吃饭";
					}

				} else if (type != null && type.equals("store")) {

					text = "#购物#我在#" + address.getName() + "#购物";

				} else {
					// Any other Showtype, or none, gives a check-in text around the place name.
					text = "#签到#我正在#" + address.getName() + "#";
				}

				onSendSimple();
				finish();

			} else {

				// Neither text nor address was given, so EXTRA_DATA must carry a Send. Its type
				// flags choose which services to try, which is how entries saved by handlerError
				// can be sent again.
				Send send = (Send) intent.getSerializableExtra(EXTRA_DATA);
				text = send.getText();
				file = send.getFile();

				atPoco = send.getAtPoco();
				atSina = send.getAtSina();
				atQQ = send.getAtQQ();
				atRenren = send.getAtRenren();
				topicId = send.getTopicId();

				lat = send.getLat();
				lng = send.getLng();
				locationName = send.getLocationName();

				if (send.isTypePoco()) {
					onSendPoco();
				}
				if (send.isTypeSina()) {
					onSendSina();
				}
				if (send.isTypeQQ()) {
					onSendQQ();
				}
				if (send.isTypeQzone()) {
					onSendQzone();
				}
				if (send.isTypeRenren()) {
					onSendRenren();
				}

				// Finishing does not stop the worker threads; they and the handlers still use this
				// instance's fields and context.
				finish();
			}
		}
	}

	private void onSendSimple() {

		onSendPoco();
		onSendSina();
		onSendQQ();
		onSendQzone();
		onSendRenren();

	}

	/**
	 * Runs on the main thread, and every started send posts exactly one message here. The success
	 * notice appears only when the number of successes reaches count, and each failure gets its
	 * own notice naming the service.
	 */
	private Handler handlerSuccess = new Handler() {

		int countTemp, countSuccess;

		@Override
		public void handleMessage(Message msg) {

			countTemp++;

			if (msg.what == 0) {
				countSuccess++;
			}

			// Example: with count 3, the third 0 message shows the success notice. If one service
			// fails, countSuccess stops at 2 and that notice never appears.
			if (countSuccess == count) {

				String msgEND = "发布成功！";
				Notification notification = new Notification(
						android.R.drawable.stat_sys_warning,
						"POCO照片：" + msgEND, System.currentTimeMillis());
				notification.setLatestEventInfo(SendProcessA.this,
						"POCO照片：" + msgEND, "", PendingIntent.getActivity(
								SendProcessA.this, 0, new Intent(), 0));
				notification.defaults = Notification.DEFAULT_SOUND;
				NotificationManager nm = (NotificationManager) SendProcessA.this
						.getSystemService(NOTIFICATION_SERVICE);
				nm.notify(1, notification);
				nm.cancel(1);
			}

			if (msg.what != 0) {
				String msgTemp = null;
				switch (msg.what) {
				case MSG_POCO:
					msgTemp = "发布到POCO失败！";
					break;
				case MSG_SINA:
					msgTemp = "发布到新浪微博失败！";
					break;
				case MSG_QQ:
					msgTemp = "发布到腾讯微博失败！";
					break;
				case MSG_QZONE:
					msgTemp = "发布到QQ空间失败！";
					break;
				case MSG_RENREN:
					msgTemp = "发布到人人网失败！";
					break;
				}
				Notification notification = new Notification(
						android.R.drawable.stat_sys_warning, "POCO照片："
								+ msgTemp, System.currentTimeMillis());
				notification.setLatestEventInfo(SendProcessA.this, "POCO照片："
						+ msgTemp, "",
						PendingIntent.getActivity(SendProcessA.this, 0,
								new Intent(), 0));
				notification.defaults = Notification.DEFAULT_SOUND;
				NotificationManager nm = (NotificationManager) SendProcessA.this
						.getSystemService(NOTIFICATION_SERVICE);
				nm.notify(1, notification);
				nm.cancel(1);
			}
		}
	};

	/**
	 * Builds a Send from the shared fields plus only the failed service's flag and at-text, then
	 * stores it. A later send of that row through EXTRA_DATA therefore retries just that service,
	 * and each failure makes a separate row.
	 */
	private Handler handlerError = new Handler() {

		public void handleMessage(Message msg) {

			Send send = new Send();
			send.setText(text);
			send.setFile(file);
			send.setLat(lat);
			send.setLng(lng);
			send.setLocationName(locationName);
			send.setTopicId(topicId);

			Db.SendDb db = new Db.SendDb(SendProcessA.this);
			db.open(true);

			switch (msg.what) {
			case MSG_POCO:
				QLog.log("send error poco");
				send.setTypePoco(true);
				send.setAtPoco(atPoco);
				break;
			case MSG_SINA:
				QLog.log("send error sina");
				send.setTypeSina(true);
				send.setAtSina(atSina);
				break;
			case MSG_QQ:
				QLog.log("send error qq");
				send.setTypeQQ(true);
				send.setAtQQ(atQQ);
				break;
			case MSG_QZONE:
				QLog.log("send error qzone");
				send.setTypeQzone(true);
				// Qzone has no at-text, so only its flag is set.
				break;
			case MSG_RENREN:
				QLog.log("send error renren");
				send.setTypeRenren(true);
				send.setAtRenren(atRenren);
				break;
			}
			db.insert(send);
			db.close();
			
			QLog.log("===============error");
			// The hook is told only after the row has been inserted and the database closed.
			if (SendProcessA.handlerTips != null) {
				SendProcessA.handlerTips.sendEmptyMessage(0);
			}
		}
	};

	private void onSendPoco() {

		final String pocoId = QUtil.getPocoId(SendProcessA.this);
		// Sends only if a POCO id exists, is non-empty and is not "400", and POCO sharing is
		// enabled in ShareUtil. Otherwise count stays the same and no message will arrive for
		// POCO.
		if (pocoId != null && !("".equals(pocoId) || "400".equals(pocoId))) {

			if (shareUtil.getPoco()) {

				QLog.log("onSendPoco");
				count++;
				QLog.log("content:" + text);
				QLog.log("gps:" + lat + " " + lng + " " + locationName);

				new Thread() {

					public void run() {

						try {

							String result;

							// An empty path is treated like no file, so the post goes out without
							// an image; the POCO at-text, if any, is appended to the text.
							if (file != null && !"".equals(file)) {

								QLog.log("========" + file);
								result = SendBlogService.sendBlog(text
										+ (atPoco == null ? "" : atPoco),
										pocoId, topicId, new File(file), 0,
										lat, lng, locationName);

							} else {
								result = SendBlogService
										.sendBlog(text
												+ (atPoco == null ? "" : atPoco),
												pocoId, topicId, null, 0, lat,
												lng, locationName);
							}

							// A null or empty reply counts as a failure, the same as an exception.
							// Each failure path sends to handlerError first and then to
							// handlerSuccess.
							if (result == null || "".equals(result)) {
								handlerError.sendEmptyMessage(MSG_POCO);
								handlerSuccess.sendEmptyMessage(MSG_POCO);
							} else {
								if (handlerBlog != null) {
									handlerBlog.sendEmptyMessage(0);
								}
								handlerSuccess.sendEmptyMessage(0);
							}

						} catch (Exception e) {
							e.printStackTrace();
							handlerError.sendEmptyMessage(MSG_POCO);
							handlerSuccess.sendEmptyMessage(MSG_POCO);
						}
					}
				}.start();
			}
		}
	}

	private void onSendSina() {

		final String sinaAccesToken = OAuth2Auth.getAccessToken(
				SendProcessA.this, 4);
		// Without a token the service is skipped and not counted, the same as when ShareUtil
		// disables it.
		if (sinaAccesToken != null && !"".equals(sinaAccesToken)) {

			if (shareUtil.getSina()) {

				QLog.log("onSendSina");
				count++;

				new Thread() {

					public void run() {

						try {

							// Sina counts as failed only when a call throws; the returned value is
							// printed or dropped.
							if (file != null && !"".equals(file)) {
								System.out
										.println(OAuth2Auth
												.qSinaWeiboPostPic(SendProcessA.this,
														text
																+ (atSina == null ? ""
																		: atSina),
														file, lat, lng));
							} else {
								OAuth2Auth.qSinaWeiboPostText(SendProcessA.this,
										text
												+ (atSina == null ? "" : atSina),
										lat, lng);
							}

							handlerSuccess.sendEmptyMessage(0);

						} catch (Exception e) {
							e.printStackTrace();
							handlerError.sendEmptyMessage(MSG_SINA);
							handlerSuccess.sendEmptyMessage(MSG_SINA);
						}
					}
				}.start();
			}
		}
	}

	private void onSendQQ() {

		// The QQ token comes as a pair. Element 0 must be non-empty, and both elements go to the
		// share call.
		final String qqAccesToken[] = QUtil.getQQToken(SendProcessA.this);
		if (qqAccesToken[0] != null && !"".equals(qqAccesToken[0])) {

			if (shareUtil.getQQ()) {

				QLog.log("onSendQQ");
				count++;

				new Thread() {

					public void run() {

						// The boolean result alone decides success or failure.
						if (ShareBlogService.shareBolgToQQ(qqAccesToken[0],
								qqAccesToken[1], text
										+ (atQQ == null ? "" : atQQ), lat, lng,
								file)) {
							handlerSuccess.sendEmptyMessage(0);
						} else {
							handlerError.sendEmptyMessage(MSG_QQ);
							handlerSuccess.sendEmptyMessage(MSG_QQ);
						}
					}
				}.start();
			}
		}
	}

	private void onSendQzone() {

		final String qzoneAccessToken = OAuth2Auth.getAccessToken(
				SendProcessA.this, 2);
		if (qzoneAccessToken != null && !"".equals(qzoneAccessToken)) {

			if (shareUtil.getQzone()) {

				QLog.log("onSendQzone");
				count++;

				new Thread() {

					public void run() {

						try {

							if (file != null && !"".equals(file)) {
								// Qzone posts the bare text, with no at-text appended.
								OAuth2Auth.qQzonePostPic(SendProcessA.this, text,
										file);
							} else {
								OAuth2Auth.qQzonePostText(SendProcessA.this, text);
							}

							handlerSuccess.sendEmptyMessage(0);

						} catch (Exception e) {
							e.printStackTrace();
							handlerError.sendEmptyMessage(MSG_QZONE);
							handlerSuccess.sendEmptyMessage(MSG_QZONE);
						}
					}
				}.start();
			}
		}
	}

	private void onSendRenren() {
		final String renrenAccessToken = OAuth2Auth.getAccessToken(
				SendProcessA.this, 3);
		if (renrenAccessToken != null && !"".equals(renrenAccessToken)) {

			if (shareUtil.getRenren()) {

				QLog.log("onSendRenren");
				count++;

				new Thread() {
					
					public void run() {
						try {
							
							if (file != null && !"".equals(file)) {
								OAuth2Auth.qRenrenPostPic(SendProcessA.this, 
										text + (atRenren == null ? "" : atRenren), file);
							} else {
								OAuth2Auth.qRenrenPostText(SendProcessA.this , 
										text + (atRenren == null ? "" : atRenren));
							}
							// Reached only when the post call returned without throwing.
							handlerSuccess.sendEmptyMessage(0);
						} catch (Exception e) {
							e.printStackTrace();
							handlerError.sendEmptyMessage(MSG_RENREN);
							handlerSuccess.sendEmptyMessage(MSG_RENREN);
						}
					}
				}.start();
			}
		}
	}
}
