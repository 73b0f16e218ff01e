/*
 * Defines the contract for asynchronous image loading: loadImage takes a download type, and
 * ImageLoaderCallback receives start, failure and finished-bitmap notifications keyed by URL.
 */
package cn.garmevio.blog.at;

import android.graphics.Bitmap;

public interface AsynImage {
	
	public static interface ImageLoaderCallback {
		public abstract void onImageLoadingStarted(String paramString);	
		public abstract void onImageLoadingFailed(String paramString, Throwable paramObject);
		public abstract void onImageLoadingEnded( String paramString, Bitmap paramBitmap ) ;
	}

	public abstract void loadImage(int download_Type);
}
