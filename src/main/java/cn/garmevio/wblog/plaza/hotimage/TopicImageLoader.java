/*
 * Fetches images in the background, using a map of soft references keyed by URL in memory and, on
 * disk, cache-directory files named by the URL's MD5 plus ".jpg". loadBitmap answers from memory
 * when it can; otherwise it hands a DecodeBitmapThread to the pool and returns null. That task
 * makes sure the file exists, downloading it with Apache HttpClient if needed, decodes it (scaled
 * to requestWidth, or at a sample size based on Constant.WIN_WIDTH), optionally rounds and
 * compresses it, caches it, and posts it to a Handler that calls ImageCallback on the caller's
 * Looper thread. release recycles the cached bitmaps and clears the map.
 */
package cn.garmevio.wblog.plaza.hotimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.garmevio.wblog.user.img.BitMapDecodeService;
import cn.garmevio.wblog.plaza.util.Constant;
import cn.garmevio.wblog.user.blogutil.ImageCompress;
import cn.garmevio.wblog.user.net.MD5;
import cn.garmevio.wblog.user.img.RoundedCornerImage;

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

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 获取图片资源
 */
public class TopicImageLoader {
	private Context context;
	
	/**
	 * Shared by the UI thread and pool threads, so each read and write synchronizes on the map.
	 */
	public HashMap<String, SoftReference<Bitmap>> imageCache;
	private ExecutorService threadPool;
	private int winWidth;
	
	private boolean roundedCorner;
	private boolean compress;
	public TopicImageLoader(Context context){
		this.context=context;
	}
	
	public TopicImageLoader(Context context,boolean roundedCorner,boolean compress){
		this.context=context;
		imageCache=new HashMap<String, SoftReference<Bitmap>>();
		
		this.roundedCorner=roundedCorner;
		this.compress=compress;
		
		threadPool=Executors.newCachedThreadPool();
		
		// Needs an Activity context; compression later targets winWidth-50, e.g. 480 becomes 430.
		winWidth=((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
	}
	//图片宽度
	private int requestWidth;

	public TopicImageLoader(Context context,int requestWidth){
		this.context=context;
		imageCache=new HashMap<String, SoftReference<Bitmap>>();
		// A non-zero width switches run() to the scaled decode path instead of the sample-size
		// decode.
		this.requestWidth=requestWidth;
		
		threadPool=Executors.newCachedThreadPool();
	}
	
	/**
	 * 获取本地图片uri
	 * @param url
	 */
	public String getUri(String url)throws Exception{
		File file=new File(context.getCacheDir() + "/" + MD5.getMd5s(url) + ".jpg");
		// The MD5 name gives each URL one stable file, so a file already there is reused without
		// network access.
		return file.exists()?file.getAbsolutePath():setUri(file,url);
	}
	
	/**
	 * 如果本地没有，则下载至本地,并返回本地uri
	 * @param file
	 * @param url
	 */
	private String setUri(File file,String url)throws Exception{
		String uri=file.getAbsolutePath();
		
		
		
		
		if(!file.exists()){ 
			InputStream inputStream=null;
			
			HttpGet get = new HttpGet(url);
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(get);
			// Any status other than 200 leaves inputStream null, which leads to the IOException
			// below before any file is created.
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				// BufferedHttpEntity reads the whole body into memory, so the copy loop below
				// reads from a buffer, not the socket.
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(response.getEntity());	
				inputStream=bufHttpEntity.getContent();
			}
			if(inputStream==null){
				Log.i("tag", "获取图片出错 userIcon: "+url);
				throw new IOException("获取图片出错 userIcon: "+url);
			}
			
			
			FileOutputStream outputStream=new FileOutputStream(file);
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
				// A failed copy removes the half-written file so it is not mistaken for a cached
				// image later.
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
	 * 获取图片
	 * @param imageUrl 图片地址
	 * @param imageCallback
	 */
	public Bitmap loadBitmap(final String imageUrl,final ImageCallback imageCallback){
		synchronized(imageCache){
		if (imageCache.containsKey(imageUrl)){
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			if(null!=bitmap&&!bitmap.isRecycled()){
				
				// Returned without calling the callback; callers use a non-null result directly.
				return bitmap;
			}
		}
		}
		
		// Created on the calling thread, so handleMessage and the callback run on that thread's
		// Looper.
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message message){
				imageCallback.imageLoaded((Bitmap)message.obj,imageUrl);
			}
		};
		
		threadPool.execute(new DecodeBitmapThread(imageUrl,handler));
		// Null tells the caller to wait for imageLoaded.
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
			// Declared outside try so finally can close it; it is set only on the full-decode
			// path.
			FileInputStream fis = null;
			try{
				String uri = getUri(imageUrl);
				Bitmap bitmap=null;
				if(requestWidth!=0){
					BitMapDecodeService bitMapDecodeService=new BitMapDecodeService();
					File reqFile=new File(uri);
					if(reqFile.exists()){
						bitmap=ImageCompress.getCompressBmp(bitMapDecodeService.decodeStream(new FileInputStream(reqFile),new FileInputStream(reqFile),requestWidth),requestWidth);
						
					}
				}else{
					fis = new FileInputStream(new File(uri));
					BitmapFactory.Options options = new BitmapFactory.Options();
					//屏幕宽度不小于480时sampleSize=1，否则sampleSize=2
					if(Constant.WIN_WIDTH >= 480){
						options.inSampleSize = 1;
					}else{
						// A sample size of 2 halves each dimension, so an 800x600 file decodes to
						// 400x300, a quarter of the pixels.
						options.inSampleSize = 2;
					}
					bitmap = BitmapFactory.decodeStream(fis, null, options);
				}
				// A null result means an undecodable file, which is removed below so the next
				// request downloads it again.
				if(null != bitmap){
					if(roundedCorner){
						// Rounding runs before compression, so compression scales the
						// already-rounded bitmap.
						bitmap=RoundedCornerImage.getRoundedCornerBitmap(bitmap);
					}
					if(compress){
						bitmap=ImageCompress.getCompressBmp(bitmap,winWidth-50);
					}
					synchronized(imageCache){
						imageCache.put(imageUrl,new SoftReference<Bitmap>(bitmap));
					}
					Message message=handler.obtainMessage(0,bitmap);
					// The bitmap travels in the message's obj field and the callback casts it
					// back.
					handler.sendMessage(message);
				}else{
					//如果文件有问题，则删除，防止一直用错误图片
					File file = new File(uri);
					if(file.exists()){
						file.delete();
					}
				}
			}catch(Exception e){
				// Errors are only printed, so the callback is never called for a failed URL.
				e.printStackTrace();
			}finally{
				if(fis != null){
					try{
						fis.close();
					}catch(IOException e){}
				}
			}
		}
	}
	
	/**
	 * 加载图片回调
	 *
	 */
	public interface ImageCallback{
		public void imageLoaded(Bitmap bitmap,String imageUrl);
	}
	
	/**
	 * Cached bitmaps still held elsewhere are recycled too, so callers must not draw them after
	 * this call.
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
