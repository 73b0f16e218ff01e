/*
 * Loads remote images as Bitmaps off the calling thread, with a per-URL in-memory cache of soft
 * references and a downloaded copy in the app cache directory. loadBitmap either returns a live
 * cached bitmap at once or queues a DecodeBitmapThread on a cached thread pool and returns null.
 * The worker gets a local file through getUri and setUri, decodes it (scaled when requestWidth is
 * nonzero, full size otherwise), can round corners and compress, stores the result in imageCache
 * and posts it through a Handler that calls imageLoaded. imageCache is shared by callers and
 * workers and guarded by synchronizing on the map itself; release recycles and clears it.
 */
package cn.garmevio.wblog.plaza.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.garmevio.wblog.user.img.BitMapDecodeService;
import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.wblog.user.blogutil.ImageCompress;
import cn.garmevio.wblog.user.net.MD5;
import cn.garmevio.wblog.user.img.RoundedCornerImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncLoadImageService {
	private Context context;
	public HashMap<String, SoftReference<Bitmap>> imageCache;
	private ExecutorService threadPool;
	private boolean roundedCorner;
	private boolean compress;
	private int winWidth;
	private int requestWidth;
	
	/**
	 * Leaves imageCache and threadPool null, so an instance built this way can use getUri but not
	 * loadBitmap or release.
	 */
	public AsyncLoadImageService(Context context) {
		this.context = context;
	}
	
	public AsyncLoadImageService(Context context ,boolean roundedCorner, boolean compress) {
		this.context = context;
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		this.roundedCorner = roundedCorner;
		this.compress = compress;
		threadPool = Executors.newCachedThreadPool();
		// context must be an Activity or this cast throws ClassCastException; winWidth is only
		// read when compress is true.
		winWidth=((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
	}
	
	/**
	 * A nonzero requestWidth selects the scaled decode path in the worker; rounded corners and
	 * compression stay off.
	 */
	public AsyncLoadImageService(Context context ,int requestWidth) {
		this.context = context;
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		this.requestWidth = requestWidth;
		threadPool = Executors.newCachedThreadPool();
	}

	/**
	 * The file name is MD5.getMd5s of the URL plus ".jpg" under getCacheDir, so every call for one
	 * URL reuses the same file once it has been downloaded.
	 */
	public String getUri(String userIcon) throws Exception {
		File file=new File(context.getCacheDir() + "/" + MD5.getMd5s(userIcon)+".jpg");
		return file.exists() ? file.getAbsolutePath() : setUri(file, userIcon);
	}

	private String setUri(File file, String userIcon) throws Exception {
		String uri = file.getAbsolutePath();
		if (!file.exists()) {
			InputStream inStream = HttpManager.executeGet(userIcon);
			if (inStream == null) {
				Log.i("tag", "userIcon: "+userIcon);
				throw new Exception("No stream for " + userIcon);
			}
			// complete turns true only after the copy loop ends and outStream closes; any
			// exception leaves it false, so the partly written file is deleted and the next call
			// downloads again instead of reusing a truncated image.
			boolean complete = false;
			try {
				FileOutputStream outStream = new FileOutputStream(file);
				try {
					int len = 0;
					byte[] buffer = new byte[1024];
					while ((len = inStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
				} finally {
					outStream.close();
				}
				complete = true;
			} finally {
				if (!complete) {
					file.delete();
				}
				inStream.close();
			}
		}
		return uri;
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	public Bitmap loadBitmap(final String imageUrl,
			final ImageCallback imageCallback)
	{
		// Only a cache entry whose bitmap is still reachable and not recycled is returned; a
		// cleared soft reference or a recycled bitmap falls through to a fresh load.
		synchronized (imageCache) {
		if (imageCache.containsKey(imageUrl))
		{
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			if (bitmap != null && !bitmap.isRecycled() ) {
				return bitmap;
			}
		}
		}
		// A Handler built with no Looper argument binds to the calling thread's Looper, so
		// loadBitmap must be called on a thread that has one, and imageLoaded runs back on that
		// thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap)message.obj, imageUrl);
			}
		};
		threadPool.execute(new DecodeBitmapThread(imageUrl, handler));
		// null means the bitmap will arrive later through the callback; each miss queues a new
		// task, even when one for the same URL is still running.
		return null;
	}
	
	private final class DecodeBitmapThread implements Runnable {
		private String imageUrl;
		private Handler handler;

		public DecodeBitmapThread(String imageUrl, Handler handler) {
			this.imageUrl = imageUrl;
			this.handler = handler;
	}

		@Override
		public void run() {
			
		try {	
			//获取图片路径并设置缓存路径
			String uri = getUri(imageUrl);
			
			Bitmap res=null;
			if (requestWidth!=0) {
				BitMapDecodeService bitMapDecodeService=new BitMapDecodeService();
				File imgFile=new File(uri);
				if (imgFile.exists()) {
					FileInputStream firstStream = new FileInputStream(imgFile);
					try {
						FileInputStream secondStream = new FileInputStream(imgFile);
						try {
							// decodeStream receives two separate streams over the same file, and
							// its result is then passed through getCompressBmp with the same
							// width.
							res=bitMapDecodeService.decodeStream(firstStream,secondStream,requestWidth);
						} finally {
							secondStream.close();
						}
					} finally {
						firstStream.close();
					}
					res=ImageCompress.getCompressBmp(res, requestWidth);
				}
			}else{
				res=BitmapFactory.decodeFile(uri);
			}

			if (res != null) {
				Bitmap bitmap=res;
				if(roundedCorner){
					//获得圆角图片
					bitmap = RoundedCornerImage.getRoundedCornerBitmap(res);
				}
				if (compress) {
					// Example: on a 720-pixel-wide window the bitmap is compressed to a width of
					// 670.
					bitmap=ImageCompress.getCompressBmp(bitmap, winWidth-50);
				}
				//缓存图片
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				}
				Message message = handler.obtainMessage(0, bitmap);
				handler.sendMessage(message);
			}else {
				// The file could not be decoded, so it is removed and the next request for this
				// URL downloads it again.
				File file=new File(uri);
				if (file.exists()) {
					file.delete();
				}
			}
		} catch (Exception e) {
			// A failed download or decode is only printed; the callback is not called for this
			// request.
			e.printStackTrace();
		}
		}
		
	}
	
	
	/**
	 * Bitmaps already handed to callers are recycled too, so they must not be drawn after release.
	 */
	public void release(){
		synchronized (imageCache) {
		for(Map.Entry<String, SoftReference<Bitmap>> bitmaps:imageCache.entrySet())
		{
			Bitmap bitmap=bitmaps.getValue().get();
			if (bitmap!=null&&!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		imageCache.clear();
		}
	}
}
