/*
 * Loads images by URL for the UI through two caches: an in-memory map of soft references keyed by
 * URL, and a file in the app cache directory named by the MD5 of the URL. loadBitmap returns a
 * bitmap straight from memory when one is still held; otherwise it hands a DecodeBitmapThread to a
 * cached thread pool and returns null. The worker gets the file through getUri, downloading it if
 * needed, then decodes it and optionally rounds its corners or compresses it. It stores the result
 * in the map and posts it to a Handler that calls the caller's ImageCallback. Workers and the UI
 * share imageCache, so every access synchronizes on the map itself.
 */
package cn.garmevio.wblog.message.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import cn.garmevio.wblog.message.util.HttpManager;
import cn.garmevio.blog.util.ImageCompress;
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
	/**使用软引用来确保图片缓存的使用的内存数量是在可控范围之内,并利用线程池来提高新线程的创建效率*/
	private Context context;
	public  HashMap<String,SoftReference<Bitmap>>imageCache;//软引用用来缓存图片
	private ExecutorService threadPool;//支持异步加载的线程池  
	private boolean roundedCorner;
	private boolean compress;
	private int winWidth;
	private int requestWidth;
	public AsyncLoadImageService(Context context){
		this.context=context;
	}
	public AsyncLoadImageService(Context context,boolean roundedCorner,boolean compress) {
		this.context=context;
		//imageCache为支持异步加载图片的缓存
		this.imageCache=new HashMap<String,SoftReference<Bitmap>>();
		this.roundedCorner=roundedCorner;
		this.compress=compress;
		//threadPool为支持异步加载多个图片的线程池 
		this.threadPool=Executors.newCachedThreadPool();
		// Screen width is read once here; with compress on, bitmaps are shrunk to this width minus
		// 50. requestWidth stays 0, so workers use a plain full decode.
		this.winWidth=((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
	}
	
	public AsyncLoadImageService(Context context,int width) {
		this.context=context;
		//imageCache为支持异步加载图片的缓存
		this.imageCache=new HashMap<String,SoftReference<Bitmap>>();
		// A non-zero requestWidth makes workers use the sampled decode; winWidth stays 0, and
		// rounding and compression stay off.
		this.requestWidth=width;
		//threadPool为支持异步加载多个图片的线程池 
		this.threadPool=Executors.newCachedThreadPool();
		
	}
	/**
	 * 得到缓存文件路径的方法,先看有没有缓存文件,有就直接取出来使用,
	 * 没有再用(网络连接)http通信则下载图片
	 * @param path 下载图片的路径
	 * @return
	 * @throws Exception
	 */
	public String getUri(String path) throws Exception{
		// The same URL always maps to the same file, so a file that already exists is returned
		// without any network call.
		File file=new File(context.getCacheDir() + "/"+ MD5.getMd5s(path) + ".jpg");
		if(file.exists())
			return file.getAbsolutePath();
		else
			return setUri(file,path);
		
	}
	private String setUri(File file, String path) throws Exception{
		String uri=file.getAbsolutePath();
		//判断file文件是否存在
		if(!file.exists()){
			//执行http通信则下载图片,并返回InputStream(截取的网络数据流)
			InputStream is=HttpManager.executeGetOther(path);
			FileOutputStream fos=null;
			// done becomes true only after the whole stream is written and closed. If anything
			// fails first, the finally block closes the output and deletes the partial file, so a
			// truncated image is never reused as a cache hit.
			boolean done=false;
			try{
				fos=new FileOutputStream(file);
				byte[] buffer=new byte[1024];
				int len=-1;
				while((len=is.read(buffer))!=-1){
					//将下载到的图片信息存入缓存文件中
					fos.write(buffer,0,len);
				}
				//关闭输出流
				fos.close();
				done=true;
			}finally{
				try{
					//关闭输入流
					is.close();
				}finally{
					if(!done){
						try{
							if(fos!=null) fos.close();
						}finally{
							file.delete();
						}
					}
				}
			}
		}
		return uri;
	}
	/**
	 * 对外界开放的回调接口
	 *
	 */
	public interface ImageCallback{
		//注意 此方法是用來设置目标对象的图像资源 
		public void imageLoaded(Bitmap bitmapBitmap,String imageUrl);
	}
	
	/**
	 * 下载完图片再经过处理后异步获得bitmap对象
	 * @param imageUrl 下载图片的路径
	 * @param imageCallback 回调接口
	 * @return
	 */
	public Bitmap loadBitmap(final String imageUrl,final ImageCallback imageCallback){
		//如果缓存过就从缓存中取出图片,缓存用的是软引用,
		//所以需要再判断是否已被回收,没有才返回
		synchronized(imageCache){
		if(imageCache.containsKey(imageUrl)){
			SoftReference<Bitmap>softReference=imageCache.get(imageUrl);
			Bitmap offBitmap=softReference.get();//获取缓存中的图片 
			// A soft reference may have been cleared under memory pressure, or its bitmap recycled
			// by release; either way the code falls through and loads again.
			if(offBitmap!=null&&!offBitmap.isRecycled()){
				return offBitmap;
			}
		}
		}
		//没下载过就会去下载
		//要传到子线程到handle中定义来代对界面上的图片进行赋值
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				imageCallback.imageLoaded((Bitmap) msg.obj,imageUrl);
			}
		};  
		//在子线程中执行网络下载图片的操作
		threadPool.execute(new DecodeBitmapThread(imageUrl, handler));
		return null;
	}
	/**
	 * 此类是一个内部类，专门用来从网络中下载图片，完成图片解析,并将返回的Bitmap对象封装成消息对象Message
	 * ,然后发送给handle接受到后通知主线程，执行图片显示
	 *
	 */
	
	private final class  DecodeBitmapThread implements Runnable{
		private String imageUrl;
		private Handler handler;
		
		public DecodeBitmapThread(String imageUrl,Handler  handler) {
			this.imageUrl=imageUrl;
			this.handler=handler;
		}

		@Override
		public void run() {
			try{
				//下载完image图片  返回的是图片的绝对路径
				String file=getUri(imageUrl);
				Bitmap bmp = null;
				
				if(requestWidth != 0)
				{
					BitMapDecodeService dec = new BitMapDecodeService();
					File temp = new File(file);
					if(temp.exists())
					{
						// Two separate streams over the same file, because the bounds-only pass
						// consumes the first.
						bmp = dec.decodeStream(new FileInputStream(temp), 
								new FileInputStream(temp), requestWidth);
						bmp = ImageCompress.getCompressBmp(bmp, requestWidth);
					}
				}
				else
				{
					bmp = BitmapFactory .decodeFile(file);
				}
				
				if(bmp!=null){
					if(roundedCorner){//如果需处理圆角
						bmp=RoundedCornerImage.getRoundedCornerBitmap(bmp);	
					}
					
					if(compress){
						bmp=ImageCompress.getCompressBmp(bmp,winWidth-50);
					}
					// Stored before the message is sent, so a later loadBitmap for this URL finds
					// it in memory.
					synchronized(imageCache){
						imageCache.put(imageUrl,new SoftReference<Bitmap>(bmp));
					}
					
					//往handler那里发送消息,通知主线程进行图片显示
					Message message=handler.obtainMessage(0,bmp);
					handler.sendMessage(message);  
				}else
				{
					//解码失败则删除缓存文件
					File temp = new File(file);
					if(temp.exists())
					{
						temp.delete();
					}
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}

	public void release(){
		//回收缓存图像
	synchronized(imageCache){
	// Recycles every cached bitmap still held, then empties the map; bitmaps already handed to
	// views can no longer be drawn after this.
	for(Map.Entry<String,SoftReference<Bitmap>> entry : imageCache.entrySet()){
		Bitmap bitmap=entry.getValue().get();
		if(bitmap!=null&&!bitmap.isRecycled()){
			bitmap.recycle();
		}
	 }
	imageCache.clear();
	}
	}
}
