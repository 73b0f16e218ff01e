/*
 * Drives a bottom tab bar and a pop-up send menu for a home screen. The constructor wires the
 * main, sub and send tab buttons, and initSendShow inflates the menu into the host FrameLayout.
 * initSendShow must run before any tab handler, because the handlers use the views it stores. The
 * menu has an inner panel of four buttons and an outer ring of five mood items. One touch listener
 * feeds a GestureDetector and passes the touched view's id through WHICH_TOUCH; a tap starts an
 * activity, logs a Tongji event and closes the menu, with isStateShow recording whether the ring
 * is open.
 */
package cn.garmevio.blog.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.garmevio.tongji_poco.Tongji;
import cn.garmevio.wblog.HomeLoginA;
import cn.garmevio.wblog.HomeUnloginA;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.blog.SendBlogA;
import cn.garmevio.wblog.blog.SendProcessA;
import cn.garmevio.wblog.camera.CameraMain;
import cn.garmevio.wblog.gps.Get_place;

import java.util.Calendar;

public class IndexUtil {

	Context ctx;

	FrameLayout layout;
	private RadioButton btnMain;

	/**
	 * Values for the constructor's type argument; they choose which home activity the sub button
	 * opens.
	 */
	public static final int TYPE_LOGIN = 1;
	public static final int TYPE_UNLOGIN = 2;
	LayoutInflater inflater;

