/*
 * Runs image downloads on a background HandlerThread and delivers the results on the main thread.
 * loadImage posts a message of the given type to the thread's own handler. A run message takes the
 * next entry from the CacheAtUsers queue and reposts it as a download message carrying a
 * LoaderInfo. The download step tries a cached file first, falls back to the URL and stores new
 * bitmaps, then sends either the bitmap or the exception to the UI handler, which forwards it to
 * the static callback. start() must be called before loadImage, which otherwise does nothing.
 */
package cn.garmevio.blog.at;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class AsynImageLoader extends HandlerThread implements AsynImage {

	/**
	 * Static, so every loader instance shares one callback; setting it on one loader replaces it
	 * for all of them, and quit() clears it for all of them.
	 */
	private static AsynImage.ImageLoaderCallback imgLoaderCallback ;
	private static final String THREAD_NAME = AsynImageLoader.class.getSimpleName() ;
	private static final int MSG_DOWNLOAD_STARTED = 1;
	private static final int MSG_DOWNLOAD_FAILED = 2;
    private static final int MSG_DOWNLOAD_ENDED = 4;

    public static final int MSG_DOWNLOAD_SDCARD = 11;
    public static final int MSG_RUN_SDCARD = 12;
    public static final int MSG_DOWNLOAD_HTTP = 13;
    public static final int MSG_RUN_HTTP = 14;
    public static final int MSG_RUN_HTTP_TWO = 15;
    protected static final int MSG_DOWNLOAD_HTTP_TWO = 16;

	/**
	 * Runs on the loader thread, which keeps the file and network I/O below off the main thread.
	 */
	private Handler.Callback mLoadCallback = new Handler.Callback() {

		@SuppressWarnings("deprecation")
		@Override
		public boolean handleMessage(Message msg) {

            final Handler mUiHandler = AsynImageLoader.this.mUiHandler ;
            Bitmap bitmap = null ;
            switch ( msg.what ) {
              case AsynImageLoader.MSG_DOWNLOAD_HTTP:{
				  LoaderInfo loaderInfo = (LoaderInfo) msg.obj ;

				  // A message without a LoaderInfo or a file id is reported as unhandled; the file
				  // id is required because it names the disk cache file.
				  if( loaderInfo != null  && loaderInfo.fileId != null ){
					  try {
						  String imgpath = ImagesUtils.getCurFolderPath();
						  // For example, fileId 42 reads <folder>/42.img.
						  imgpath += "/"+loaderInfo.fileId+".img";
						  File curImg = new File(imgpath);
						  if(curImg.exists()){
							  bitmap = BitmapFactory.decodeFile(imgpath);
						  }
						  // A missing file and a file that fails to decode both fall through to
						  // the network.
						  if (bitmap == null) {
                              URL url = new URL(loaderInfo.url);
                              InputStream in = url.openStream();
                              try {
                                  bitmap = BitmapFactory.decodeStream( in);
                              } finally {
                                  // Closed in finally so the stream is released even when decoding
                                  // throws.
                                  in.close();
                              }
                              if (bitmap == null) {
                                  // A null decode is turned into an exception so it takes the
                                  // failure path below instead of being sent as a successful null
                                  // bitmap.
                                  throw new Exception("___URL解析成图片失败");
                              }

                              // Only bitmaps fetched from the network are added here, so a bitmap
                              // read back from disk is not stored again.
                              ImagesUtils.addItem(new ImgAndPath(loaderInfo.fileId, bitmap));
                          }

						  // obj carries the Bitmap on success and the Throwable on failure;
						  // mUiCallback casts it according to the message type, so the two must
						  // match.
						  loaderInfo.obj  = bitmap ;
						  Message.obtain(mUiHandler, MSG_DOWNLOAD_ENDED, loaderInfo).sendToTarget();

					  } catch (Exception e) {
						  loaderInfo.obj = e;
						  Message.obtain(mUiHandler, MSG_DOWNLOAD_FAILED, loaderInfo).sendToTarget();
					  }
				  } else {
					  return false;
				  }
				  break;
			  }

			case MSG_RUN_HTTP: {

                // Each run message takes at most one entry, and an empty queue makes the message a
                // no-op.
                AsynImageInfo asynImageInfo = CacheAtUsers.getCurQueue().getItem();

                if (asynImageInfo != null) {
                    Handler loaderHandler = AsynImageLoader.this.mLoaderHandler;
                    Message loaderMsg = Message.obtain();
                    loaderMsg.what =  MSG_DOWNLOAD_HTTP;
                    loaderMsg.obj = new LoaderInfo(asynImageInfo.getImgUrl() , asynImageInfo.getImgFileId());
					// mLoaderHandler is null after quit(), and in that case the entry already
					// taken from the queue is dropped.
					if( loaderHandler != null )
                        loaderHandler.sendMessage(loaderMsg);
                }
                break;
            }
        // Works the same way as the download case above, but reads and stores through
        // ImageSaveUtils instead of ImagesUtils.
        case AsynImageLoader.MSG_DOWNLOAD_HTTP_TWO:{
            LoaderInfo loaderInfo = (LoaderInfo) msg.obj ;

            if( loaderInfo != null  && loaderInfo.fileId != null ){
                try {
                    String imgpath = ImageSaveUtils.getCurFolderPath();
                    imgpath += "/"+loaderInfo.fileId+".img";
                    File curImg = new File(imgpath);
                    if(curImg.exists()){
                        bitmap = BitmapFactory.decodeFile(imgpath);
                    }
                    if (bitmap == null) {
                        URL url = new URL(loaderInfo.url);
                        InputStream in = url.openStream();
                        try {
                            bitmap = BitmapFactory.decodeStream( in);
                        } finally {
                            in.close();
                        }
                        if (bitmap == null) {
                            throw new Exception("Decode the Url to Bitmap failed");
                        }
                        ImageSaveUtils.addItem(new ImgAndPath(loaderInfo.fileId, bitmap));
                    }


                    loaderInfo.obj  = bitmap ;
                    Message.obtain(mUiHandler, MSG_DOWNLOAD_ENDED, loaderInfo).sendToTarget();

                } catch (Exception e) {
                    loaderInfo.obj = e;
                    Message.obtain(mUiHandler, MSG_DOWNLOAD_FAILED, loaderInfo).sendToTarget();
                }
            } else {
                return false;
            }
            break;
        }
            }


			return true;
		}
	};

	/**
	 * Runs on the main looper, so the callback methods it calls may touch views.
	 */
	private Handler.Callback mUiCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage ( Message msg) {
        	// Once quit() has nulled the loader handler, late results are dropped instead of
        	// reaching the cleared callback.
        	if(mLoaderHandler == null) {
        		 return false ;
        	}
        	 LoaderInfo loaderInfo = (LoaderInfo) msg.obj ;
         	if (loaderInfo == null || imgLoaderCallback == null) {
         		 return false ;
         	}
         	switch ( msg.what ) {
         	case MSG_DOWNLOAD_STARTED:
         		break;
         	case MSG_DOWNLOAD_FAILED:
         		  imgLoaderCallback.onImageLoadingFailed(loaderInfo.url, (Throwable)loaderInfo.obj);
         		break;
         	case MSG_DOWNLOAD_ENDED:
         		  imgLoaderCallback.onImageLoadingEnded(loaderInfo.url, (Bitmap)loaderInfo.obj);
         		break;
                default:
                    return false ;
         	}
            
            return true;
        }
        
    };
    
    private Handler mLoaderHandler;
    private Handler mUiHandler;
    private int mCurImageWH;

	/**
	 * Only the UI handler can be created here; the loader handler needs this thread's looper,
	 * which exists only after start().
	 */
	public AsynImageLoader() {
		 super(THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND);
		 mUiHandler = new Handler(Looper.getMainLooper(), mUiCallback);
		 
	}
	
	public void setImgLoaderCallback (AsynImage.ImageLoaderCallback callBack) {
		imgLoaderCallback = callBack ;
	}
	
	/**
	 * Called on the new thread once its looper exists; notifyAll wakes any loadImage call that is
	 * waiting for mLoaderHandler.
	 */
	@Override
    protected void onLooperPrepared ()    { 
        super.onLooperPrepared();
        synchronized (this) {
        	mLoaderHandler = new Handler(Looper.myLooper(), mLoadCallback);
        	notifyAll();
        }
    }
	
	/**
	 * Nulling mLoaderHandler turns later loadImage calls and pending UI results into no-ops; the
	 * looper itself is stopped by super.quit().
	 */
	@Override
    public boolean quit() {
		if (mLoaderHandler != null) {
            mLoaderHandler.removeMessages(MSG_DOWNLOAD_SDCARD);
			mLoaderHandler.removeMessages(MSG_DOWNLOAD_HTTP);
			mLoaderHandler = null;
			imgLoaderCallback = null;
		}
        return super.quit();
    }
	
	/**
	 * Blocks the caller until onLooperPrepared has created the handler. isAlive is rechecked so
	 * the wait ends if the thread finishes first, and an interrupt is swallowed and the wait
	 * resumes.
	 */
	@Override
	public void loadImage (int downLoadType ) {
		if (isAlive()) {
			 synchronized (this) {
				 while ( isAlive() && mLoaderHandler == null ) {
					 try { wait(); } catch (InterruptedException e) {}
				 }
	         }
			 if (mLoaderHandler != null ) {
				 Message loaderMsg = mLoaderHandler.obtainMessage();
				 // The message carries no obj, so downLoadType should be a run type such as
				 // MSG_RUN_HTTP; the download types return false without a LoaderInfo.
				 loaderMsg.what  = downLoadType;
				 mLoaderHandler.sendMessage(loaderMsg);
			 }
		}
	}

    /**
     * Passes from the loader thread to the UI thread; obj is filled in by the download step.
     */
    private static class LoaderInfo {

        public String url ;
        public Object obj ;
        public String fileId ;

        public LoaderInfo ( String url ) {
            this.url = url ;
        }
        public LoaderInfo ( String url  , String fileId) {
            this.url = url ;
            this.fileId = fileId ;
        }

    }
	
	
}
