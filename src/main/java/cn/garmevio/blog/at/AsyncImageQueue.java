/*
 * Keeps a bounded FIFO list of image requests, with duplicates detected by URL ignoring case.
 * Every method is synchronized on the queue, so one instance can be shared across threads, and
 * getItem pops the oldest entry.
 */
package cn.garmevio.blog.at;

import java.util.ArrayList;

public class AsyncImageQueue {

	public final static String TAG = "@___PicImages.PickImageActivity";
	/**
	 * Static, so calling setQueueMaxSize on any instance changes the limit for all instances.
	 */
	public static int Queue_MaxSIZE = 25;
	private ArrayList<AsynImageInfo> mQueue;

	public AsyncImageQueue() {
		mQueue = new ArrayList<AsynImageInfo>();
	}

	public void setQueueMaxSize(int queueMaxSize) {
		Queue_MaxSIZE = queueMaxSize;
	}

	public synchronized void addItem(AsynImageInfo item) {

		int indexOfItem = -1;
		int mlen        = mQueue.size();
		for (int mi=0;mi<mlen;mi++) {
			// equalsIgnoreCase is called on the stored URL, so every queued item needs a non-null
			// URL.
			if(mQueue.get(mi).getImgUrl().equalsIgnoreCase(item.getImgUrl())) {
				indexOfItem = mi;
				break;
			}
		}
		
		if (indexOfItem == -1 ) {   //未列入队列

			mQueue.add(item);   //添加 mQueue

		}
		// 判断队列尺寸
		if (mQueue.size() > Queue_MaxSIZE ) {
			// Only one entry, the oldest, is evicted per call. With a maximum of 25, adding a 26th
			// distinct URL drops the head; if the maximum is lowered, the list shrinks by one
			// entry per add.
			mQueue.remove(0);
		}

	}

	public synchronized AsynImageInfo getItem( ) {
		AsynImageInfo item,temp;
		item = null;
		if (mQueue.size() > 0 ) {
			temp = mQueue.get(0);
			item     = temp;
			mQueue.remove(0);
		}
		
		return item;
	}
	
	public synchronized boolean contains(AsynImageInfo item) {
		
		int indexOfItem = -1;
		int mlen        = mQueue.size();
		for (int mi=0;mi<mlen;mi++) {
			if(mQueue.get(mi).getImgUrl().equalsIgnoreCase(item.getImgUrl())) {
				indexOfItem = mi;
				break;
			}
		}
		if (indexOfItem == -1) {
			return false;
		}
		else {
			return true;
		}
	}
	
	public synchronized void removeTopItem() {
		
		if (mQueue.size()>0) {
			mQueue.remove(0);
		}
	}
	
	public synchronized int getCount() {
		
		return mQueue.size();
	}
	
	public synchronized void removeItem(AsynImageInfo item) {
		
		int indexOfItem = -1;
		int mlen        = mQueue.size();
		for (int mi=0;mi<mlen;mi++) {
			if(mQueue.get(mi).getImgUrl().equalsIgnoreCase(item.getImgUrl())) {
				indexOfItem = mi;
				break;
			}
		}
		if (indexOfItem != -1) {
			mQueue.remove(indexOfItem);
		}
	}
	
	public synchronized void clearAll() {

		if (mQueue.size() > 0 ) {
			mQueue.clear();
		}
	}

}
