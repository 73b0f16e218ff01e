/*
 * Runs a full-screen camera screen: it hosts a Csurface preview, overlays a ScaleView crop frame
 * and a DrawView zoom slider, and lets the user cycle flash modes and crop ratios, switch cameras,
 * shoot, or pick a gallery image instead. The preview and crop frame go into one of two layouts.
 * initView chooses that layout once, by whether a 4:3 preview plus a 55dp strip fits the screen
 * width, and every later add or remove of these views checks layoutFlag so it hits the same
 * layout. Csurface reports back through the handler passed to each new instance, which resizes the
 * side panel from the real preview size, rebuilds the crop frame, adapts the flash and switch
 * buttons, and on other messages finishes, starts ImageRotateActivity or drops the preview. Crop
 * ratio, slider bounds, rotation flag and panel width live in public static fields, so they
 * outlive any one instance and are visible to other classes.
 */
package cn.garmevio.wblog.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.tongji_poco.Tongji;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.blog.ImageRotateActivity;
import cn.garmevio.wblog.blog.SendBlogA;

public class CameraMain extends Activity implements View.OnClickListener {
	private Button mSelectButton, mSwitchButton, mTakeButton, mCloseCamera;
	private Button mAutoButton, mOpenButton, mCloseButton;
	private Button mScaleSmall, mScaleMedium, mScaleBig, mLargeButton;
	/**
	 * drawHeightMin and drawHeightMax (below) are the pixel bounds of the zoom slider track, set
	 * by getPx; touches between them map to zoom. topWidth is the side panel width in pixels,
	 * clamped to zero when negative.
	 */
	static public int drawHeightMin, topWidth;
	static public int drawHeightMax;
	public float mDensity;
	/**
	 * Crop ratio handed to every new ScaleView: 1, 4/3 or 9/16 in the shown code, reset to 1 in
	 * onResume.
	 */
	static public double r = 1;
	/**
	 * Exactly one of the three is true at any time; it marks which of the three ratio buttons is
	 * currently visible.
	 */
	static public boolean scaleSmall = true, scaleMedium = false, scaleBig = false;

	static public boolean frontFlag = false;
	/**
	 * Set to 1, 2 or 3 by sensor_update just before a capture, and reset to 1 in onResume.
	 */
	static public int rotateFlag = 1; // 设置照相角度

	private LinearLayout mBaffLayout;
	/**
	 * bottomWidth is 55dp in pixels; width is the display width read in onCreate.
	 */
	private int bottomWidth, width;
	private RelativeLayout mCamLayout;
	/**
	 * Holds a Surface.ROTATION_* code until initView converts it to degrees for get_rotate.
	 */
	private int height, scream_oriention;

	private DrawView draw;
	private FrameLayout mSeekBarLayout, mTopLayout, mSeekBarLayoutOther;

	private LinearLayout mFlashLayout; // 加判断只有支持的相机才显示
	private ImageView mCamerSeekbarLayOne;

	private Camera mCamera; // 加判断为空不执行switch
	private SensorManager sensorMgr;
	private Sensor sensor;
	private SensorEventListener sensorListener;

	private DisplayMetrics dm;
	private float sensor_x, sensor_y, sensor_z;
	private ScaleView scaleView; // 三种比例裁剪框
	private Csurface csurface;
	/**
	 * Gate on the shutter: cleared when a picture is taken and during the debounced focus, set
	 * again in onResume and by handler message 2.
	 */
	private boolean takeFlag;
	private RelativeLayout mCamLayoutOther;
	/**
	 * True when the 4:3 preview fits beside the 55dp strip, so mCamLayout is used; false selects
	 * mCamLayoutOther.
	 */
	private boolean layoutFlag = true;
	/**
	 * Blocks repeated focus requests on the debounced models until message 2 arrives.
	 */
	private boolean focusFlag = true;

