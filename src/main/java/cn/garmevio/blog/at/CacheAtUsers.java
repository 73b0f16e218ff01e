/*
 * Holds process-wide static state for an at-mention user picker, split by the integer selector
 * curWeibo. Most methods switch on curWeibo to send a read or write to one of four parallel sets
 * of lists and image queues, or to one of eleven last-update time slots. Lists and queues are
 * created lazily by the *Instance getters. Set curWeibo first, and create lists through those
 * getters before calling methods that read the fields directly. Paging uses a page counter for QQ,
 * SINA and RENREN and a running index for POCO; the clear methods reset this per selector.
 * sortByPinYin inserts one-letter header rows and clearLetterItem strips them again.
 */
package cn.garmevio.blog.at;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CacheAtUsers{
	
	/**
	 * A single static listener slot: setOnSelectPicsListener replaces any listener stored earlier.
	 */
	public static OnSelectAtNumListener mOnSelectAtNumListener;
	public static ArrayList<AtItemInfo> tempAtItemList;
	
	/**
	 * Stores lastTime in the slot chosen by curWeibo; any value outside the eleven selector
	 * constants, including the initial 0, matches no case and is ignored.
	 */
	public static void setLastUpdateTiem(String lastTime){
		switch (curWeibo) {
		case POCO:
			mPocoLastUpdateTime = lastTime;
			break;
		case QQ:
			mQQLastUpdateTime = lastTime;
			break;
		case RENREN:
			mRenrenLastUpdateTime = lastTime;
			break;
		case SINA:
			mSinaLastUpdateTime = lastTime;
			break;
		case POCOUSER:
			mPocouserLastUpdateTime = lastTime;
			break;
		case MESSAGEREPLY:
			mMessageReplyUpdateTime = lastTime;
			break;
		case MESSAGEVOTE:
			mMessageVoteUpdateTime = lastTime;
			break;
		case MESSAGEINBOX:
			mMessageInboxUpdateTime = lastTime;
			break;
		case MESSAGESYSTEM:
			mMessageSystemUpdateTime = lastTime;
			break;
		case MESSAGEATTENTION:
			mMessageAttentionUpdateTime = lastTime;
			break;
		case curWeibo_BLOGMAIN:
			mMainBlogUpdateTime = lastTime;
			break;
		}
	}
	
	/**
	 * Returns null when curWeibo matches no slot, whereas a slot that was never set yields its
	 * initial empty string.
	 */
	public static String getLastUpdateTiem(){
		String tempTime = null;
		switch (curWeibo) {
		case POCO:
			tempTime = mPocoLastUpdateTime;
			break;
		case QQ:
			tempTime = mQQLastUpdateTime;
			break;
		case RENREN:
			tempTime = mRenrenLastUpdateTime;
			break;
		case SINA:
			tempTime = mSinaLastUpdateTime;
			break;
		case POCOUSER:
			tempTime = mPocouserLastUpdateTime;
			break;
		case MESSAGEREPLY:
			tempTime = mMessageReplyUpdateTime;
			break;
		case MESSAGEVOTE:
			tempTime = mMessageVoteUpdateTime;
			break;
		case MESSAGEINBOX:
			tempTime = mMessageInboxUpdateTime;
			break;
		case MESSAGESYSTEM:
			tempTime = mMessageSystemUpdateTime;
			break;
		case MESSAGEATTENTION:
			tempTime = mMessageAttentionUpdateTime;
			break;
		case curWeibo_BLOGMAIN:
			tempTime = mMainBlogUpdateTime;
			break;
		}
		return tempTime;
	}

	/**
	 * Creates the shared temporary list on first use; every later call returns that same list.
	 */
	public static ArrayList<AtItemInfo> getTempAtItemListInstanse(){
		if (tempAtItemList == null) {
			tempAtItemList = new ArrayList<AtItemInfo>();
		}
		return tempAtItemList;
	}
	
	public static void setOnSelectPicsListener(OnSelectAtNumListener onSelectPicsListener){
		mOnSelectAtNumListener = onSelectPicsListener;
	}
	
	/**
	 * Starts at 0, which matches no constant below, so switch-based methods fall to their default
	 * (null, false, 0 or the POCO list and queue) until setCurWeibo is called.
	 */
	public static int curWeibo = 0;
	public static final int POCOUSER = 5;
	public static final int MESSAGEREPLY = 6;
	public static final int MESSAGEVOTE = 7;
	public static final int MESSAGEINBOX = 8;
	public static final int MESSAGESYSTEM = 9;
	public static final int MESSAGEATTENTION = 10;
	public static final int curWeibo_BLOGMAIN = 11;
	public static final int POCO = 1;
	public static final int SINA = 2;
	public static final int QQ = 3;
	public static final int RENREN = 4;
	
	/**
	 * Page size used to turn a 1-based page number into a start offset in the get*NextIndex
	 * methods.
	 */
	public static final int maxNumPerPage = 200;
	
	public static boolean qqHasnext = false;
	public static boolean sinaHasnext = false;
	/**
	 * POCO starts with more data available, and clearLastPocoUserData resets it to true, while the
	 * other three start and reset to false.
	 */
	public static boolean pocoHasnext = true;
	public static boolean renrenHasnext = false;
	
	public static int curPageOfQQ = 1;
	public static int curPageOfSina = 1;
	/**
	 * POCO is paged by a running item offset advanced through pocoIndexAdd, not by a page number.
	 */
	public static int curIndexofPoco = 0;
	public static int curPageOfRenren = 1;
	
	public static ArrayList<AtItemInfo> qqAtItemsList;
	public static ArrayList<AtItemInfo> sinaAtItemsList;
	public static ArrayList<AtItemInfo> pocoAtItemsList;
	public static ArrayList<AtItemInfo> renrenAtItemsList;
	
	public static List<ImgAndPath> mUserHeadIconsCache ;
	
	public static ArrayList<AtItemInfo> mQQChooseList = null;
	public static ArrayList<AtItemInfo> mSinaChooseList = null;
	public static ArrayList<AtItemInfo> mPocoChooseList = null;
	public static ArrayList<AtItemInfo> mRenrenChooseList = null;
	
	public static ArrayList<AtItemInfo> mQQRecentlyChooseList = null;
	public static ArrayList<AtItemInfo> mSinaRecentlyChooseList = null;
	public static ArrayList<AtItemInfo> mPocoRecentlyChooseList = null;
	public static ArrayList<AtItemInfo> mRenrenRecentlyChooseList = null;
	
	public static ArrayList<AtItemInfo> mQQChooseListTemp  ;
	public static ArrayList<AtItemInfo> mSinaChooseListTemp  ;
	public static ArrayList<AtItemInfo> mPocoChooseListTemp  ;
	public static ArrayList<AtItemInfo> mRenrenChooseListTemp ;
	
	public static AsyncImageQueue mQQ_Queue = null;
	public static AsyncImageQueue mSina_Queue = null;
	public static AsyncImageQueue mPoco_Queue = null;
	public static AsyncImageQueue mRenren_Queue = null;
	
	public static String mQQLastUpdateTime = "";
	public static String mSinaLastUpdateTime = "";
	public static String mPocoLastUpdateTime = "";
	public static String mRenrenLastUpdateTime = "";
	public static String mPocouserLastUpdateTime = "";
	public static String mMessageReplyUpdateTime = "";
	public static String mMessageVoteUpdateTime = "";
	public static String mMessageInboxUpdateTime = "";
	public static String mMessageSystemUpdateTime = "";
	public static String mMessageAttentionUpdateTime = "";
	public static String mMainBlogUpdateTime = "";
	
	public static String qqLastUser = "";
	public static String sinaLastUser = "";
	public static String pocoLastUser = "";
	public static String renrenLastUser = "";
	
	/**
	 * Creates only the recent lists that are still null, so calling it repeatedly keeps existing
	 * contents; addAllAtList needs these lists to exist before it runs.
	 */
	public static void intAllRecentlyChooseList(){
		if (mQQRecentlyChooseList==null) {
			mQQRecentlyChooseList = new ArrayList<AtItemInfo>();
		}
		if (mSinaRecentlyChooseList==null) {
			mSinaRecentlyChooseList = new ArrayList<AtItemInfo>();
		}
		if(mPocoRecentlyChooseList == null){
			mPocoRecentlyChooseList = new ArrayList<AtItemInfo>();
		}
		if (mRenrenRecentlyChooseList==null) {
			mRenrenRecentlyChooseList = new ArrayList<AtItemInfo>();
		}
	}
	
	
	/**
	 * Returns the field as is without creating it, so the result is null until
	 * intAllRecentlyChooseList has run, and also for any selector other than the four sources.
	 */
	public static ArrayList<AtItemInfo> getCurRecentlyChooseItemList(){
		ArrayList<AtItemInfo> myItemList;
		switch (curWeibo) {
		case POCO:
			myItemList = mPocoRecentlyChooseList;
			break;
		case SINA:
			myItemList = mSinaRecentlyChooseList;
			break;
		case QQ:
			myItemList = mQQRecentlyChooseList;
			break;
		case RENREN:
			myItemList = mRenrenRecentlyChooseList;
			break;
		default:
			myItemList = null;
			break;
		}
		return myItemList;
	}
	
	/**
	 * Folds each source's current choices into its recent list; sources whose choose list is null
	 * or empty keep their recent list untouched.
	 */
	public static void addAllAtChooseListToRecentely(){
		addAllAtList(mQQRecentlyChooseList,mQQChooseList);
		addAllAtList(mSinaRecentlyChooseList,mSinaChooseList);
		addAllAtList(mPocoRecentlyChooseList,mPocoChooseList);
		addAllAtList(mRenrenRecentlyChooseList,mRenrenChooseList);
	}
	
	// Merges the newest chosen items (latest first) with the previous recent list, without duplicates, up to 20 items
	private static void addAllAtList(ArrayList<AtItemInfo> CurList,ArrayList<AtItemInfo>choosedList){
		if(choosedList!=null && choosedList.size()>0){
			ArrayList<AtItemInfo> mItemInfos = new ArrayList<AtItemInfo>();
			String curItemName;
			Bundle mBundle = new Bundle();
			
			// Walks the choices backwards so the last one chosen comes first; the Bundle serves
			// only as a set of names already taken, and this first pass adds choices without
			// checking it.
			for (int i=choosedList.size()-1; i >= 0; i--) {
				curItemName = choosedList.get(i).getmStrAtName();
				mBundle.putString(curItemName, curItemName);
				mItemInfos.add(choosedList.get(i));
				
				if(mItemInfos.size()>19){
					break;
				}
			}
			
			// Appends older recent items whose name is not yet present, stopping at 20 in total.
			// Example: chosen [A, B] and recent [B, C] give B, A, then C, since the old B is
			// skipped.
			for (int i = 0; i < CurList.size(); i++) {
				curItemName = CurList.get(i).getmStrAtName();
				if (!mBundle.containsKey(curItemName)) {
					mBundle.putString(curItemName, curItemName);
					mItemInfos.add(CurList.get(i));
					if(mItemInfos.size()>19){
						break;
					}
				}
				
			}
			// The new list is built off to the side and swapped in under the list's own lock, so
			// code that also synchronizes on it sees the old or the new contents, never a partly
			// rebuilt list.
			synchronized (CurList) {
				CurList.clear();
				CurList.addAll(mItemInfos);
			}
		}
	}
	
	/**
	 * URL matching ignores case and the loop does not stop at a hit, so when several entries share
	 * a URL the last one wins; returns null when none match. Expects the cache to exist, e.g.
	 * created by getUserHeadIconsInstance.
	 */
	public static Bitmap getUserHeadIcon(String curItemStrOfUrl) {
		Bitmap curBitmap = null;
		for (int i = 0; i < mUserHeadIconsCache.size(); i++) {
			if (mUserHeadIconsCache.get(i).getUrl().equalsIgnoreCase(curItemStrOfUrl)) {
				curBitmap = mUserHeadIconsCache.get(i).getImg();
			}
		}
		return curBitmap;
	}

	public static List<ImgAndPath> getUserHeadIconsInstance(){
		if(mUserHeadIconsCache!=null){
			return mUserHeadIconsCache;
		}else{
			mUserHeadIconsCache = new ArrayList<ImgAndPath>();
			return mUserHeadIconsCache;
		}
	}
	
	/**
	 * Resets QQ paging to page 1 with no further data and empties its lists in place, so code
	 * holding references to those lists sees them empty rather than stale.
	 */
	public static void clearLastQQUserData(){
		qqHasnext = false;
		curPageOfQQ = 1;
		mQQLastUpdateTime = "";
		if(qqAtItemsList != null && qqAtItemsList.size()>0){
			qqAtItemsList.clear();
		}
		if(mQQChooseList!=null && mQQChooseList.size()>0){
			mQQChooseList.clear();
		}
		if(mQQRecentlyChooseList!=null){
			mQQRecentlyChooseList.clear();
		}
		if(mQQChooseListTemp!=null && mQQChooseListTemp.size()>0){
			mQQChooseListTemp.clear();
		}
	}
	
	public static void clearLastSinaUserData(){
		sinaHasnext = false;
		curPageOfSina = 1;
		mSinaLastUpdateTime = "";
		if(sinaAtItemsList != null && sinaAtItemsList.size()>0){
			sinaAtItemsList.clear();
		}
		if(mSinaChooseList!=null && mSinaChooseList.size()>0){
			mSinaChooseList.clear();
		}
		if(mSinaRecentlyChooseList!=null){
			mSinaRecentlyChooseList.clear();
		}
		if(mSinaChooseListTemp!=null && mSinaChooseListTemp.size()>0){
			mSinaChooseListTemp.clear();
		}
	}
	
	/**
	 * Unlike the other sources it resets the more-data flag to true and leaves the POCO offset as
	 * it is.
	 */
	public static void clearLastPocoUserData(){
		pocoHasnext = true;
		mPocoLastUpdateTime = "";
		if(pocoAtItemsList != null && pocoAtItemsList.size()>0){
			pocoAtItemsList.clear();
		}
		if(mPocoChooseList!=null && mPocoChooseList.size()>0){
			mPocoChooseList.clear();
		}
		if(mPocoRecentlyChooseList!=null){
			mPocoRecentlyChooseList.clear();
		}
		if(mPocoChooseListTemp!=null && mPocoChooseListTemp.size()>0){
			mPocoChooseListTemp.clear();
		}
	}
	
	public static void clearLastRenrenUserData(){
		renrenHasnext = false;
		curPageOfRenren = 1;
		mRenrenLastUpdateTime = "";
		if(renrenAtItemsList != null && renrenAtItemsList.size()>0){
			renrenAtItemsList.clear();
		}
		if(mRenrenChooseList!=null && mRenrenChooseList.size()>0){
			mRenrenChooseList.clear();
		}
		if(mRenrenRecentlyChooseList!=null){
			mRenrenRecentlyChooseList.clear();
		}
		if(mRenrenChooseListTemp!=null && mRenrenChooseListTemp.size()>0){
			mRenrenChooseListTemp.clear();
		}
	}
	/**
	 * Drops the cache reference after clearing it; getUserHeadIconsInstance must be called again
	 * before getUserHeadIcon is used.
	 */
	public static void clearAllUsersIcons(){
		if(mUserHeadIconsCache!=null){
			mUserHeadIconsCache.clear();
			mUserHeadIconsCache = null;
		}
		
	}
	public static void clearAllUserAtData(){
		clearLastPocoUserData();
		clearLastQQUserData();
		clearLastSinaUserData();
		clearLastRenrenUserData();
		clearAllUsersIcons();
	}
	
	/**
	 * Only the four source selectors have a flag; every other selector reports no further data.
	 */
	public static boolean getCurHasnext() {
		boolean hasnext = false;
		switch (curWeibo) {
		case SINA:
			hasnext = getSinaHasnext();
			break;
		case QQ:
			hasnext = getQQHasnext();
			break;
		case RENREN:
			hasnext = getRenrenHasnext();
			break;
		case POCO:
			hasnext = getPocoHasnext();
			break;
		}
		return hasnext;
	}
	
	/**
	 * POCO has no case here because its position moves by item count through pocoIndexAdd instead
	 * of by pages.
	 */
	public static void addCurPageIndex() {
		switch (curWeibo) {
		case SINA:
			CacheAtUsers.sinaPageAddOne();
			break;
		case QQ:
			CacheAtUsers.qqPageAddOne();
			break;
		case RENREN:
			CacheAtUsers.renrenPageAddOne();
			break;
		}
	}
	
	public static boolean getSinaHasnext(){
		return sinaHasnext;
	}	
	public static void setSinaHasnext(boolean is){
		sinaHasnext = is;
	}
	
	public static boolean getQQHasnext(){
		return qqHasnext;
	}	
	public static void setQQHasnext(boolean is){
		qqHasnext = is;
	}
	
	public static boolean getRenrenHasnext(){
		return renrenHasnext;
	}	
	public static void setRenrenHasnext(boolean is){
		renrenHasnext = is;
	}
	
	public static boolean getPocoHasnext(){
		return pocoHasnext;
	}	
	public static void setPocoHasnext(boolean is){
		pocoHasnext = is;
	}
	
	public static void qqPageAddOne(){
		curPageOfQQ += 1;
	}
	/**
	 * Offset of the current page: page 1 gives 0, and after two qqPageAddOne calls page 3 gives
	 * (3-1)*200 = 400.
	 */
	public static int getQQNextIndex(){
		return (curPageOfQQ-1)*maxNumPerPage;
	}
	
	public static void renrenPageAddOne(){
		curPageOfRenren += 1;
	}
	public static int getRenrenNextIndex(){
		return (curPageOfRenren-1)*maxNumPerPage;
	}
	
	public static void sinaPageAddOne(){
		curPageOfSina += 1;
	}
	public static int getSinaNextIndex(){
		return (curPageOfSina-1)*maxNumPerPage;
	}
	
	public static int getPocoInedex(){
		return curIndexofPoco;
	}
	public static void pocoIndexAdd(int add){
		curIndexofPoco += add;
	}
	/**
	 * Unlike clearLast*UserData, this clears and then nulls each choose list, so the next getter
	 * call creates a fresh list.
	 */
	public static void clearAllChooseAt(){
		if(mQQChooseList!=null){
			mQQChooseList.clear();
			mQQChooseList=null;
		}
		if(mSinaChooseList!=null){
			mSinaChooseList.clear();
			mSinaChooseList = null;
		}
		if(mRenrenChooseList!=null){
			mRenrenChooseList.clear();
			mRenrenChooseList = null;
		}
		if(mPocoChooseList!=null){
			mPocoChooseList.clear();
			mPocoChooseList = null;
		}
	}
	
	public static void setCurWeibo(int curBtn){
		curWeibo = curBtn;
	}
	
	public static int getCurWeibo(){
		return curWeibo;
	}
	
	/**
	 * Creates the chosen queue on first use; any selector other than the four sources gets the
	 * POCO queue.
	 */
	public static AsyncImageQueue getCurQueue(){
		AsyncImageQueue queue_temp = null;
		switch (curWeibo) {
		case POCO:
			queue_temp = getPocoQueueInstance();
			break;
		case SINA:
			queue_temp = getSinaQueueInstance();
			break;
		case QQ:
			queue_temp = getQQQueueInstance();
			break;
		case RENREN:
			queue_temp = getRenrenQueueInstance();
			break;
		default:
			queue_temp = getPocoQueueInstance();
				break;
		}
		return queue_temp;
	}
	
	private static AsyncImageQueue getQQQueueInstance() {
		if (mQQ_Queue != null) {
			return mQQ_Queue;
		}
		mQQ_Queue = new  AsyncImageQueue();
		return mQQ_Queue;
	}


	private static AsyncImageQueue getRenrenQueueInstance() {
		if (mRenren_Queue != null) {
			return mRenren_Queue;
		}
		mRenren_Queue = new  AsyncImageQueue();
		return mRenren_Queue;
	}


	private static AsyncImageQueue getSinaQueueInstance() {
		if (mSina_Queue != null) {
			return mSina_Queue;
		}
		mSina_Queue = new  AsyncImageQueue();
		return mSina_Queue;
	}


	private static AsyncImageQueue getPocoQueueInstance() {
		if (mPoco_Queue != null) {
			return mPoco_Queue;
		}
		mPoco_Queue = new  AsyncImageQueue();
		return mPoco_Queue;
	}

	
	/**
	 * Creates the chosen list lazily; other selectors get null rather than a list.
	 */
	public static ArrayList<AtItemInfo> getCurChooseItemList(){
		ArrayList<AtItemInfo> myItemList;
		switch (curWeibo) {
		case POCO:
			myItemList = getPocoChooseListInstance();
			break;
		case SINA:
			myItemList = getSinaChooseListInstance();
			break;
		case QQ:
			myItemList = getQQChooseListInstance();
			break;
		case RENREN:
			myItemList = getRenrenChooseListInstance();
			break;
		default:
			myItemList = null;
			break;
		}
		return myItemList;
	}
	
	public static ArrayList<AtItemInfo> getQQChooseListInstance(){
		if (mQQChooseList==null) {
			mQQChooseList = new ArrayList<AtItemInfo>();
		}
		return mQQChooseList;
	}
	public static ArrayList<AtItemInfo> getRenrenChooseListInstance(){
		if (mRenrenChooseList == null) {
			mRenrenChooseList = new ArrayList<AtItemInfo>();
		}
		return mRenrenChooseList;
	}
	public static ArrayList<AtItemInfo> getSinaChooseListInstance(){
		if (mSinaChooseList==null) {
			mSinaChooseList = new ArrayList<AtItemInfo>();
		}
		return mSinaChooseList;
	}
	public static ArrayList<AtItemInfo> getPocoChooseListInstance(){
		if (mPocoChooseList==null) {
			mPocoChooseList = new ArrayList<AtItemInfo>();
		}
		return mPocoChooseList;
	}
	
	/**
	 * Appends to the current source's choose list, creating it if needed, without checking whether
	 * the item is already there; other selectors drop the item.
	 */
	public static void addItemByName(AtItemInfo item) {
		switch (curWeibo) {
		case POCO:
			getPocoChooseListInstance().add(item);
			break;
		case SINA:
			getSinaChooseListInstance().add(item);
			break;
		case QQ:
			getQQChooseListInstance().add(item);
			break;
		case RENREN:
			getRenrenChooseListInstance().add(item);
			break;
		}
	}
	
	/**
	 * Reads the fields directly without creating them, so the current source's list must already
	 * exist, e.g. through getCurChooseItemList or addItemByName.
	 */
	public static int getChooseSize(){
		int size;
		switch (curWeibo) {
		case POCO:
			size = mPocoChooseList.size();
			break;
		case SINA:
			size = mSinaChooseList.size();
			break;
		case QQ:
			size = mQQChooseList.size();
			break;
		case RENREN:
			size = mRenrenChooseList.size();
			break;
		default:
			size = 0;
		}
		return size;
	}

	/**
	 * Matches at-names ignoring case and removes only the first match; nothing happens when the
	 * list is null or curWeibo is not one of the four sources.
	 */
	public static void removeItemByStr(String curStrAtNickName) {
		switch (curWeibo) {
		case POCO:
			if (mPocoChooseList != null) {
				for (int j = 0; j < mPocoChooseList.size(); j++) {
					if (mPocoChooseList.get(j).getmStrAtName().equalsIgnoreCase(curStrAtNickName)) {
						mPocoChooseList.remove(j);
						break;
					}
				}
			}
			break;
		case SINA:
			if (mSinaChooseList != null) {
				for (int j = 0; j < mSinaChooseList.size(); j++) {
					if (mSinaChooseList.get(j).getmStrAtName().equalsIgnoreCase(curStrAtNickName)) {
						mSinaChooseList.remove(j);
						break;
					}
				}
			}
			break;
		case QQ:
			if (mQQChooseList != null) {
				for (int j = 0; j < mQQChooseList.size(); j++) {
					if (mQQChooseList.get(j).getmStrAtName().equalsIgnoreCase(curStrAtNickName)) {
						mQQChooseList.remove(j);
						break;
					}
				}
			}
			break;
		case RENREN:
			if (mRenrenChooseList != null){
					for (int i = 0; i < mRenrenChooseList.size(); i++) {
						if (mRenrenChooseList.get(i).getmStrAtName().equalsIgnoreCase(curStrAtNickName)) {
							mRenrenChooseList.remove(i);
							break;
						}

					}
			}
			break;
		}
		
	}
	
	/**
	 * Like getCurQueue, any unknown selector falls back to the POCO list, which is created if
	 * needed.
	 */
	public static ArrayList<AtItemInfo> getCurItemList(){
		ArrayList<AtItemInfo> myItemList;
		switch (curWeibo) {
		case POCO:
			myItemList = getPocoItemListInstance();
			break;
		case SINA:
			myItemList = getSinaItemListInstance();
			break;
		case QQ:
			myItemList = getQQItemListInstance();
			break;
		case RENREN:
			myItemList = getRenrenItemListInstance();
			break;
		default:
			myItemList = getPocoItemListInstance();
			break;
		}
		return myItemList;
	}
	
	public static ArrayList<AtItemInfo> getQQItemListInstance(){
		if (qqAtItemsList==null) {
			qqAtItemsList = new ArrayList<AtItemInfo>();
		}
		return qqAtItemsList;
	}
	public static ArrayList<AtItemInfo> getRenrenItemListInstance(){
		if (renrenAtItemsList == null) {
			renrenAtItemsList = new ArrayList<AtItemInfo>();
		}
		return renrenAtItemsList;
	}
	public static ArrayList<AtItemInfo> getSinaItemListInstance(){
		if (sinaAtItemsList==null) {
			sinaAtItemsList = new ArrayList<AtItemInfo>();
		}
		return sinaAtItemsList;
	}
	public static ArrayList<AtItemInfo> getPocoItemListInstance(){
		if (pocoAtItemsList==null) {
			pocoAtItemsList = new ArrayList<AtItemInfo>();
		}
		return pocoAtItemsList;
	}
	
	/**
	 * Set of first letters from the last sortByPinYin call on a list of two or more items; shorter
	 * lists leave it unchanged.
	 */
	public static Bundle mlettersBundle;
	
	/**
	 * Sorts the list in place and adds a header row per letter, so the list grows by the number of
	 * distinct first letters. The header is built with the letter as its only non-null argument;
	 * clearLetterItem removes such rows by their null at-name.
	 */
	public static void sortByPinYin(ArrayList<AtItemInfo> mPoco) {
		if (mPoco.size()>1) {
			Collections.sort(mPoco, new Comparator<Object>() {
				public int compare(Object object1, Object object2) {
					String one = ((AtItemInfo) object1).getStrOfUserNickName();
					one = PinYinOrder.getPinYin(one);
					String two = ((AtItemInfo) object2).getStrOfUserNickName();
					two = PinYinOrder.getPinYin(two);
					return one.compareToIgnoreCase(two);
				}
			});
			// Add one header item (no at-name) per first letter
			mlettersBundle = new Bundle();
			mlettersBundle.clear();
			for (int i = 0; i < mPoco.size(); i++) {
				String strNickName = mPoco.get(i).getStrOfUserNickName();
				// Takes the first character of the pinyin form, so names whose pinyin starts with
				// "b" and with "B" count as different letters here, even though the comparators
				// ignore case.
				String substring = PinYinOrder.getPinYin(strNickName).substring(0, 1);
				if (!mlettersBundle.containsKey(substring)) {
					mlettersBundle.putString(substring, substring);
					mPoco.add(new AtItemInfo(null, substring, null,null));
				}
			}

			// Sort again so each letter header comes before its group
			Collections.sort(mPoco, new Comparator<Object>() {
				public int compare(Object object1, Object object2) {
					String one = ((AtItemInfo) object1).getStrOfUserNickName();
					one = PinYinOrder.getPinYin(one);
					String two = ((AtItemInfo) object2).getStrOfUserNickName();
					two = PinYinOrder.getPinYin(two);
					int ret = one.compareToIgnoreCase(two);
					if (ret > 0) {
						ret = 1;
					} else if (ret < 0) {
						ret = -1;
					} else {
						// A tie between two equal one-character pinyin strings can be a header and
						// a user whose whole pinyin is that letter. The item with a null at-name
						// sorts first, so the header still leads its group; a longer pinyin such
						// as "ab" already sorts after header "a".
						if (one.length() == 1 && two.length() == 1) {
							String memberId = ((AtItemInfo) object1).getmStrAtName();
							String otherId = ((AtItemInfo) object2).getmStrAtName();
							if (memberId == null && otherId != null) {
								ret = -1;
							} else if (memberId != null && otherId == null) {
								ret = 1;
							}
						}
					}
					return ret;
				}
			});

		}
	}
	
	/**
	 * Removes every row whose at-name is null or blank, such as sortByPinYin's header rows.
	 * Stepping i back after each removal checks the item that moved into the freed slot: in [H1,
	 * H2, X] both headers go, leaving [X].
	 */
	public static void clearLetterItem(ArrayList<AtItemInfo> mPoco_temp) {
		for (int i = 0; i < mPoco_temp.size(); i++) {
			String strAtName = mPoco_temp.get(i).getmStrAtName();
			if (strAtName == null || strAtName.trim().length()<=0) {
				mPoco_temp.remove(i);
				i--;
			}
		}
	}
	
	/**
	 * A single no-argument callback interface; the instance is stored in mOnSelectAtNumListener.
	 */
	public interface OnSelectAtNumListener {
		public abstract void callBack();
	}
	
	/**
	 * Only drops the four references without clearing the lists, so any code still holding an old
	 * list keeps its contents; the getters then create new empty lists.
	 */
	public static void clearChooseList(){
		mRenrenChooseList = null;
		mQQChooseList = null;
		mSinaChooseList = null;
		mPocoChooseList = null;
	}
}
