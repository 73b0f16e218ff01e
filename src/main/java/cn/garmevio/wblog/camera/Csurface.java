/*
 * Runs a camera preview on a surface and turns each capture into a cropped, rotated,
 * 640-pixel-scaled JPEG on disk. The surface callbacks drive the camera's life: surfaceCreated
 * opens the back or front camera, surfaceChanged picks the largest picture size and a matching
 * preview size and starts the preview, and surfaceDestroyed releases it. takePicture focuses first
 * and then captures; the JPEG callback crops using the mask offsets that ScaleView last drew.
 * Progress goes out as messages on a static Handler, and the saved path and last bitmap sit in
 * static fields. Reflection is used for the camera calls that are looked up by name.
 */
package cn.garmevio.wblog.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Csurface extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Static and set by each constructor; getScreenW reads it, so a view must be built before
	 * getRatioBest can use it.
	 */
	private static Context mContext = null;
	private int id;
	private File cacheDir;
	public Camera camera;
	private Camera.Parameters parameters;
	private int mHeight;
	private int mWidth;
	public boolean mPreviewRunning=false;
	public boolean flashFlag = false;

	static public int	 MESSAGE_LOGO = 10;
	static public int	 MESSAGE_LOGO_FINISH = 99;
	static public int	 MESSAGE_LOGO_CALL = 11;
	static public int	 MESSAGE_LOGO_BUFF = 33;
	
	public int	 pictureWidth = 0;	 
	public int	 pictureHeight = 0; 
	
	static public Bitmap mBitmap = null;
	
	static public boolean isFrontCamera = false;
	private float	scaleWidth	= 1.0f;
	private float	scaleHeight	= 1.0f;

	private ArrayList<SoftReference<Bitmap>> mBitmapRefs = new ArrayList<SoftReference<Bitmap>>();
	
	private SurfaceHolder sfholder;
	/**
	 * Stores the handler in the static field that the capture callback posts to, so the most
	 * recently built view's handler gets every later message.
	 */
	public Csurface(Context context, Handler handler)
	{
		super(context);
		Csurface.handler= handler;
		mContext	= context;
		sfholder= this.getHolder();
		sfholder.addCallback(this);
		sfholder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Uses external storage only when it is mounted and has at least one whole megabyte free;
		// otherwise photos go under the app cache directory.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			String strPath = Environment.getExternalStorageDirectory().getPath();
			StatFs sf = new StatFs(strPath);
			long blockSize = sf.getBlockSize();
			long blockNum = sf.getAvailableBlocks();
			// Free bytes turned into whole megabytes with integer division, e.g. 4096-byte blocks
			// times 1000 free blocks is 4,096,000 bytes, which gives 3, while anything under
			// 1,048,576 bytes gives 0 and falls back to the cache dir.
			blockSize = blockSize * blockNum / (1024 * 1024);
			if (blockSize <= 0) 
			{
				cacheDir= new File(context.getCacheDir(),"pocoPhoto/DCIM/Camera");
				
			} else {
				cacheDir = new File(Environment.getExternalStorageDirectory(), "pocoPhoto/DCIM/Camera");
			}
		}else
		{
			cacheDir= new File(context.getCacheDir(),"pocoPhoto/DCIM/Camera");
		}
		if(!cacheDir.exists())
		{
			cacheDir.mkdirs();
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height)
	{
		// No camera could be opened: nothing to set up and no preview to report.
		if (camera == null) {
			return;
		}
		// The preview is stopped before its parameters are changed, and restarted at the end of
		// this method.
		if (mPreviewRunning) {
			camera.stopPreview();
			mPreviewRunning = false;
		}
		 
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		
		mWidth 	= 	display.getWidth();
		mHeight = 	display.getHeight();
 
		// Auto flash is turned on only when both "on" and "off" modes are supported (see
		// isSupportedFlash).
		if( isSupportedFlash() ) 
		{
			flashFlag = true;
			setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
		} 
 
		// Fallback size, kept when the camera reports no sizes or an empty list.
		int pictureWidth = 1600;
		int pictureHeight = 1200;
		int maxNum = 0;
		List<Size> sizes = getSupportedPictureSizes();

		// Keeps the size with the largest pixel area, e.g. 2592x1944 (5,038,848) wins over
		// 2048x1536 (3,145,728); on equal areas the earlier entry stays.
		if( sizes != null )
		{
			for (int i = 0; i < sizes.size(); i++)
			{
				int num = sizes.get(i).width * sizes.get(i).height;
				if (maxNum < num)
				{
					maxNum = num;
					pictureWidth = sizes.get(i).width;
					pictureHeight = sizes.get(i).height;
				}
			}
		}
		setPictureAndPreviewSize(pictureWidth, pictureHeight);
		// MESSAGE_LOGO goes out on every surface change, before the preview starts.
		Message mess = new Message();
		mess.what = MESSAGE_LOGO;
		handler.sendMessage(mess);

		camera.startPreview();
		mPreviewRunning = true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		try {
			// isFrontCamera is static, so the camera chosen last time is reopened whenever the
			// surface is recreated.
			if(isFrontCamera)
			{
				// getFrontCamera returns -1 when no front camera is found, and that id is passed
				// to open unchanged.
				id = getFrontCamera();
				Object[] objs = new Object[1];
				objs[0] = id;
				Object obj = invokeStaticMethod(Camera.class, "open", objs);
				camera = (Camera)obj;
				isFrontCamera = true;
			}else
			{
				camera = Camera.open();
				isFrontCamera= false;
				 
			}
			camera.setPreviewDisplay(holder);
 
		} catch(Exception e) {
			e.printStackTrace();
			// On any failure the half-opened camera is released and the field left null, which
			// makes surfaceChanged and surfaceDestroyed do nothing.
			if (camera != null) {
				camera.release();
			}
			camera = null;
		}
	}
 
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if (camera == null) {
			return;
		}
		camera.stopPreview();
		mPreviewRunning = false;
		camera.lock();
		camera.release();
		camera = null;
	}

	/**
	 * Shared by all instances; receives MESSAGE_LOGO, MESSAGE_LOGO_BUFF, MESSAGE_LOGO_CALL and
	 * MESSAGE_LOGO_FINISH.
	 */
	public static Handler handler;

	private PictureCallback jpegCallback = new PictureCallback()
	{
 
		@Override
		public void onPictureTaken(byte[] data, Camera camera)
		{
			// The buffer message goes out before decoding and the call message after the save.
			// When saving throws, the finish message goes out instead.
			handler.sendEmptyMessage(MESSAGE_LOGO_BUFF);
			
			Options options_1	= null;
			options_1	= new Options();
			
			// Decodes a subsampled bitmap, so the cropping below works in the reduced bitmap's
			// pixels, not the sensor's.
			options_1.inSampleSize		= 3;
			options_1.inTempStorage		= new byte[5 * 1024];

			mBitmap 		= BitmapFactory.decodeByteArray(data, 0, data.length, options_1);
			
			int w		= mBitmap.getWidth();
			int h		= mBitmap.getHeight();

			CameraMain.dip2px(mContext, CameraMain.topWidth + 55);
			
			// Mask offsets in view pixels as ScaleView last drew them; scaleBig picks which pair
			// of bands to trim.
			int x		= ScaleView.coordX;
			int y		= ScaleView.coordY ;

			if( x <= 0  ) x	= 0;
			
			int bitmaPx 	= 0;
			int bitmaPy		= 0;
			int bitmaWidth	= 0;
			int bitmaHeight = 0;
			
			if( CameraMain.scaleBig )
			{
				bitmaPx 	= 0;
				bitmaPy		= y * h / Csurface.this.getHeight();
				bitmaWidth 	= w;
				bitmaHeight = h - bitmaPy * 2;
			}
			else
			{
				// View offset scaled to bitmap pixels and trimmed from both sides, e.g. view width
				// 480, coordX 60 and bitmap width 864 give bitmaPx 108 and a 648-pixel-wide crop.
				bitmaPx 	= x * w / Csurface.this.getWidth();
				bitmaPy		= 0;
				bitmaWidth 	= w - bitmaPx * 2;
				bitmaHeight = h;
			}
			
			mBitmap 		= Bitmap.createBitmap(mBitmap, bitmaPx, bitmaPy, bitmaWidth, bitmaHeight);
			// One uniform factor makes the cropped width 640 pixels, e.g. 648 gives about 0.988;
			// after a 90-degree turn that side becomes the height.
			float sx		=  640f / mBitmap.getWidth();
			float sy		= sx;
		
			Matrix m				= new Matrix(); 
			// rotateFlag 1 turns the back camera's image +90 degrees and the front camera's -90, 2
			// turns either by 180, and any other value leaves it unrotated.
			if (!isFrontCamera) {
				if( CameraMain.rotateFlag  == 1   ){
					m.setRotate((float) 90);
				}else if( CameraMain.rotateFlag  == 2  ){
					m.setRotate((float) 180);
				}
			}else {
				if( CameraMain.rotateFlag  == 1   ){
					m.setRotate((float) -90);  
				}else if( CameraMain.rotateFlag  == 2  ){
					m.setRotate((float) 180); 
				}
			}

			// Scaling is applied after the rotation, and since it is uniform the rotation order
			// does not change the output size.
			m.postScale(sx, sy);
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),mBitmap.getHeight(), m, true);
			
			// The file name is whole seconds since the epoch, so two shots in the same second get
			// the same name; the later one replaces the file.
			File f	= new File(cacheDir, ((long)(System.currentTimeMillis() / 1000)) + ".jpg");  
		
			try {
				path =  toPath(mBitmap , f );
			} catch (Exception e) {
				e.printStackTrace();
				// A shot that was not saved is not handed on: the camera says so and closes.
				Toast.makeText(getContext(), "保存图片失败，请重试", Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(MESSAGE_LOGO_FINISH);
				return;
			}
 
			// Sent only after the file is written, so Csurface.path already holds the new file's
			// path when it arrives.
			Message mess = new Message();
			mess.what = MESSAGE_LOGO_CALL;
			handler.sendMessage(mess);
 
 
		}
	};


	/**
	 * Captures whether or not focusing succeeded.
	 */
	private AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback() {
		
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			camera.takePicture(null, null, jpegCallback);
		}
	};
	
	public void takePicture() {		
		if(camera!=null){
			camera.autoFocus( mAutoFocusCallback);
		}
	}
	
	  /**
	   * Focuses without taking a picture; the result is ignored.
	   */
	  private AutoFocusCallback mAutoFocusCallbackOther = new AutoFocusCallback() {
			
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				
			}
		};
		
		public void cameraAutoFocus(){
			if(camera!=null){
				camera.autoFocus( mAutoFocusCallbackOther);
			}
		}
	
	/**
	 * Path of the most recently saved capture, set by the JPEG callback.
	 */
	public static String path;

	
	public String getFlashMode(){
		if(camera != null) {
			android.hardware.Camera.Parameters  p = camera.getParameters();
			if(p != null) {
				return p.getFlashMode();
			}
		}
		return null;
	}
	
	/**
	 * Compresses to JPEG at quality 80 in memory, then copies those bytes to the file through a 1
	 * KB buffer; both streams are closed even when a write throws, and any exception reaches the
	 * caller.
	 */
	public static String toPath(Bitmap bitmap, File targetFile) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
	
		InputStream inStream = new ByteArrayInputStream(baos.toByteArray());
		FileOutputStream outStream = new FileOutputStream(targetFile);
	
		try {
			byte[] buffer = new byte[1024];
			int len = 0;
			while( (len = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, len);
			}
		} finally {
			inStream.close();
			outStream.close();
		}
		return targetFile.toString();
	}
	
	/**
	 * Rotates about the bitmap's centre; the input is recycled only when a new bitmap came back,
	 * and on OutOfMemoryError or when degrees is 0 or b is null the input is returned unchanged.
	 */
	public Bitmap rotate(Bitmap b, int degrees) {
		if (degrees != 0 && b != null) {
			Matrix m = new Matrix();
		    m.setRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
		    try {
		    	Bitmap b2 = Bitmap.createBitmap(
		    			b, 0, 0, b.getWidth(), b.getHeight(), m, true);//是否需要过滤
		    	if (b != b2) {
		    		b.recycle();
		    		b = b2;
		    	}
		    } catch (OutOfMemoryError ex) {}
		}
		return b;
	}
	
	protected void setDisplayOrientation(Camera camera, int angle){
		try {
			// Any exception from the lookup or call is swallowed, so where the method is missing
			// nothing happens.
			Method downPolymorphic = camera.getClass().getMethod("setDisplayOrientation", int.class);
			if (downPolymorphic != null)
				downPolymorphic.invoke(camera, angle);
		}catch (Exception e) {
		}
	}
	
	// 通过宽高,筛选出最佳
	private static Size getSizeBest(List<Size> sizes, int expectW, int expectH)
	{
		// Picks the size with the smallest summed width and height difference, e.g. for 1600x1200,
		// 1280x960 (offset 560) beats 2048x1536 (offset 784); if no offset beats the start value,
		// the first size is returned.
		if(sizes != null)
		{
			int preOffset = 0xFFFFFF;

			Size retSize = null;
			int len = sizes.size();
			for(int i = 0; i < len; i++)
			{
				Size s = sizes.get(i);
				int w = Math.abs(expectW - s.width);
				int h = Math.abs(expectH - s.height);
				int offset = w + h;
				if( offset < preOffset )
				{
					preOffset = offset;
					retSize = s;
				}
			}

			if(retSize != null)
			{
				return retSize;
			}
			if(len > 0) return sizes.get(0);
		}
		return null;
	}

	// 是否支持放大
	public boolean isZoomSupported() {
		boolean ret = false;
		if( camera != null ) {
			Camera.Parameters parameters = camera.getParameters();
			if( parameters != null ) {
				try {
					// Side effect: caches the maximum zoom in the static zoomMax; returns true
					// only when that maximum is above zero and the camera reports zoom support.
					Object obj = invokeMethod(parameters,"getMaxZoom", null);
					Object obj2 = invokeMethod(parameters, "isZoomSupported", null);

					Log.i("csurface", "最大缩放值" + obj );

					if( obj != null && obj2 != null ) {
						zoomMax = (Integer) obj;
						boolean ben = (Boolean) obj2;
						if( zoomMax > 0 && ben ) {
							ret = true;
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	public static int zoomMax = 0; 

	// 设置缩放值
	public boolean setZoom(int _index) {
		boolean ret = false;

		if( camera != null ) {
			Camera.Parameters parameters = camera.getParameters();
			if( parameters != null ) {
				try {
					Object obj = invokeMethod(parameters,"getMaxZoom", null);

					if( obj != null  ) {
						int maxZoom = (Integer) obj;

						if(maxZoom > 0 ) {
							// Clamps the index into 0..max, e.g. with max 30 a request of 45
							// becomes 30 and -2 becomes 0; returns false when max is 0 or
							// reflection fails.
							if(_index > maxZoom) _index = maxZoom;
							if(_index < 0) _index = 0;
							Object[] objs = new Object[1];
							objs[0] = _index;
							invokeMethod(parameters, "setZoom", objs);
							camera.setParameters(parameters);
							ret = true;

							Log.i("csurface", "设置缩放值:" + _index );
						}
					}
				}catch(Exception e) {
					e.printStackTrace();
				}

			}
		}
		return ret;
	}

	 
	public boolean isSupportedFlash() {
		   
		if (camera == null) return false;
	  
		Camera.Parameters parameters = camera.getParameters();
		if (parameters == null) return false;
	 
		List<String> list = parameters.getSupportedFlashModes();
		if (list == null) return false;

		boolean ret1 = false;
		boolean ret2 = false;
		// Both "on" and "off" must be listed, e.g. [off, torch] gives false.
		for (int i = 0, count = list.size(); i < count; i++) {
			String mode = list.get(i);
			if (mode.equals("on")) {
				ret1 = true;
			} else if (mode.equals("off") ) {				 
				ret2 = true;  
			} 
		}
  
		return ret1 && ret2;
	}
	
	 
	public List<Size> getSupportedPictureSizes()
	{
		if(camera != null)
		{
			Parameters param = camera.getParameters();
			if(param != null)
			{
				return param.getSupportedPictureSizes();
			}
		}
		return null;
	}
	
	 
	public Size getPreviewSize()
	{
		if(camera != null)
		{
			Parameters param = camera.getParameters();
			if(param != null)
			{
				return param.getPreviewSize();
			}
		}

		return null;
	}
	/**
	 * Remembers the last flash mode passed to setFlashMode while a camera was open, whether or not
	 * it was applied.
	 */
	private static String sFlashMode = Camera.Parameters.FLASH_MODE_OFF;

	public Size setPreviewSize(int expectW, int expectH)
	{

		String sModel = CameraMain.getModel();
		 // For this model string, no preview size is set and null is returned.
		 if(sModel.indexOf("Z710e")!=-1)
		 {
			 Size expectPicSize = null ;
			 return expectPicSize;
		} 
		if(camera != null)
		{
			// Sizes are compared landscape-first, so the longer side becomes the expected width.
			if(expectW < expectH)
			{
				int temp = expectH;
				expectH = expectW;
				expectW = temp;
			}

			Parameters param = camera.getParameters();
			if(param != null)
			{
				param.setPictureFormat(ImageFormat.JPEG);
				List<Size> sizes = param.getSupportedPreviewSizes();
				//名字比较关键 这个其实是预览的大小
				if(sizes != null)
				{
					
					int numSizes = sizes.size();
					for( int i = 0; i  < numSizes; i ++){
							Log.i("csurface", "支持的预览大小:" + sizes.get(i).width + "/" + sizes.get(i).height );
						
					}
					// Only sizes whose longer side exceeds 400 stay; if none do, getRatioBest gets
					// an empty list, returns null, and the current preview size is left unchanged
					// and returned.
					List<Size> ratio43 = new ArrayList<Size>();
					for(int i = 0; i < numSizes; i ++)
					{
						Size s = sizes.get(i);
						int size = ((s.width > s.height) ? s.width : s.height);
						// 只保留长边大于400的尺寸
						if(size > 400) 	ratio43.add(s);
					}
					sizes = ratio43;
					Size expectPicSize = getRatioBest(sizes, expectW, expectH);
					if(expectPicSize != null)
					{
						if (CameraMain.getModel().indexOf("HTC Wildfire S A510e")!=-1) {
							param.setPreviewSize(480, 320);
						}else
							param.setPreviewSize(expectPicSize.width, expectPicSize.height);
						 
						Log.i("csurface", "设置预览大小:" + expectPicSize.width + "/" + expectPicSize.height);
						try {
							camera.setParameters(param);
						} catch(Exception e) {

							System.out.println("error in set size");
							// After a rejected setParameters the parameters are re-read so the
							// returned size is the one the camera actually kept.
							param = camera.getParameters();
						}
					}
					return param.getPreviewSize();
				}
				return param.getPreviewSize();
			}
		}
		return null;
	}

	/**
	 * Returns the size whose width/height ratio is closest to the expected one, e.g. for 1600x1200
	 * (1.333), 640x480 (diff 0) beats 800x480 (diff 0.333); ties keep the earlier size, and null
	 * means an empty or null list.
	 */
	private static Size getRatioBest(List<Size> sizes, int expectW, int expectH)
	{
		if(sizes != null)
		{
			int len = sizes.size();
			if(len > 0)
			{
				float ratio = (float)expectW / (float)expectH;
				Size s = sizes.get(0);
				float diff = ratio - ((float)s.width/(float)s.height);

				if(diff < 0) diff = -diff;

				Size ret = s;

				for(int i = 1; i < len; i++)
				{
					Size s1 = sizes.get(i);
					float diff1 = ratio - ((float)s1.width/(float)s1.height);

					if(diff1 < 0) diff1 = -diff1;

					if(diff1 < diff)
					{
						// On this model, a closer ratio is taken only if its height equals the
						// shorter screen side.
						if(Utils.get_machine_mode().indexOf("I9220") != -1)//三星邪恶特性
						{
							if(s1.height == getScreenW())
							{
								diff = diff1;
								ret = s1;
							}
						}
						else
						{
							diff = diff1;
							ret = s1;
						}
					}
				}
				if(ret != null) return ret;
			}
		}
		return null;
	}
	
 
	private static int getScreenW()
	{
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
 
		// Shorter display side, so the value does not depend on orientation.
		return (w < h)?w:h;
	}


	// 获取field.getInt 的值
	static int getFieldInt(Object obj, String name) throws Exception
	{
		// Reads a public int field by name; a missing field or wrong type throws to the caller.
		Class<?> clz = obj.getClass();
		Field field = clz.getField(name);
		if( field != null) return field.getInt(obj);

		return 0;
	}

	// 获取 clz 中的 subClass子类
	static Class<?> getSubClass(Class<?> clz, String subClass)
	{
		// Searches only the public member classes, by simple name; null when none matches.
		Class<?>[] class1 = clz.getClasses();
		int len = class1.length;
		for(int i = 0; i < len; i++)
		{
			if(class1[i].getSimpleName().equals(subClass))
			{
				return class1[i];
			}
		}
		return null;
	}
	 
	/**
	 * Returns 0 when the method cannot be found or called.
	 */
	public int getNumberOfCameras()
	{
		Object ret = null;
		try{
			ret = invokeStaticMethod(Camera.class, "getNumberOfCameras", null );
		}catch(Exception e){

		}
		if( ret != null )
		{
			int ret1 = (Integer)ret;
			Log.i("csurface", "摄像头个数:" + ret1);
			return ret1;
		}
		return 0;
	}
	
 
	/**
	 * The chosen picture size then steers the preview size, so the preview aspect follows the
	 * photo's; if no picture size comes back, the preview is left as it is.
	 */
	public Size setPictureAndPreviewSize(int expectW, int expectH)
	{
		Size size = setPictureSize(expectW, expectH);
		if(size != null)
		{
			setPreviewSize(size.width, size.height);
		}
		return size;
	}

	public Size setPictureSize(int expectW, int expectH)
	{
		if(camera != null)
		{
			if(expectW < expectH)
			{
				int temp = expectH;
				expectH = expectW;
				expectW = temp;
			}

			Parameters param = camera.getParameters();
			if(param != null)
			{
				List<Size> sizes = param.getSupportedPictureSizes();
				if(sizes != null)
				{
					int numSizes = sizes.size();
					for(int i = 0; i < numSizes; i ++)
					{
						Log.i("csurface", "支持的图片大小:" + sizes.get(i).width + "/" + sizes.get(i).height );
					}
						// Also applies JPEG quality 90; setParameters here is not guarded, so its
						// exceptions reach the caller.
						Size s = getSizeBest(sizes, expectW, expectH);
					if(s != null)
					{
						if (CameraMain.getModel().indexOf("HTC Wildfire S A510e")!=-1) {
							param.setPictureSize(1584, 1056);
						}else
						param.setPictureSize(s.width, s.height);
						param.setJpegQuality(90);
						camera.setParameters(param);
						Log.i("csurface", "设置图片大小:" + s.width + "/" + s.height );
					}
					return param.getPictureSize();
				}
				return param.getPictureSize();
			}
		}
		return null;
	}
	// 设置闪光灯模式
		public boolean setFlashMode(String _flashMode) {
		   
			// Returns true only when the mode is in the supported list and the camera accepted the
			// parameters.
			if (camera == null) return false;
			
			boolean ret = false;
			
			sFlashMode = _flashMode;
			
			Camera.Parameters parameters = camera.getParameters();
			if (parameters != null) {
				List<String> list = parameters.getSupportedFlashModes();
				if (list != null) {
					for (int i = 0, count = list.size(); i < count; i++) {
						String mode = list.get(i);
						if (mode.equals(_flashMode)) {
							ret = true;
							break;
						} 
					}

					if (ret ) {
						Log.i("csurface", "闪光灯模式:" + _flashMode);
						parameters.setFlashMode( _flashMode);
					 
						try{
							camera.setParameters(parameters);
						}catch(Exception e){
							ret = false;
						}
						
					}
				}
			}
			return ret;
		}

	 private int getFrontCamera(){ 
		 
		 	int ret = -1; 
		 	int numberOfCameras = getNumberOfCameras();
		 	
		 	Class<?> clzCameraInfo = getSubClass(Camera.class, "CameraInfo");
		 	
		 	try {
		 		if(clzCameraInfo != null)
			 	{
					Object obj = clzCameraInfo.newInstance();
					if(obj != null)
					{
						// One CameraInfo object is reused and refilled by getCameraInfo for each
						// index; the first front-facing index wins, and -1 is returned when none
						// is found or reflection fails.
						int CAMERA_FACING_FRONT = getFieldInt(obj, "CAMERA_FACING_FRONT"); 
						for ( int i = 0; i < numberOfCameras; i++) 
						{ 
							Object[] objs = new Object[2];
							objs[0] = i;
							objs[1] = obj;
		 
							invokeStaticMethod(Camera.class, "getCameraInfo", objs ); 
							int facing = getFieldInt(obj, "facing");
		
							if (facing == CAMERA_FACING_FRONT)
							{
								ret = i;
								break;
							}
						}
					}
			 	}
			} catch (Exception e) {
			}
	 
			return ret; 
	 }
	 
	 /**
	  * Calls the first public static method whose name and argument count match, ignoring
	  * parameter types; null objs means no arguments, and null is returned when nothing matches.
	  */
	 public static Object invokeStaticMethod(Class<?> clz, String methodName, Object[] objs ) throws Exception
	{
		Object ret = null;
		if( clz != null && methodName != null && methodName.length() != 0 )
		{
			int numArgs = 0;
			if( objs != null )  numArgs =  objs.length;
			Method[] methods = clz.getMethods();
			int length = methods.length;
			for( int i = 0; i  < length; i ++ )
			{
				int numArgs2 = 0;
				Class[] class1 = methods[i].getParameterTypes();
				if( class1 != null ) numArgs2 = class1.length;
				if( methods[i].getName().equals( methodName ) && numArgs == numArgs2 )
				{
					ret = methods[i].invoke( null, objs );
					break;
				}
			}
		}
		return ret;
	}
	 /**
	  * Matches by name only, so with overloads the first one returned by getMethods is invoked
	  * regardless of objs.
	  */
	 public Object invokeMethod (Object obj, String methodName, Object[] objs ) throws Exception
		{
			Object ret = null;
			if( obj != null && methodName != null && methodName.length() != 0 )
			{

				Class mClass = obj.getClass();
				Method[] methods = mClass.getMethods();
				int length = methods.length;
				for( int i = 0; i  < length; i ++ )
				{
					if( methods[i].getName().equals( methodName )  )
					{
						ret = methods[i].invoke( obj, objs );
						break;
					}
				}
			}
			return ret;
		}
	 
	 
	  
	/**
	 * Recycles the shared capture bitmap; any holder of mBitmap must not draw it afterwards.
	 */
	public void releaseBitmap()
	{
		if( mBitmap != null && !mBitmap.isRecycled())
		{
			mBitmap.recycle();
		}
	}

}
