/*
 * Holds one static listener, set by setOnLoadListener, that parsers call after adding users.
 */
package cn.garmevio.blog.at;

public class LoadingMore {

	/**
	 * 加载新数据的事件
	 */
	public static OnLoadListener mLoadListener = null;

	public interface OnLoadListener {

		public void loadingmore();

	}
	
	public static void setOnLoadListener(OnLoadListener mListener) {
		mLoadListener = mListener;
	}
}