	/**
	 * Zoom step from 0 to 10, derived from the slider position.
	 */
	private int largeNum = 0;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// 去除窗口
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.camera_main);
		initView();
		// height and width are read after initView, which queries the display on its own; getPx,
		// the handler and the crop frame widths use these two fields.
		Display dis = getWindowManager().getDefaultDisplay();
		height = dis.getHeight();
		width = dis.getWidth();
		// 创建监听传感器变化
		sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The listener only caches the latest accelerometer axes; nothing is computed until the
		// shutter calls sensor_update.
		sensorListener = new SensorEventListener() {
			public void onSensorChanged(SensorEvent event) {
				sensor_x = event.values[SensorManager.DATA_X];
				sensor_y = event.values[SensorManager.DATA_Y];
				sensor_z = event.values[SensorManager.DATA_Z];
			}

			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		sensorMgr.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);

	}

	/**
	 * Binds the controls, then picks the layout from the screen size, sizes the side panel,
	 * converts the display rotation to degrees and routes all button clicks to onClick.
	 */
	private void initView() {
		mScaleSmall = (Button) findViewById(R.id.camscale_small_btn);
		mScaleMedium = (Button) findViewById(R.id.camscale_medium_btn);
		mScaleBig = (Button) findViewById(R.id.camscale_big_btn);
		mAutoButton = (Button) findViewById(R.id.auto_flash_btn);
		mOpenButton = (Button) findViewById(R.id.open_flash_btn);
		mCloseButton = (Button) findViewById(R.id.close_flash_btn);
		mCloseCamera = (Button) findViewById(R.id.camera_close_btn);
		mSwitchButton = (Button) findViewById(R.id.camera_switch_btn);
		mTakeButton = (Button) findViewById(R.id.camera_take_btn);
		mSelectButton = (Button) findViewById(R.id.camera_select_btn);
		mSeekBarLayout = (FrameLayout) findViewById(R.id.seekbar_bottom);
		mSeekBarLayoutOther = (FrameLayout) findViewById(R.id.seekbar_layout);
		mCamLayout = (RelativeLayout) findViewById(R.id.camera_layout);
		mCamLayoutOther = (RelativeLayout) findViewById(R.id.camera_layout_other);
		mFlashLayout = (LinearLayout) findViewById(R.id.camera_flash_layout);
		mCamerSeekbarLayOne = (ImageView) findViewById(R.id.camera_seekbar_lay_one);
		mLargeButton = (Button) findViewById(R.id.large_camera_btn);
		mTopLayout = (FrameLayout) findViewById(R.id.control_button);
		mBaffLayout = (LinearLayout) findViewById(R.id.baff_layout);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display disPlay = wm.getDefaultDisplay();
		int mWidth = disPlay.getWidth();
		int mHeight = disPlay.getHeight();
		bottomWidth = dip2px(this, 55);
		// Width left after a 4:3 preview of full screen height and the 55dp strip. Example:
		// 800x480 at density 1.5 gives 800 - 640 - 83 = 77.
		topWidth = mWidth - mHeight * 4 / 3 - dip2px(this, 55);
		// A negative width means the 4:3 preview plus strip doesn't fit, so the panel gets zero
		// width and the alternate layout is shown instead.
		if (topWidth < 0) {
			topWidth = 0;
			layoutFlag = false;
			mCamLayout.setVisibility(View.GONE);
			mCamLayoutOther.setVisibility(View.VISIBLE);
		} else {
			layoutFlag = true;
			mCamLayout.setVisibility(View.VISIBLE);
			mCamLayoutOther.setVisibility(View.GONE);
		}
		ViewGroup.LayoutParams layoutParams = mTopLayout.getLayoutParams();
		layoutParams.width = topWidth;
		layoutParams.height = ViewGroup.LayoutParams.FILL_PARENT;
		mTopLayout.setLayoutParams(layoutParams);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// getOrientation returns a ROTATION constant; the switch below maps it to degrees so
		// get_rotate can add it as an angle.
		scream_oriention = getWindowManager().getDefaultDisplay().getOrientation();
		switch (scream_oriention) {
			case Surface.ROTATION_0: // This is display rotation of 0 degrees
										// //代表为0度,也就是竖屏显示
				scream_oriention = 0;
				break;
			case Surface.ROTATION_90: // This is display rotation of 90 degrees
										// //代表顺时针旋转90度,横屏
				scream_oriention = 90;
				break;
			case Surface.ROTATION_180: // This is display rotation of 180
										// degrees //代表顺时针旋转180度度,竖屏
				scream_oriention = 180;
				break;
			case Surface.ROTATION_270: // This is display rotation of 270
										// degrees //逆时针旋转90
				scream_oriention = 270;
				break;
			default:
				break;
		}
		mScaleSmall.setOnClickListener(this);
		mScaleMedium.setOnClickListener(this);
		mScaleBig.setOnClickListener(this);

		mCloseCamera.setOnClickListener(this);
		mTakeButton.setOnClickListener(this);
		mSwitchButton.setOnClickListener(this);
		mAutoButton.setOnClickListener(this);
		mOpenButton.setOnClickListener(this);
		mCloseButton.setOnClickListener(this);
		mSelectButton.setOnClickListener(this);
		mLargeButton.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Recycles and clears the shared bitmap left by an earlier capture, so a returning screen
		// doesn't hold or reuse it.
		if (Csurface.mBitmap != null && !Csurface.mBitmap.isRecycled()) {
			Csurface.mBitmap.recycle();
			Csurface.mBitmap = null;
		}
	}

	/**
	 * 初始化预览view
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Drops the previous preview before a new one is built. layoutFlag never changes after
		// initView, so it names the same layout the view was added to.
		if (csurface != null) {
			if (layoutFlag == true) {
				mCamLayout.removeView(csurface);
			} else {
				mCamLayoutOther.removeView(csurface);
			}
		}
		// Each Csurface gets this activity's handler, which is how preview and capture events come
		// back here.
		csurface = new Csurface(CameraMain.this, handler);
		if (layoutFlag == true) {
			mCamLayout.addView(csurface, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		} else {
			mCamLayoutOther.addView(csurface, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		// Resumes always start with rotation 1, ratio 1 and the small-ratio button, matching the
		// state the click cycle expects.
		CameraMain.rotateFlag = 1;
		// 注册监听传感器事件
		if (sensorMgr != null) {
			sensorMgr.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		r = 1;
		scaleSmall = true;
		scaleMedium = false;
		scaleBig = false;

		largeNum = 0;
		mScaleSmall.setVisibility(View.VISIBLE);
		mScaleMedium.setVisibility(View.GONE);
		mScaleBig.setVisibility(View.GONE);
		takeFlag = true;
		// Flash is set to auto only when the new surface reports flash support through flashFlag;
		// otherwise the flash buttons are left as they are.
		if (csurface.flashFlag) {
			csurface.setFlashMode("auto");
			mAutoButton.setVisibility(View.VISIBLE);
			mOpenButton.setVisibility(View.GONE);
			mCloseButton.setVisibility(View.GONE);
		}
		if (draw != null) {
			mSeekBarLayout.removeView(draw);
		}
		mSeekBarLayoutOther.setVisibility(View.GONE);
		// getPx runs before the DrawView is built, so the slider bounds used by touchListener are
		// current.
		getPx();
		draw = new DrawView(CameraMain.this);
		// The slider is created here but not attached; the zoom button adds it to mSeekBarLayout.
		draw.setOnTouchListener(touchListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (sensorMgr != null) {
			// Pairs with the registration in onResume so readings stop while the screen is paused.
			sensorMgr.unregisterListener(sensorListener);
		}
	}

	public void onClick(View v) {
		// Dispatches every button by id; each branch that swaps a view removes the old one from
		// whichever layout layoutFlag selects.
		switch (v.getId()) {
			case R.id.auto_flash_btn: // 闪光灯自动
				// Flash cycles auto to on to off to auto, with only the button for the current
				// mode visible. mCamera is re-read each time and a null camera leaves mode and
				// buttons unchanged.
				mCamera = csurface.camera;
				if (mCamera != null) {
					csurface.setFlashMode("on");
					mAutoButton.setVisibility(View.GONE);
					mOpenButton.setVisibility(View.VISIBLE);
					mCloseButton.setVisibility(View.GONE);
				}
				break;
			case R.id.open_flash_btn: // 闪光灯打开
				mCamera = csurface.camera;
				if (mCamera != null) {
					csurface.setFlashMode("off");
					mAutoButton.setVisibility(View.GONE);
					mOpenButton.setVisibility(View.GONE);
					mCloseButton.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.close_flash_btn: // 闪光灯关闭
				mCamera = csurface.camera;
				if (mCamera != null) {
					csurface.setFlashMode("auto");
					mAutoButton.setVisibility(View.VISIBLE);
					mOpenButton.setVisibility(View.GONE);
					mCloseButton.setVisibility(View.GONE);
				}
				break;
			case R.id.camera_switch_btn: // 切换前后摄像头
				// Both the preview and the crop frame are removed before being rebuilt, so neither
				// appears twice.
				frontFlag = true;
				if (csurface != null) {
					if (layoutFlag == true) {
						mCamLayout.removeView(csurface);
					} else {
						mCamLayoutOther.removeView(csurface);
					}
				}
				if (scaleView != null) {
					if (layoutFlag == true) {
						mCamLayout.removeView(scaleView);
					} else {
						mCamLayoutOther.removeView(scaleView);
					}
				}
				// Flips the static Csurface.isFrontCamera before constructing the replacement;
				// apart from that flip both branches rebuild the same preview and crop frame with
				// the current ratio.
				if (Csurface.isFrontCamera == true) { // 前置摄像头
					Csurface.isFrontCamera = false;
					csurface = new Csurface(CameraMain.this, handler);
					if (layoutFlag == true) {
						mCamLayout.addView(csurface, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
					} else {
						mCamLayoutOther.addView(csurface, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

					}
					scaleView = new ScaleView(CameraMain.this);
					scaleView.setScaleRatio(r);
					android.widget.LinearLayout.LayoutParams paramFront;
					if (layoutFlag == true) {
						// The crop frame spans the width left after the side panel, minus the 55dp
						// strip only in the main layout.
						paramFront = new android.widget.LinearLayout.LayoutParams(width - topWidth - dip2px(this, 55), ViewGroup.LayoutParams.FILL_PARENT);
						mCamLayout.addView(scaleView, paramFront);
					} else {
						paramFront = new android.widget.LinearLayout.LayoutParams(width - topWidth, ViewGroup.LayoutParams.FILL_PARENT);
						mCamLayoutOther.addView(scaleView, paramFront);
					}

				} else { // 后置摄像头
					Csurface.isFrontCamera = true;
					csurface = new Csurface(CameraMain.this, handler);
					if (layoutFlag == true) {
						mCamLayout.addView(csurface, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
					} else {
						mCamLayoutOther.addView(csurface, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
					}
					scaleView = new ScaleView(CameraMain.this);
					scaleView.setScaleRatio(r);
					android.widget.LinearLayout.LayoutParams paramBack;
					if (layoutFlag == true) {
						paramBack = new android.widget.LinearLayout.LayoutParams(width - topWidth - dip2px(this, 55), ViewGroup.LayoutParams.FILL_PARENT);
						mCamLayout.addView(scaleView, paramBack);
					} else {
						paramBack = new android.widget.LinearLayout.LayoutParams(width - topWidth, ViewGroup.LayoutParams.FILL_PARENT);
						mCamLayoutOther.addView(scaleView, paramBack);
					}
				}
				break;
			case R.id.camera_close_btn: // 退出相机
				if (layoutFlag == true) {
					mCamLayout.removeView(csurface);
				} else {
					mCamLayoutOther.removeView(csurface);
				}
				finish();
				break;
			case R.id.large_camera_btn: // 放大与缩小
				// Adds the slider only once: a view that already has a parent can't be added
				// again, so the getParent check stops a second tap from throwing.
				if (csurface.isZoomSupported() && draw.getParent() == null) {
					mSeekBarLayout.addView(draw);
					mSeekBarLayoutOther.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.camscale_small_btn:
				// The ratio buttons form a cycle: small sets r to 4/3 and shows medium, medium
				// sets 9/16 and shows big, big sets 1 and shows small.
				scaleSmall = false;
				scaleMedium = true;
				scaleBig = false;
				mScaleSmall.setVisibility(View.GONE);
				mScaleMedium.setVisibility(View.VISIBLE);
				mScaleBig.setVisibility(View.GONE);
				if (scaleView != null) {
					if (layoutFlag == true) {
						mCamLayout.removeView(scaleView);
					} else {
						mCamLayoutOther.removeView(scaleView);
					}
				}
				// A new ScaleView is built for each ratio change instead of updating the old one.
				r = 4.0 / 3.0;
				scaleView = new ScaleView(CameraMain.this);
				scaleView.setScaleRatio(r);
				android.widget.LinearLayout.LayoutParams params;
				if (layoutFlag == true) {
					// Here the crop frame wraps its content in height, while the switch and
					// handler paths use FILL_PARENT.
					params = new android.widget.LinearLayout.LayoutParams(width - topWidth - dip2px(this, 55), ViewGroup.LayoutParams.WRAP_CONTENT);
					mCamLayout.addView(scaleView, params);
				} else {
					params = new android.widget.LinearLayout.LayoutParams(width - topWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
					mCamLayoutOther.addView(scaleView, params);
				}

				break;
			case R.id.camscale_medium_btn:
				scaleSmall = false;
				scaleMedium = false;
				scaleBig = true;
				mScaleSmall.setVisibility(View.GONE);
				mScaleMedium.setVisibility(View.GONE);
				mScaleBig.setVisibility(View.VISIBLE);
				if (scaleView != null) {
					if (layoutFlag == true) {
						mCamLayout.removeView(scaleView);
					} else {
						mCamLayoutOther.removeView(scaleView);
					}
				}
				r = 9.0 / 16.0;
				scaleView = new ScaleView(CameraMain.this);
				scaleView.setScaleRatio(r);
				android.widget.LinearLayout.LayoutParams params2;
				if (layoutFlag == true) {
					params2 = new android.widget.LinearLayout.LayoutParams(width - topWidth - dip2px(this, 55), ViewGroup.LayoutParams.WRAP_CONTENT);
					mCamLayout.addView(scaleView, params2);
				} else {
					params2 = new android.widget.LinearLayout.LayoutParams(width - topWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
					mCamLayoutOther.addView(scaleView, params2);
				}
				break;
			case R.id.camscale_big_btn:
				scaleSmall = true;
				scaleMedium = false;
				scaleBig = false;
				mScaleSmall.setVisibility(View.VISIBLE);
				mScaleMedium.setVisibility(View.GONE);
				mScaleBig.setVisibility(View.GONE);
				if (scaleView != null) {
					if (layoutFlag == false) {
						mCamLayoutOther.removeView(scaleView);
					} else {
						mCamLayout.removeView(scaleView);
					}
				}
				r = 1;
				scaleView = new ScaleView(CameraMain.this);
				scaleView.setScaleRatio(r);
				android.widget.LinearLayout.LayoutParams params3;
				if (layoutFlag == true) {
					params3 = new android.widget.LinearLayout.LayoutParams(width - topWidth - dip2px(this, 55), ViewGroup.LayoutParams.WRAP_CONTENT);
					mCamLayout.addView(scaleView, params3);
				} else {
					params3 = new android.widget.LinearLayout.LayoutParams(width - topWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
					mCamLayoutOther.addView(scaleView, params3);
				}
				break;
			case R.id.camera_take_btn: // 拍照

				// Rotation is fixed from the last cached tilt before the capture starts, so the
				// shot uses the angle at press time.
				sensor_update(sensor_x, sensor_y, sensor_z);
				// takeFlag makes the shutter fire once; further presses do nothing until onResume
				// or message 2 re-enables it.
				if (takeFlag == true) {
					csurface.takePicture();
					takeFlag = false;
				}
				break;
			case R.id.camera_select_btn: // 选择照片
				if (layoutFlag == true) {
					mCamLayout.removeView(csurface);
				} else {
					mCamLayoutOther.removeView(csurface);
				}

				// Request code 11 is the one onActivityResult checks before reading the chosen
				// image.
				Intent getImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(getImage, 11);
				// Passes an event id with the current time in seconds to Tongji.writeStrToFile.
				Tongji.writeStrToFile(CameraMain.this, "event_id=102208&event_time=" + System.currentTimeMillis() / 1000);
				break;

		}

	}

	/**
	 * 自动对焦
	 */
	public boolean onTouchEvent(MotionEvent event) {

		// Only finger-up triggers focus; other actions fall through to the default handling.
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// For models matching this check, focus is debounced: focus and shutter are
				// locked, and a worker thread sleeps 1500 ms and then posts message 2 to unlock
				// both. Every other model focuses on each finger-up.
				if (getModel().equals("LT26i") || getModel().contains("LT")) {
					if (focusFlag == true) {
						csurface.cameraAutoFocus();
						focusFlag = false;
						takeFlag = false;
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Thread.sleep(1500);
									handler.sendEmptyMessage(2);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				} else {
					csurface.cameraAutoFocus();
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 获取手机型号
	 */
	public static String getModel() {
		// MODEL is a static field of Build, read here through an instance.
		Build bd = new Build();
		return bd.MODEL;
	}

	public static int dip2px(Context context, float dipValue) {
		// Converts dp to whole pixels, rounding to nearest. Example: 55dp at density 1.5 gives
		// 82.5 + 0.5 = 83.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Created while the activity is constructed on the main thread, so these view changes run on
	 * the UI thread even when the focus thread posts message 2.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Csurface.MESSAGE_LOGO) {
				Camera.Size previewSize = csurface.getPreviewSize();
				if (layoutFlag == true) {
					// Recomputes the panel from the actual preview aspect ratio. Multiplying
					// before dividing keeps integer precision. Example: 800x480 screen, 640x480
					// preview, 83px strip: 800 - 640 - 83 = 77.
					topWidth = width - (height * previewSize.width / previewSize.height) - bottomWidth;
				} else {
					topWidth = width - (height * previewSize.width / previewSize.height);
				}
				if (topWidth < 0) {
					topWidth = 0;
				}
				ViewGroup.LayoutParams layoutParams = mTopLayout.getLayoutParams();
				layoutParams.width = topWidth;
				layoutParams.height = ViewGroup.LayoutParams.FILL_PARENT;
				mTopLayout.setLayoutParams(layoutParams);
				if (scaleView != null) {
					if (layoutFlag == true) {
						mCamLayout.removeView(scaleView);
					} else {
						mCamLayoutOther.removeView(scaleView);
					}
					
				}
				// The crop frame is rebuilt so its width follows the new topWidth.
				scaleView = new ScaleView(CameraMain.this);
				scaleView.setScaleRatio(r);
				if (layoutFlag == true) {
					android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(width - topWidth - bottomWidth, ViewGroup.LayoutParams.FILL_PARENT);
					mCamLayout.addView(scaleView, params);
				} else {
					android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(width - topWidth, ViewGroup.LayoutParams.FILL_PARENT);
					mCamLayoutOther.addView(scaleView, params);
				}
				

				/**
				 * 根据照相机是否支持闪光灯适配闪光灯按钮
				 */
				if (!csurface.isSupportedFlash()) {
					mFlashLayout.setVisibility(View.GONE);
				} else {
					mFlashLayout.setVisibility(View.VISIBLE);
					mAutoButton.setVisibility(View.VISIBLE);
					mOpenButton.setVisibility(View.GONE);
					mCloseButton.setVisibility(View.GONE);
				}

				/**
				 * 根据手机前后置摄像头个数适配摄像头按钮
				 */
				if (csurface.getNumberOfCameras() >= 2) {
					mSwitchButton.setVisibility(View.VISIBLE);
				} else {
					mSwitchButton.setVisibility(View.GONE);
				}
				// Hides the cover layout once the preview has reported its size.
				mBaffLayout.setVisibility(View.GONE);

			} else if (msg.what == Csurface.MESSAGE_LOGO_FINISH) {
				finish();

			} else if (msg.what == Csurface.MESSAGE_LOGO_CALL) {
				// Leaves a static reference to this activity in SendBlogA, then opens the rotate
				// screen with the captured file path.
				SendBlogA.actCamera = CameraMain.this;
				Intent intent = new Intent(CameraMain.this, ImageRotateActivity.class);
				intent.putExtra("file", Csurface.path);
				startActivity(intent);
				// The bitmap is released right after the rotate screen is started.
				csurface.releaseBitmap();
			} else if (msg.what == 2) {
				// Posted by the focus thread in onTouchEvent after its 1500 ms wait.
				focusFlag = true;
				takeFlag = true;
			} else if (msg.what == Csurface.MESSAGE_LOGO_BUFF) {
				if (layoutFlag == true) {
					// Removes only the preview view; the activity stays open.
					mCamLayout.removeView(csurface);
				} else {
					mCamLayoutOther.removeView(csurface);
				}

			}
		}
	};

	/**
	 * Turns drags on the slider into zoom levels and marker moves, and hides the slider when a
	 * touch lands near the top.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// At or below the bottom of the track the step resets to zero, but zoom is only
			// changed inside the track.
			if (event.getY() >= drawHeightMax) {
				largeNum = 0;
			}
			if (event.getY() > drawHeightMin && event.getY() < drawHeightMax) {
				// Higher on screen means more zoom. Example: max 400, min 100, y 250 gives step 10
				// * 150 / 300 = 5 and zoom 0.5 * Csurface.zoomMax, truncated to int.
				largeNum = (int) (10 * (drawHeightMax - event.getY()) / (drawHeightMax - drawHeightMin));

				draw.currentY = event.getY();
				float zoom = ((float) (drawHeightMax - event.getY()) / (drawHeightMax - drawHeightMin)) * Csurface.zoomMax;
				if (csurface.isZoomSupported()) {
					csurface.setZoom((int) (zoom));
				}
				draw.invalidate();
			}

			// A touch in the top 80 pixels dismisses the slider, but only when zoom is supported
			// and the slider is showing.
			if (event.getY() < 80) {
				if (csurface.isZoomSupported()) {
					if (mSeekBarLayoutOther.getVisibility() == View.VISIBLE) {
						if (draw != null) {
							mSeekBarLayout.removeView(draw);
						}
						mSeekBarLayoutOther.setVisibility(View.GONE);
					}
				}
			}
			// Returning true consumes every touch on the slider, so the activity's onTouchEvent
			// doesn't also trigger focus.
			return true;
		}

	};

	/**
	 * 需要注意设定的数值最小值需要根据屏幕等级来设定，否则会出现可点击的移动点达到不目标位置的效果。
	 */
	private void getPx() {
		// Chooses the slider track bounds from screen height and, for some heights, the device
		// model. Example for height 480 on the default branch at density 1.5: max = 480 - 96 + 5 =
		// 389, min = 40 + 2 + 98 = 140.
		if (!getModel().equals("T2")) {
			if (height == 240) {
				drawHeightMax = height - (height / 5 + 6);
				drawHeightMin = (height / 12 + 2) + dip2px(this, 65);
			} else if (height == 320) {

				drawHeightMax = height - (height / 5 + 2);
				drawHeightMin = (height / 12) + 2 + dip2px(this, 65);
			} else if (height == 480) {

				if (getModel().equals("Dell Streak")) {

					drawHeightMax = height - (height / 5) + 31;
					drawHeightMin = (height / 12) - 13 + dip2px(this, 65);

				} else if (getModel().equals("GT-I9000")) {

					drawHeightMax = height - (height / 5) + 5;
					drawHeightMin = (height / 12) + 2 + dip2px(this, 65);

				} else {

					drawHeightMax = height - (height / 5) + 5;
					drawHeightMin = (height / 12) + 2 + dip2px(this, 65);
				}

			} else if (height == 600) {
				drawHeightMax = (height - (height / 5 + 6)) + 35;
				drawHeightMin = (height / 12) - 7 + dip2px(this, 65);

			} else if (height == 720) {
				drawHeightMax = (height - (height / 5 + 8)) + 35;
				drawHeightMin = (height / 12) + 2 + dip2px(this, 65);
			} else if (getModel().equals("MEIZU MX")) {
				drawHeightMax = (height - (height / 5 + 8)) + 20;
				drawHeightMin = (height / 12) + 2 + dip2px(this, 65);
			} else if (getModel().equals("M030")) {

				drawHeightMax = (height - (height / 5 + 8)) + 20;
				drawHeightMin = (height / 12) + 2 + dip2px(this, 65);

			} else {
				drawHeightMax = height - (height / 5 + 8);
				drawHeightMin = (height / 12) + 2 + dip2px(this, 65);
			}
		} else {
			// For this one model the bottom bound is a fixed pixel value rather than derived from
			// height.
			drawHeightMax = 534;
			drawHeightMin = (height / 12 + 2) + dip2px(this, 65) - 23;
		}

	}

	/**
	 * 获取系统相册中照片的路径
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only replies to the picker request from the select button are handled; a null intent
		// skips straight to the super call.
		if (requestCode == 11 && data != null) {
			Uri uri = data.getData();
			String[] proj = null;
			if (uri != null) {
				String path = uri.toString();
				// A file URI already carries the path; any other URI is resolved through the media
				// store's DATA column.
				if (path.startsWith("file:")) {
					path = uri.getPath();
					Csurface.path = path;
				} else {
					proj = new String[] { android.provider.MediaStore.Images.Media.DATA };
					Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
					// A null cursor maps to index -1, so the one check below covers both a missing
					// cursor and a missing column.
					int actual_image_column_index = actualimagecursor == null ? -1 : actualimagecursor.getColumnIndex(android.provider.MediaStore.Images.Media.DATA);
					if (actual_image_column_index < 0 || !actualimagecursor.moveToFirst()) {
						Toast.makeText(this, "选图失败，请重选", Toast.LENGTH_SHORT).show();
						// This path calls super itself and returns, so super runs once on every
						// path.
						super.onActivityResult(requestCode, resultCode, data);
						return;
					}

					String img_path = actualimagecursor.getString(actual_image_column_index);
					Csurface.path = img_path;
				}
				// The chosen path is left in the static Csurface.path, and this screen finishes
				// after ClipActivity starts.
				Intent intent = new Intent(CameraMain.this, ClipActivity.class);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(this, "选图失败，请重选", Toast.LENGTH_SHORT).show();
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 传感器旋转控制（指节x，y轴判断旋转方向从而设置旋转图片）
	 */
	private void sensor_update(float sensor_x, float sensor_y, float sensor_z) {
		// Maps the rough device rotation to rotateFlag: 180 gives 2, 0 gives 3, and 90 or 270 give
		// 1.
		int d = get_rotate();
		if (d == 180)
			CameraMain.rotateFlag = 2; // 上向下 反
		if (d == 0)
			CameraMain.rotateFlag = 3; // 下向上 顺
		if (d == 90 || d == 270)
			CameraMain.rotateFlag = 1;

	}

	private int get_rotate() {
		// The 360 is added to the radians before conversion, which keeps the angle positive so the
		// modulo stays non-negative. Example: x 0, y 9.8 gives 1.5708 + 360 rad, about 20716.5
		// degrees, then 196 after the modulo. With screen rotation 0 that becomes (196 + 90) % 360
		// = 286, which falls in the 240 to 300 band and returns 0.
		double atan = Math.atan2(sensor_y, sensor_x) + (360);
		atan = Math.toDegrees(atan);
		atan = atan % 360;
		int d = (int) atan;
		d = (scream_oriention + d + 90) % 360;
		// Each band spans 60 degrees around a multiple of 90; angles in the gaps between bands
		// fall back to 90.
		if (d < 210 && d > 150) {
			return 270;
		} else if ((d >= 0 && d < 30) || (d <= 360 && d > 330)) {
			return 90;
		} else if (d > 240 && d < 300) {
			return 0;
		} else if (d > 60 && d < 120) {
			return 180;
		} else {
			return 90;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press removes the preview and finishes; key repeats are ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (layoutFlag == true) {
				mCamLayout.removeView(csurface);
			} else {
				mCamLayoutOther.removeView(csurface);
			}
			finish();
		}
		return false;
	}

	/**
	 * Each run raises the zoom step by one, up to 10, sets zoom to that many tenths of
	 * Csurface.zoomMax, moves the slider marker up by a tenth of the track, and posts message 1.
	 */
	private class LargeCamera extends Thread {
		@Override
		public void run() {
			if (largeNum < 10) {
				largeNum++;
			}
			float zoom = ((float) Csurface.zoomMax / 10) * largeNum;
			if (csurface.isZoomSupported()) {
				csurface.setZoom((int) (zoom));
			}
			// Example: max 400, min 100, step 3 puts the marker at 400 - 30 * 3 = 310.
			draw.currentY = drawHeightMax - ((float) (drawHeightMax - drawHeightMin) / 10) * largeNum;
			handler.sendEmptyMessage(1);
		}
	}

}