	/**
	 * ctx must be an Activity, since it is cast to get the inflater; Parent must hold the host
	 * layout and the three tab buttons looked up below.
	 */
	public IndexUtil(final Context ctx, View Parent, final int type) {
		this.ctx = ctx;
		inflater = ((Activity) ctx).getLayoutInflater();
		layout = (FrameLayout) Parent.findViewById(R.id.index_util_layout);

		btnMain = (RadioButton) Parent.findViewById(R.id.index_rbtn_main);
		// The main tab starts checked, and the close paths re-check it after another tab was
		// pressed.
		btnMain.setChecked(true);
		btnMain.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onClickBtnMain();
			}
		});

		Parent.findViewById(R.id.index_rbtn_sub).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// TYPE_LOGIN opens HomeUnloginA and TYPE_UNLOGIN opens HomeLoginA; any
						// other value opens nothing, and the menu is closed in every case.
						switch (type) {
						case TYPE_LOGIN:
							ctx.startActivity(new Intent(ctx,
									HomeUnloginA.class));
							break;
						case TYPE_UNLOGIN:
							ctx.startActivity(new Intent(ctx,
									HomeLoginA.class));
							break;
						}
						onClickBtnSub();
					}
				});

		Parent.findViewById(R.id.index_rbtn_send).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						onClickBtnSend();
					}
				});
	}

	/**
	 * Closes the send menu only if its inner panel is VISIBLE (0). It collapses the outer ring
	 * first so both animate out together, then re-checks the main tab.
	 */
	public void onClickBtnSub() {
		if (sendshowInside.getVisibility() == 0) {
			if (isStateShow) {
				onClickState();
			}
			btnMain.setChecked(true);

			switchBg(false);

			animation.aniInsideOut(sendshowInside, btnText, btnImage, btnCheck,
					btnState);
		}

	}

	/**
	 * Toggles the menu. When the inner panel is GONE (8) it dims the backdrop and animates the
	 * panel in; any other visibility takes the close branch, the same close as onClickBtnSub.
	 */
	public void onClickBtnSend() {
		if (sendshowInside.getVisibility() == 8) {
			switchBg(true);

			animation.aniInsideIn(sendshowInside, btnText, btnImage, btnCheck,
					btnState);
		} else {
			if (isStateShow) {
				onClickState();
			}
			btnMain.setChecked(true);

			switchBg(false);

			animation.aniInsideOut(sendshowInside, btnText, btnImage, btnCheck,
					btnState);
		}
	}

	/**
	 * Same close as onClickBtnSub but without re-checking btnMain, since this runs on the main
	 * tab's own click.
	 */
	public void onClickBtnMain() {
		if (sendshowInside.getVisibility() == 0) {
			if (isStateShow) {
				onClickState();
			}
			switchBg(false);

			animation.aniInsideOut(sendshowInside, btnText, btnImage, btnCheck,
					btnState);
		}
	}

	/**
	 * true dims the full overlay with semi-transparent black (alpha 0x55) and makes it catch taps;
	 * false clears it to fully transparent and makes it non-clickable so it no longer consumes
	 * taps.
	 */
	private void switchBg(boolean bool) {
		if (bool) {
			sendShowLayout.setBackgroundColor(0x55000000);
			sendShowLayout.setClickable(true);
			sendShowLayout.setOnClickListener(onClickBg);
		} else {
			sendShowLayout.setBackgroundColor(0x00000000);
			sendShowLayout.setClickable(false);
		}
	}

	/**
	 * Tapping the dimmed backdrop runs onClickBtnSend, which takes the close branch because the
	 * panel is shown.
	 */
	private OnClickListener onClickBg = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onClickBtnSend();
		}
	};

	public View sendShowLayout;
	/**
	 * True while the outer ring of mood items is open; only onClickState flips it.
	 */
	public boolean isStateShow = false;
	public View sendshowOutside;
	public View sendshowInside;
	private SendShowAnimation animation = new SendShowAnimation();
	private View btnText;
	private View btnImage;
	private View btnCheck;
	private View btnState;

	// id of the last touched view, read by the gesture listener
	private static int WHICH_TOUCH = 0;

	/**
	 * Inflates the send menu into the host layout and hooks every menu item to one touch listener.
	 * Call it once after construction; a second call adds another copy of the layout and replaces
	 * the stored views.
	 */
	public void initSendShow() {
		View sendshow = inflater.inflate(R.layout.sendshow, null);
		layout.addView(sendshow);

		sendShowLayout = sendshow.findViewById(R.id.layout);
		sendshowInside = sendshow.findViewById(R.id.sendshow_inside);
		sendshowOutside = sendshow.findViewById(R.id.sendshow_outside);
		// Highlight views: inBg1 to inBg4 back the inner buttons and outBg1 to outBg5 the ring
		// items; each is shown on press and hidden on release.
		final View inBg1 = sendshow.findViewById(R.id.sendshow_bg_1);
		final View inBg2 = sendshow.findViewById(R.id.sendshow_bg_2);
		final View inBg3 = sendshow.findViewById(R.id.sendshow_bg_3);
		final View inBg4 = sendshow.findViewById(R.id.sendshow_bg_4);
		final View outBg1 = sendshow.findViewById(R.id.sendshow_state_bg_1);
		final View outBg2 = sendshow.findViewById(R.id.sendshow_state_bg_2);
		final View outBg3 = sendshow.findViewById(R.id.sendshow_state_bg_3);
		final View outBg4 = sendshow.findViewById(R.id.sendshow_state_bg_4);
		final View outBg5 = sendshow.findViewById(R.id.sendshow_state_bg_5);

		GestureDetector.OnGestureListener gpListener = new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Press feedback: the detector passes no view, so the id recorded by onTouch picks
				// the highlight. Returning true makes onTouch consume ACTION_DOWN, so the view
				// keeps receiving the rest of the gesture.
				switch (WHICH_TOUCH) {
				case R.id.sendshow_eat:
					outBg1.setVisibility(View.VISIBLE);
					break;
				case R.id.sendshow_sleep:
					outBg2.setVisibility(View.VISIBLE);
					break;
				case R.id.sendshow_happy:
					outBg3.setVisibility(View.VISIBLE);
					break;
				case R.id.sendshow_sad:
					outBg4.setVisibility(View.VISIBLE);
					break;
				case R.id.sendshow_shopping:
					outBg5.setVisibility(View.VISIBLE);
					break;
				case R.id.sendshow_text:
					inBg1.setVisibility(View.VISIBLE);
					break;
				case R.id.sendshow_image:
					inBg2.setVisibility(View.VISIBLE);
					break;
				case R.id.sendshow_check:
					inBg4.setVisibility(View.VISIBLE);
					break;
				case R.id.sendshow_state:
					inBg3.setVisibility(View.VISIBLE);
					break;
				}
				return true;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Runs on every tap, whichever item was hit, before that item's action starts an
				// activity.
				SendBlogA.clearStatic();
				switch (WHICH_TOUCH) {
				case R.id.sendshow_eat:
					onClickEat();
					outBg1.setVisibility(View.INVISIBLE);
					break;
				case R.id.sendshow_sleep:
					onClickSleep();
					outBg2.setVisibility(View.INVISIBLE);
					break;
				case R.id.sendshow_happy:
					onClickHappy();
					outBg3.setVisibility(View.INVISIBLE);
					break;
				case R.id.sendshow_sad:
					onClickSad();
					outBg4.setVisibility(View.INVISIBLE);
					break;
				case R.id.sendshow_shopping:
					onClickShopping();
					outBg5.setVisibility(View.INVISIBLE);
					break;
				case R.id.sendshow_text:
					onClickText();
					inBg1.setVisibility(View.INVISIBLE);
					break;
				case R.id.sendshow_image:
					onClickImage();
					inBg2.setVisibility(View.INVISIBLE);
					break;
				case R.id.sendshow_check:
					onClickCheck();
					inBg4.setVisibility(View.INVISIBLE);
					break;
				// The state button only toggles the outer ring and returns early, so the menu
				// stays open; every other item falls through to onClickBtnSend, which closes the
				// menu.
				case R.id.sendshow_state:
					inBg3.setVisibility(View.INVISIBLE);
					onClickState();
					return true;
				}
				onClickBtnSend();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}
		};

		final GestureDetector gd = new GestureDetector(ctx, gpListener);
		OnTouchListener onTouch = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stored before the detector runs, because the listener callbacks receive only the
				// MotionEvent and need this id to know which item is touched.
				WHICH_TOUCH = v.getId();

				// When the detector does not consume an event, the highlight is still cleared on
				// up or cancel; an example is the up after the finger drifted beyond tap range.
				// Other unconsumed actions return false.
				if (!gd.onTouchEvent(event)) {
					switch (event.getAction()) {

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						switch (v.getId()) {
						case R.id.sendshow_eat:
							outBg1.setVisibility(View.INVISIBLE);
							break;
						case R.id.sendshow_sleep:
							outBg2.setVisibility(View.INVISIBLE);
							break;
						case R.id.sendshow_happy:
							outBg3.setVisibility(View.INVISIBLE);
							break;
						case R.id.sendshow_sad:
							outBg4.setVisibility(View.INVISIBLE);
							break;
						case R.id.sendshow_shopping:
							outBg5.setVisibility(View.INVISIBLE);
							break;
						case R.id.sendshow_text:
							inBg1.setVisibility(View.INVISIBLE);
							break;
						case R.id.sendshow_image:
							inBg2.setVisibility(View.INVISIBLE);
							break;
						case R.id.sendshow_check:
							inBg4.setVisibility(View.INVISIBLE);
							break;
						case R.id.sendshow_state:
							inBg3.setVisibility(View.INVISIBLE);
							break;
						}
						return true;

					default:
						return false;
					}
				} else {
					return true;
				}
			}
		};

		FrameLayout frameEat = (FrameLayout) sendshowOutside
				.findViewById(R.id.sendshow_eat);
		frameEat.setOnTouchListener(onTouch);
		// The five ring labels are rotated -80, -45, 0, 45 and 80 degrees to fan across the ring.
		frameEat.addView(new RotateText(ctx, -80, "吃饭"));

		FrameLayout frameSleep = (FrameLayout) sendshowOutside
				.findViewById(R.id.sendshow_sleep);
		frameSleep.setOnTouchListener(onTouch);
		frameSleep.addView(new RotateText(ctx, -45, "睡觉"));

		FrameLayout frameHappy = (FrameLayout) sendshowOutside
				.findViewById(R.id.sendshow_happy);
		frameHappy.setOnTouchListener(onTouch);
		frameHappy.addView(new RotateText(ctx, 0, "开心"));

		FrameLayout frameSad = (FrameLayout) sendshowOutside
				.findViewById(R.id.sendshow_sad);
		frameSad.setOnTouchListener(onTouch);
		frameSad.addView(new RotateText(ctx, 45, "孤独"));

		FrameLayout frameShopping = (FrameLayout) sendshowOutside
				.findViewById(R.id.sendshow_shopping);
		frameShopping.setOnTouchListener(onTouch);
		frameShopping.addView(new RotateText(ctx, 80, "购物"));

		// The inner buttons are kept in fields because every close path passes them to the
		// animation.
		btnText = (Button) sendshowInside.findViewById(R.id.sendshow_text);
		btnText.setOnTouchListener(onTouch);

		btnImage = (Button) sendshowInside.findViewById(R.id.sendshow_image);
		btnImage.setOnTouchListener(onTouch);

		btnCheck = (Button) sendshowInside.findViewById(R.id.sendshow_check);
		btnCheck.setOnTouchListener(onTouch);

		btnState = (Button) sendshowInside.findViewById(R.id.sendshow_state);
		btnState.setOnTouchListener(onTouch);
	}

	private void onClickText() {
		ctx.startActivity(new Intent(ctx, SendBlogA.class));
		// Division binds tighter than +, so the event time is whole seconds: 12345 ms is appended
		// as 12.
		Tongji.writeStrToFile(ctx,
				"event_id=102240&event_time=" + System.currentTimeMillis()
						/ 1000);
	}

	private void onClickImage() {
		ctx.startActivity(new Intent(ctx, CameraMain.class));
		Tongji.writeStrToFile(ctx,
				"event_id=102241&event_time=" + System.currentTimeMillis()
						/ 1000);
	}

	private void onClickCheck() {
		// Passes an empty Showtype, where the eat and shopping items pass food and store.
		ctx.startActivity(new Intent(ctx, Get_place.class).putExtra(
				"Showtype", ""));
		Tongji.writeStrToFile(ctx,
				"event_id=102242&event_time=" + System.currentTimeMillis()
						/ 1000);
	}

	/**
	 * Flips the outer ring: opening animates it in and shows the state button's checked
	 * background, and closing does the reverse. isStateShow is flipped last, so the branch uses
	 * the old value.
	 */
	private void onClickState() {
		if (!isStateShow) {

			animation.aniOutsideIn(sendshowOutside);

			sendshowInside.findViewById(R.id.sendshow_bg_3_checked)
					.setVisibility(View.VISIBLE);

		} else {

			animation.aniOutsideOut(sendshowOutside);

			sendshowInside.findViewById(R.id.sendshow_bg_3_checked)
					.setVisibility(View.INVISIBLE);

		}

		isStateShow = !isStateShow ? true : false;
	}

	private void onClickEat() {
		ctx.startActivity(new Intent(ctx, Get_place.class).putExtra(
				"Showtype", "food"));
		Tongji.writeStrToFile(ctx,
				"event_id=102235&event_time=" + System.currentTimeMillis()
						/ 1000);
	}

	private void onClickSleep() {
		String text;
		// Picks a preset post by hour of day (0 to 23). Hours 3–5, 6–10, 11–14, 15–17 and 18–20
		// each get their own text, and the else covers 21–23 and 0–2, so hour 2 gets the last
		// text.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (hour >= 3 && hour < 6) {
			text = "#睡觉#好困，通宵一晚，该睡觉了。";

		} else if (hour >= 6 && hour < 11) {
			text = "#睡觉#还没睡够，再睡一会儿。";

		} else if (hour >= 11 && hour < 15) {
			text = "#睡觉#睡个午觉。";

		} else if (hour >= 15 && hour < 18) {
			text = "#睡觉#昏昏欲睡，还是小憩一会吧。";

		} else if (hour >= 18 && hour < 21) {
			text = "#睡觉#今天得早点睡觉。";

		} else {
			text = "#睡觉#夜深了，各位晚安！";

		}
		// SendProcessA receives the ready text under "text", whereas eat, shopping and check open
		// Get_place with a Showtype.
		ctx.startActivity(new Intent(ctx, SendProcessA.class).putExtra("text",
				text));
		Tongji.writeStrToFile(ctx,
				"event_id=102236&event_time=" + System.currentTimeMillis()
						/ 1000);
	}

	private void onClickHappy() {
		ctx.startActivity(new Intent(ctx, SendProcessA.class).putExtra("text",
				"#开心#此时此刻，感觉挺开心！"));
		Tongji.writeStrToFile(ctx,
				"event_id=102237&event_time=" + System.currentTimeMillis()
						/ 1000);
	}

	private void onClickSad() {
		ctx.startActivity(new Intent(ctx, SendProcessA.class).putExtra("text",
				"#孤单#孤单一个人，做点什么呢？"));
		Tongji.writeStrToFile(ctx,
				"event_id=102238&event_time=" + System.currentTimeMillis()
						/ 1000);
	}

	private void onClickShopping() {
		ctx.startActivity(new Intent(ctx, Get_place.class).putExtra(
				"Showtype", "store"));
		Tongji.writeStrToFile(ctx,
				"event_id=102239&event_time=" + System.currentTimeMillis()
						/ 1000);
	}

	/**
	 * TextView that fills its FrameLayout parent and draws its text rotated by a fixed angle
	 * around its own center.
	 */
	static class RotateText extends TextView {

		private int rotate;
		private float width;
		private float height;

		public RotateText(Context context, int rotate, String text) {
			super(context);
			this.rotate = rotate;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);

			this.setLayoutParams(lp);
			this.setTextColor(0xff8f8f8f);
			this.setGravity(Gravity.CENTER);
			this.setText(text);

			// Text size in sp steps with the display width in pixels, and each test is strictly
			// greater. So 720 gives 16, 600 gives 15, 480 gives 14, 300 gives 13, and 240 or less
			// gives 12.
			@SuppressWarnings("deprecation")
			int i = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
			if (i > 640) {
				this.setTextSize(16.0f);
			} else if (i > 480) {
				this.setTextSize(15.0f);
			} else if (i > 320) {
				this.setTextSize(14.0f);
			} else if (i > 240) {
				this.setTextSize(13.0f);
			} else {
				this.setTextSize(12.0f);
			}

		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Rotates the canvas before TextView draws, so the text comes out turned; the pivot is
			// the size saved in onLayout.
			canvas.rotate(rotate, width / 2, height / 2);
			super.onDraw(canvas);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			// The size is captured at the first layout that leaves the stored width nonzero; later
			// size changes keep the old pivot.
			if (width == 0) {
				width = getWidth();
				height = getHeight();
			}
		}
	}

}
