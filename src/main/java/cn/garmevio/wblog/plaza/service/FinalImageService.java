/*
 * Loads images scaled to a requested width on a cached thread pool, keeping files in a directory
 * chosen at construction: external storage when it is mounted, the app cache directory otherwise.
 * setBitmap queues a DecodeBitmapThread and returns at once; the worker first asks
 * CacheDataUtil.getImage for an already scaled copy and, when that gives null, downloads the
 * original through getUri and setUri, decodes it with BitMapDecodeService, compresses it to
 * requestWidth and stores it with CacheDataUtil.saveImage. The result is posted through a Handler
 * that calls imageLoaded. Nothing in this class adds to imageCache; release only empties it.
 */
package cn.garmevio.wblog.plaza.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cn.garmevio.wblog.user.img.BitMapDecodeService;
import cn.garmevio.wblog.plaza.util.CacheDataUtil;
import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.wblog.user.blogutil.ImageCompress;
import cn.garmevio.wblog.user.net.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalImageService {
	private Context context;
	public HashMap<String, SoftReference<Bitmap>> imageCache;
	private ExecutorService threadPool;
	private File mCacheDir;
	
	public FinalImageService(Context context) {
		this.context = context;
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		threadPool = Executors.newCachedThreadPool();
		initCacheDir();
	}

	
	private void initCacheDir() {
		//初始化文件夹
		String sdState = Environment.getExternalStorageState();
		// MEDIA_MOUNTED means readable and writable external storage; in any other state the files
		// go under the app's own cache directory.
		if (sdState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			mCacheDir = new File(Environment.getExternalStorageDirectory(),
					"pocoPhoto/finalData/");

		} else {
			mCacheDir = new File(context.getCacheDir(), "pocoPhoto/finalData/");
		}
		// mkdirs also creates any missing parent folders. The result is not checked.
		mCacheDir.mkdirs();
	}


	/**
	 * File names are MD5.getMd5s of the URL plus ".jpg", so one URL always maps to one original
	 * file inside mCacheDir.
	 */
	public String getUri(String userIcon) throws Exception {
		//SD卡缓存处理
		File file = new File(mCacheDir + "/" + MD5.getMd5s(userIcon)+".jpg");
		return file.exists() ? file.getAbsolutePath() : setUri(file, userIcon);
	}

	private String setUri(File file, String userIcon) throws Exception {
		String uri = file.getAbsolutePath();
		InputStream inStream = null;
		FileOutputStream outStream = null;
		boolean complete = false;
		// Any exception, including a null stream from executeGet failing at read, leaves complete
		// false, so the partly written file is deleted before the streams are closed.
		try {
			if (!file.exists()) {
				inStream = HttpManager.executeGet(userIcon);
				outStream = new FileOutputStream(file);
				int len = 0;
				byte[] buffer = new byte[1024];
				while ((len = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
			}
			// complete is also set when the file already existed, so an existing file is never
			// deleted here.
			complete = true;
		} finally {
			if (!complete) {
				file.delete();
			}
			if (inStream != null) {
				inStream.close();
			}
			if (outStream != null) {
				outStream.close();
			}
		}
		return uri;
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	public void setBitmap(final String imageUrl,final int requestWidth,
			final ImageCallback imageCallback) {
		// The Handler binds to the calling thread's Looper, so setBitmap must be called on a
		// thread that has one; imageLoaded runs on that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		threadPool.execute(new DecodeBitmapThread(imageUrl, requestWidth, handler));
	}

	private final class DecodeBitmapThread implements Runnable {
		private String imageUrl;
		private Handler handler;
		private BitMapDecodeService bitMapDecodeService;
		private int requestWidth;

		public DecodeBitmapThread(String imageUrl,int requestWidth, Handler handler) {
			this.imageUrl = imageUrl;
			this.handler = handler;
			this.requestWidth=requestWidth;
		}

		@Override
		public void run() {
			FileInputStream inputStream = null;
			FileInputStream inputStream2=null;
			try {
				
				Bitmap bitmap = null;
				// A hit here skips the download and decode entirely and goes straight to posting
				// the bitmap.
				bitmap = CacheDataUtil.getImage(mCacheDir, imageUrl,
						requestWidth);
				if (bitmap == null) {
					bitMapDecodeService = new BitMapDecodeService();
					String uri = getUri(imageUrl);
					File imgFile = new File(uri);
					inputStream = new FileInputStream(imgFile);
					inputStream2 = new FileInputStream(imgFile);
					bitmap = bitMapDecodeService.decodeStream(inputStream,
							inputStream2, requestWidth);
					// The compressed bitmap, not the full decode, is what gets saved, so the next
					// getImage for this width can return it without decoding.
					bitmap=ImageCompress.getCompressBmp(bitmap, requestWidth);
					// cache image
					CacheDataUtil.saveImage(mCacheDir, bitmap, imageUrl);
				}
				Message message = handler.obtainMessage(0, bitmap);
				handler.sendMessage(message);
			} catch (Exception e) {
				// Any failure is only printed and no message is sent, so the callback is not
				// called for this request.
				e.printStackTrace();
			} finally {
				// close stream
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
				if (inputStream2 != null) {
					try {
						inputStream2.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * Recycling makes these bitmaps unusable for any view still holding them.
	 */
	public void release() {
		for (Map.Entry<String, SoftReference<Bitmap>> bitmaps : imageCache
				.entrySet()) {
			Bitmap bitmap = bitmaps.getValue().get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		imageCache.clear();
	}

}
