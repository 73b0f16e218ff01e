/*
 * Loads images off the calling thread and caches them at two levels: a map of soft references
 * keyed by URL, and files in the app cache directory named by the URL's MD5 plus ".jpg".
 * loadBitmap returns a cached bitmap at once; otherwise it queues a DecodeBitmapThread and returns
 * null. The worker downloads the file if it is absent, decodes it, optionally rounds and
 * compresses it, stores it in the map, and posts it to a Handler that calls ImageCallback. The
 * one-argument constructor sets only the context, so loadBitmap and release need one of the other
 * constructors.
 */
package cn.garmevio.wblog.plaza.hotimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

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

public class TopicAsyncLoadImage {
	private Context context;
	/**
	 * Read by the caller's thread and written by pool threads, so every access synchronizes on the
	 * map itself.
	 */
	public HashMap<String, SoftReference<Bitmap>> imageCache;
	private ExecutorService threadPool;
	private int winWidth;
	private boolean roundedCorner;
	private boolean compress;
	public TopicAsyncLoadImage(Context context){
		this.context=context;
	}
	public TopicAsyncLoadImage(Context context,boolean roundedCorner,boolean compress){
		this.context=context;
		imageCache=new HashMap<String, SoftReference<Bitmap>>();
		this.roundedCorner=roundedCorner;
		this.compress=compress;
		threadPool=Executors.newCachedThreadPool();
		// The context must be an Activity; the width is used as winWidth-50 when compressing, so a
		// 720-pixel screen compresses to 670.
		winWidth=((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
	}
	
	
	
	/**
	 * Zero, its default, selects a plain BitmapFactory decode; any other value selects the scaled
	 * decode at that width.
	 */
	private int requestWidth;
	public TopicAsyncLoadImage(Context context,int requestWidth){
		this.context=context;
		imageCache=new HashMap<String, SoftReference<Bitmap>>();
		this.requestWidth=requestWidth;
		threadPool=Executors.newCachedThreadPool();
	}
	
	/**
	 * Returns the cached file's path, downloading it first when it is absent, so it can block and
	 * is called from the worker.
	 */
	public String getUri(String userIcon)throws Exception{
		File file=new File(context.getCacheDir() + "/" + MD5.getMd5s(userIcon) + ".jpg");
		return file.exists()?file.getAbsolutePath():setUri(file,userIcon);
	}
	
	private String setUri(File file,String userIcon)throws Exception{
		String uri=file.getAbsolutePath();
		if(!file.exists()){
			InputStream inputStream=HttpManager.executeGet(userIcon);
			FileOutputStream outputStream=new FileOutputStream(file);
			// If copying fails, the partial file is deleted, so a later getUri does not treat a
			// truncated file as cached.
			boolean complete=false;
			try{
				byte data[]=new byte[1024];
				while(true){
					int len=inputStream.read(data);
					if(len==-1){
						break;
					}
					outputStream.write(data,0,len);
				}
				complete=true;
			}finally{
				if(!complete){
					file.delete();
				}
				inputStream.close();
				outputStream.close();
			}
		}
		return uri;
	}
	
	/**
	 * A null return means a load was queued, and the bitmap arrives later through the callback.
	 * The Handler binds to the calling thread's Looper, so call this from a thread that has one,
	 * normally the UI thread.
	 */
	public Bitmap loadBitmap(final String imageUrl,final ImageCallback imageCallback){
		synchronized(imageCache){
		if (imageCache.containsKey(imageUrl)){
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			// An entry whose bitmap was cleared by the GC or recycled falls through to a fresh
			// load.
			if(null!=bitmap&&!bitmap.isRecycled())
				return bitmap;
		}
		}
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message message){
				imageCallback.imageLoaded((Bitmap)message.obj,imageUrl);
			}
		};
		
		threadPool.execute(new DecodeBitmapThread(imageUrl,handler));
		return null;
	}
	
	private final class DecodeBitmapThread implements Runnable{
		private String imageUrl;
		private Handler handler;
		public DecodeBitmapThread(String imageUrl,Handler handler){
			this.imageUrl=imageUrl;
			this.handler=handler;
		}
		
		@Override
		public void run(){
			try{
				String uri = getUri(imageUrl);
				Bitmap bitmap=null;
				if(requestWidth!=0){
					BitMapDecodeService bitMapDecodeService=new BitMapDecodeService();
					File reqFile=new File(uri);
					if(reqFile.exists()){
						// The decoded result is compressed again to requestWidth before the
						// rounding and compress options apply.
						bitmap=ImageCompress.getCompressBmp(bitMapDecodeService.decodeStream(new FileInputStream(reqFile),new FileInputStream(reqFile),requestWidth),requestWidth);
						
					}
				}else{
					bitmap=BitmapFactory.decodeFile(uri);
				}
				// A null bitmap means the file could not be decoded; it is deleted so the next
				// request downloads it again.
				if(null != bitmap){
					if(roundedCorner){
						bitmap=RoundedCornerImage.getRoundedCornerBitmap(bitmap);
					}
					if(compress){
						bitmap=ImageCompress.getCompressBmp(bitmap,winWidth-50);
					}
					synchronized(imageCache){
						imageCache.put(imageUrl,new SoftReference<Bitmap>(bitmap));
					}
					// what 0 with the bitmap in obj; handleMessage passes it to the callback with
					// the original URL.
					Message message=handler.obtainMessage(0,bitmap);
					handler.sendMessage(message);
				}else{
					//如果文件有问题，则删除，防止一直用错误图片
					File file = new File(uri);
					if(file.exists()){
						file.delete();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public interface ImageCallback{
		public void imageLoaded(Bitmap bitmap,String imageUrl);
	}
	
	/**
	 * Recycles every cached bitmap still alive, so bitmaps already handed to callers become
	 * unusable; the map is then emptied.
	 */
	public void release(){
		Bitmap bitmap;
		synchronized(imageCache){
		for(Map.Entry<String, SoftReference<Bitmap>> bitmaps : imageCache.entrySet()){
			bitmap=bitmaps.getValue().get();
			if(null!=bitmap&&!bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
		imageCache.clear();
		}
	}
}
