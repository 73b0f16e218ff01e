package cn.garmevio.wblog.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.blog.ImageRotateActivity;
import cn.garmevio.wblog.blog.SendBlogA;

/**
 * The photo flow as the send panel's photo entry starts it (CameraMain, no extras): camera, crop,
 * effects, into the compose screen. Robolectric's shadows are the device: two cameras whose shots are
 * real JPEGs, an accelerometer, the surface callbacks, the screen drawing a frame, the gallery's answer
 * (a media store row).
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h533dp-hdpi", shadows = CameraTest.DeviceCamera.class)
public class CameraTest {
	private static final int GREY = Color.rgb(120, 128, 110);
	private final Application app = RuntimeEnvironment.getApplication();

	/** The device's camera: a shot is a JPEG of the picture size the app chose, grey with a black left quarter. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		@RealObject
		Camera real;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			Camera.Size s = getParameters().getPictureSize();
			jpeg.onPictureTaken(jpeg(s.width, s.height, GREY), real);
		}
	}

	/**
	 * The device's media store: the picked row's file (_data), and the content Uri of a file that an
	 * app before Android 11 hands to another (scan_file).
	 */
	public static class Gallery extends ContentProvider {
		static String path;

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
			return out;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, "2");
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "media" + uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static byte[] jpeg(int w, int h, int colour) {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(colour);
		Paint black = new Paint();
		black.setColor(Color.BLACK);
		new Canvas(bm).drawRect(0, 0, w / 4, h, black);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	@Before
	public void device() throws Exception {
		App.server();
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		App.warmUpNativeGraphics();
	}

	private SensorManager sensors() {
		return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	}

	/** The photo entry of the send panel (IndexUtil.onClickImage); the phone turns to landscape. */
	private CameraMain openCamera() {
		RuntimeEnvironment.setQualifiers("+land");
		CameraMain cam = (CameraMain) App.launch(new Intent(app, CameraMain.class));
		surfaceReady(cam);
		return cam;
	}

	/** From the start, logged in: the send panel and its photo entry. */
	private CameraMain cameraFromTheStart() throws Exception {
		App.login("10001");
		Activity home = App.start();
		home.findViewById(R.id.index_rbtn_send).performClick();
		App.tap(home.findViewById(R.id.sendshow_image));
		RuntimeEnvironment.setQualifiers("+land");
		CameraMain cam = App.next();
		surfaceReady(cam);
		return cam;
	}

	/** The preview surface comes up: the device calls the callbacks of the Csurface shown. */
	private static Csurface surfaceReady(CameraMain cam) {
		settle();
		Csurface cs = find(cam.getWindow().getDecorView());
		SurfaceHolder holder = cs.getHolder();
		for (SurfaceHolder.Callback cb : shadowOf(cs).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		shadowOf(cs).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBX_8888, cs.getWidth(), cs.getHeight());
		frame(cam);
		return cs;
	}

	/** Lets layout run and the screen draw a frame (ScaleView's mask sets the crop of the shot). */
	private static void frame(Activity a) {
		settle();
		View decor = a.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static Csurface find(View v) {
		return App.find(v, Csurface.class);
	}

	private void tilt(float x, float y) {
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, y, 0 }).build());
	}

	/** Shutter, focus done, shot: the file ImageRotateActivity is started with. */
	private String shoot(CameraMain cam) {
		Csurface cs = find(cam.getWindow().getDecorView());
		cam.findViewById(R.id.camera_take_btn).performClick();
		shadowOf(cs.camera).invokeAutoFocusCallback(true, cs.camera);
		settle();
		Intent next = shadowOf(app).peekNextStartedActivity();
		assertEquals(ImageRotateActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("file");
	}

	private static Bitmap decode(String path) {
		Bitmap bm = BitmapFactory.decodeFile(path);
		assertNotNull(path, bm);
		return bm;
	}

	/**
	 * On the effects screen: turned, rotate once and pick an effect, else keep 原图; save; the compose
	 * screen opens showing the file it gives.
	 */
	private String save(boolean turned) {
		RuntimeEnvironment.setQualifiers("+port");
		Activity rot = App.next();
		GridView grid = rot.findViewById(R.id.gridView);
		assertEquals(15, grid.getChildCount());
		if (turned) {
			rot.findViewById(R.id.beauty_rotate).performClick();
			ImageView shown = rot.findViewById(R.id.image_rotate);
			Bitmap before = ((BitmapDrawable) shown.getDrawable()).getBitmap();
			grid.performItemClick(grid.getChildAt(2), 2, 2); // 华丽重彩
			App.until(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap() != before);
		}
		rot.findViewById(R.id.sure_button).performClick();
		App.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertSame(rot, SendBlogA.actBeauty);
		SendBlogA compose = App.next();
		String path = compose.getIntent().getStringExtra("imagePath");
		Bitmap preview = ((BitmapDrawable) ((ImageView) compose.findViewById(R.id.image_selected)).getDrawable()).getBitmap();
		assertEquals(decode(path).getWidth() / 2, preview.getWidth());
		return path;
	}

	private static boolean changed(int c, int from) {
		return Math.abs(Color.red(c) - Color.red(from)) + Math.abs(Color.green(c) - Color.green(from))
				+ Math.abs(Color.blue(c) - Color.blue(from)) > 30;
	}

	@Test
	public void openTheCamera() {
		CameraMain cam = openCamera();
		Csurface cs = find(cam.getWindow().getDecorView());
		assertEquals(View.GONE, cam.findViewById(R.id.baff_layout).getVisibility());
		assertTrue(shadowOf(cs.camera).isPreviewing());
		// flash: auto -> on -> off -> auto, one button showing the mode
		assertEquals("auto", cs.camera.getParameters().getFlashMode());
		for (String mode : new String[] { "on", "off", "auto" }) {
			for (int id : new int[] { R.id.auto_flash_btn, R.id.open_flash_btn, R.id.close_flash_btn }) {
				if (cam.findViewById(id).getVisibility() == View.VISIBLE) {
					cam.findViewById(id).performClick();
					break;
				}
			}
			assertEquals(mode, cs.camera.getParameters().getFlashMode());
		}
		// crop ratio: 1:1 -> 4:3 -> 16:9, the mask drawn over the preview
		cam.findViewById(R.id.camscale_small_btn).performClick();
		frame(cam);
		assertEquals(View.VISIBLE, cam.findViewById(R.id.camscale_medium_btn).getVisibility());
		assertEquals(0, ScaleView.coordX);
		cam.findViewById(R.id.camscale_medium_btn).performClick();
		frame(cam);
		assertEquals((cs.getHeight() - cs.getWidth() * 9 / 16) / 2, ScaleView.coordY);
		// zoom: the slider shows (twice tapped, once), a drag moves the zoom, a touch at the top hides it
		cs.camera.getParameters().set("zoom-supported", "true");
		cs.camera.getParameters().set("max-zoom", "30");
		cam.findViewById(R.id.large_camera_btn).performClick();
		cam.findViewById(R.id.large_camera_btn).performClick();
		ViewGroup knob = cam.findViewById(R.id.seekbar_bottom);
		assertEquals(1, knob.getChildCount());
		float mid = (CameraMain.drawHeightMin + CameraMain.drawHeightMax) / 2f;
		knob.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20, mid, 0));
		assertEquals(15, cs.camera.getParameters().getZoom());
		knob.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 40, 0));
		assertEquals(View.GONE, cam.findViewById(R.id.seekbar_layout).getVisibility());
		// tap on the preview to focus
		cam.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 240, 0));
		cam.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 240, 0));
		assertTrue(shadowOf(cs.camera).hasRequestedAutoFocus());
		// switch to the front camera and back
		cam.findViewById(R.id.camera_switch_btn).performClick();
		surfaceReady(cam);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		cam.findViewById(R.id.camera_switch_btn).performClick();
		surfaceReady(cam);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	/** On a screen 640 px wide, the effects screen shows the 1:1 shot unscaled. */
	@Test
	@Config(qualifiers = "+xhdpi")
	public void takeAPhotoIntoTheComposeScreen() throws Exception {
		CameraMain cam = cameraFromTheStart();
		tilt(9.8f, 0); // held as the screen shows
		Bitmap shot = decode(shoot(cam));
		assertEquals(640, shot.getWidth());
		assertEquals(640, shot.getHeight(), 8); // 1:1
		assertSame(cam, SendBlogA.actCamera);
		Bitmap out = decode(save(false)); // 原图, as shown
		assertEquals(shot.getWidth(), out.getWidth());
		assertTrue(Color.red(out.getPixel(20, 320)) < 30 && !changed(out.getPixel(320, 320), GREY));
	}

	/** Without a card, the shot and the saved photo are kept in the app's cache, each in its own file. */
	@Test
	public void withoutACardSavingKeepsTheShot() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		CameraMain cam = cameraFromTheStart();
		File shot = new File(shoot(cam));
		byte[] taken = Files.readAllBytes(shot.toPath());
		assertNotEquals(shot.getPath(), save(false));
		assertArrayEquals(taken, Files.readAllBytes(shot.toPath()));
	}

	/** A shot that cannot be written opens no effects screen: the camera says so and closes. */
	@Test
	public void aShotThatCannotBeSavedIsNotHandedOn() throws Exception {
		CameraMain cam = openCamera();
		Csurface cs = find(cam.getWindow().getDecorView());
		File dir = ReflectionHelpers.getField(cs, "cacheDir");
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
		new FileOutputStream(dir).close(); // a file where the folder was
		cam.findViewById(R.id.camera_take_btn).performClick();
		shadowOf(cs.camera).invokeAutoFocusCallback(true, cs.camera);
		settle();
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertEquals("保存图片失败，请重试", ShadowToast.getTextOfLatestToast());
		assertTrue(cam.isFinishing());
		dir.delete();
	}

	@Test
	public void pickAPictureIntoTheComposeScreen() throws Exception {
		File picked = new File(app.getCacheDir(), "gallery.jpg");
		FileOutputStream fo = new FileOutputStream(picked);
		fo.write(jpeg(1200, 900, GREY));
		fo.close();
		CameraMain cam = cameraFromTheStart();
		cam.findViewById(R.id.camera_select_btn).performClick();
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Gallery.path = picked.getPath();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		Uri row = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
		shadowOf(cam).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));
		assertTrue(cam.isFinishing());
		RuntimeEnvironment.setQualifiers("+port");
		ClipActivity clip = App.next();
		App.until(() -> !ShadowProgressDialog.getLatestDialog().isShowing());
		clip.findViewById(R.id.clip_rotateLeft).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		clip.findViewById(R.id.clip_combo_small).performClick(); // 4:3
		clip.findViewById(R.id.clip_combo_medium).performClick(); // 16:9, upright on the turned picture
		clip.findViewById(R.id.clip_edit).performClick();
		App.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Bitmap crop = decode(shadowOf(app).peekNextStartedActivity().getStringExtra("file"));
		assertEquals(9 / 16f, crop.getWidth() / (float) crop.getHeight(), 0.01f);
		assertTrue(Color.red(crop.getPixel(crop.getWidth() / 2, crop.getHeight() - 5)) < 30); // the left edge, turned down
		assertSame(clip, SendBlogA.actCamera);
		Bitmap out = decode(save(true));
		assertEquals(crop.getHeight(), out.getWidth());
		assertTrue(changed(out.getPixel(out.getWidth() / 2, out.getHeight() / 2), GREY));
	}

	@Test
	public void theShotIsCroppedToTheRatioAndTurnedByTheTilt() {
		// {ratio taps, gravity x, gravity y, width, height, black side 0 left 1 top 2 right}; the phone's
		// display is turned 90 degrees, its x axis up when held as the screen shows
		int[][] cases = { { 0, 10, 0, 640, 640, 0 }, { 1, 10, 0, 640, 480, 0 }, { 1, 0, 10, 480, 640, 1 }, { 1, -10, 0, 640, 480, 2 },
				{ 2, 10, 0, 640, 360, 0 } };
		for (int[] c : cases) {
			CameraMain cam = openCamera();
			int[] taps = { R.id.camscale_small_btn, R.id.camscale_medium_btn };
			for (int i = 0; i < c[0]; i++) {
				cam.findViewById(taps[i]).performClick();
			}
			frame(cam);
			tilt(c[1], c[2]);
			Bitmap shot = decode(shoot(cam));
			assertEquals("case " + java.util.Arrays.toString(c), c[3], shot.getWidth(), 8);
			assertEquals("case " + java.util.Arrays.toString(c), c[4], shot.getHeight(), 8);
			int w = shot.getWidth(), h = shot.getHeight();
			int[][] at = { { w / 20, h / 2 }, { w / 2, h / 20 }, { w - w / 20, h / 2 } };
			assertTrue("case " + java.util.Arrays.toString(c), Color.red(shot.getPixel(at[c[5]][0], at[c[5]][1])) < 30);
			shadowOf(app).clearNextStartedActivities();
		}
	}
}
