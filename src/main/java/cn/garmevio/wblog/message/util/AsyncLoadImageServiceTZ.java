package cn.garmevio.wblog.message.util;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garmevio.wblog.message.service.AsyncLoadImageService;

/**
 * The image loader of message.service.AsyncLoadImageService (same caches, same thread pool, same
 * processing), answering through its own callback type ImageCallbackOther.
 */
public class AsyncLoadImageServiceTZ extends AsyncLoadImageService {

	public AsyncLoadImageServiceTZ(Context context, boolean roundedCorner, boolean compress) {
		super(context, roundedCorner, compress);
	}

	/**
	 * 回调接口
	 */
	public interface ImageCallbackOther {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	/**
	 * The cached bitmap, or null; then the bitmap comes later through imageCallback, on the thread
	 * that called this method.
	 */
	public Bitmap loadBitmap(String imageUrl, final ImageCallbackOther imageCallback) {
		return super.loadBitmap(imageUrl, new ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String url) {
				imageCallback.imageLoaded(bitmap, url);
			}
		});
	}
}
