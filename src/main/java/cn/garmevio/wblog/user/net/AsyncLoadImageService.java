/*
 * Loads bitmaps on a cached thread pool and keeps them in a soft-reference map keyed by URL.
 * loadBitmap first stores the width and corner settings in fields. It then checks imageCache under
 * its lock and returns a live hit at once. On a miss it builds a Handler on the calling thread,
 * queues a DecodeBitmapThread and returns null. The worker downloads through DownloadImage,
 * decodes, may round the corners, caches the result and posts it to that Handler, which passes it
 * to ImageCallback.imageLoaded.
 */
package cn.garmevio.wblog.user.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;

import cn.garmevio.wblog.user.img.BitMapDecodeService;
import cn.garmevio.wblog.user.img.DownloadImage;
import cn.garmevio.wblog.user.img.ImageCompress;
import cn.garmevio.wblog.user.img.RoundedCornerImage;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载多张bitmap
 * 这个类的实现原理是，使用线程池Executors.newCachedThreadPool();
 * 加载图片的时候分别加载图片，加载完后把图片缓存到JVM中，JVM在内存不够的时候会自动回收 imageCache
 * 如果需要完全释放内存的的可以在调用本Service的imageView上使用imageView.setImageBitmap(null);
 */
public class AsyncLoadImageService {
	
	 /**
	  * The garbage collector can clear a soft reference, so a key may still be present with no
	  * bitmap behind it; that case falls through to a reload whose put replaces the entry.
	  */
	 public HashMap<String, SoftReference<Bitmap>> imageCache;
	 private ExecutorService threadPool;
	 private Context context;
	 /**
	  * Path of the last downloaded file, written by whichever worker finishes last, so with
	  * several loads in flight it need not match any one caller.
	  */
	 public String uri;
	 private int requestWidth;
	 private boolean roundedCorner;
	 private int position;
	 public AsyncLoadImageService(Context context){
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		threadPool = Executors.newCachedThreadPool();
		this.context = context;
	 }
	 
	 /**
	  * Must run on a thread with a Looper, since the no-argument Handler binds to the calling
	  * thread's Looper and delivers the callback there. Two misses for one URL queue two
	  * downloads, and the later put wins.
	  */
	 public Bitmap loadBitmap(final  String imageUrl,final ImageCallback imageCallback,boolean needRoundedCorner,boolean isBookCover,int width,int position){
		 this.roundedCorner = needRoundedCorner;
		 this.requestWidth = width;
		 this.position = position;
		 synchronized (imageCache) {
		 if(imageCache.containsKey(imageUrl)){
			 SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			 Bitmap bitmap = softReference.get();
			 //有软引用缓存
			 if(bitmap!=null && !bitmap.isRecycled()){
				 return bitmap;
			 }
		 }
		 }
		//若没有缓存则重新加载
		 final Handler handler = new Handler(){
			 public void handleMessage(Message message){
				 imageCallback.imageLoaded((Bitmap)message.obj, imageUrl);
			 }
		 };
		 threadPool.execute(new DecodeBitmapThread(imageUrl, handler));
		 return null;
	 }
	 
	 /**
	  * 这个接口方法是图片最终的处理结果 
	  * 将处理好的图片返回调用的View。替换掉加载中...的文字图片
	  * @param imageBitmap
	  * @param imageUrl
	  */
	 public interface ImageCallback{
		 public void imageLoaded(Bitmap imageBitmap,String imageUrl);
	 }
	 
	 /**
	  * 异步加载图片
	  */
	 private final class DecodeBitmapThread implements Runnable{
		 private String imageUrl;
		 private Handler handler;
		 private String isbn;
		 private final int requestWidth;
		 private final boolean roundedCorner;
		 public DecodeBitmapThread(String imageUrl,Handler handler){
			 this.imageUrl = imageUrl;
			 this.handler = handler;
			 // Copied here so that later loadBitmap calls changing the shared fields cannot alter
			 // this already queued task.
			 this.requestWidth = AsyncLoadImageService.this.requestWidth;
			 this.roundedCorner = AsyncLoadImageService.this.roundedCorner;
			 this.isbn = isbn;
		 }
		 public void run(){
			 try{
				 //下载图片到本地缓存
				 String uri = new DownloadImage(context).download(imageUrl);  
				 AsyncLoadImageService.this.uri = uri;
				 Bitmap bitmap = null;
				 // A width of 0 decodes the file at full size; any other width opens the file
				 // twice and passes both streams to decodeStream before compression. A missing
				 // file leaves bitmap null, and the delete below is then skipped.
				 if (requestWidth != 0) {
					 BitMapDecodeService decoder = new BitMapDecodeService();
					 File picFile = new File(uri);
					 if (picFile.exists()) {
					 	bitmap = decoder.decodeStream(new FileInputStream(picFile), new FileInputStream(picFile), requestWidth);
					 	bitmap = ImageCompress.getCompressBmp(bitmap, requestWidth);
					 }
				 } else {
					 bitmap = BitmapFactory.decodeFile(uri);
				 }
				 //这里是关键，返回bitmap
				 if(bitmap!=null){
					 if (roundedCorner) {
						 bitmap = RoundedCornerImage.getRoundedCornerBitmap(bitmap);
					 }
					 synchronized (imageCache) {
						 imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					 }
					 Message message = handler.obtainMessage(0,bitmap);
					 handler.sendMessage(message);
				 }else{
					 //解码失败则删除缓存文件
					 File file = new File(uri);
					 if(file.exists()){
						 file.delete();
					 }
				 }
			 }catch(Exception e){
				 // Failures are only printed and no message is sent, so the callback never fires
				 // for this request.
				 e.printStackTrace();
			 }
			 
		 }
		 
	 }
	 
	 /**
	  * Tilts 3 degrees, positive for an even position and negative for an odd one, then scales
	  * both sides to 170: a 340 by 85 bitmap gets scales 0.5 and 2.0. A negative odd position
	  * gives -1 from % and gets no tilt.
	  */
	 private Bitmap rotateBitmap(Bitmap bitmap) {
		 System.out.println("===bitmap width===="+bitmap.getWidth()+"===height=="+bitmap.getHeight());
		 Matrix matrix = new Matrix();
		 float scalex = 170.0f/bitmap.getWidth();
		 float scaleY = 170.0f/bitmap.getHeight();
		 if ((position%2)==0) {
			 matrix.setRotate(3.0f);
		}else if ((position%2)==1) {
			matrix.setRotate(-3.0f);
		}
		matrix.postScale(scalex, scaleY);
		Bitmap rBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),matrix,false);
		return rBitmap;
	}
}
