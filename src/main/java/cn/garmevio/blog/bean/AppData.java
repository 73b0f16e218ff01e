/*
 * Runs as the Android application object: on creation it installs a crash handler, and it holds
 * social-platform login values in memory and keeps two separate lists of activities so each group
 * can be finished in one call. addActivity prunes dead entries before appending, and exit finishes
 * and empties the main list. addSendActivity and finishToSend do the same for the second list,
 * which is never pruned between calls. getInstance creates its static instance with new on first
 * use and returns that same object afterwards.
 */
package cn.garmevio.blog.bean;

import android.app.Activity;
import android.app.Application;

import cn.garmevio.blog.beauty.CrashHandler;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AppData extends Application
{
	/**
	 * Filled by addActivity; null or finishing entries are dropped on each add, so the list only
	 * grows with live activities between exit calls.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	/**
	 * Independent of activityList: nothing removes entries here except finishToSend, so an
	 * activity added twice appears twice until then.
	 */
	private List<Activity> prepareActivityList = new LinkedList<Activity>();
	
	private static AppData instance; 
	
	/**
	 * The credential fields below live only in memory in this class; each getter returns null
	 * until its setter has been called.
	 */
	private String sinaAccessToken;
	private String sinaAccessTokenSecret;
	private String sinaUserId;

	private String qqAccessToken;
	private String qqAccessTokenSecret;
	private String qqUserName;

	public String getSinaAccessToken()
	{
		return sinaAccessToken;
	}
	public void setSinaAccessToken(String sinaAccessToken)
	{
		this.sinaAccessToken = sinaAccessToken;
	}
	public String getSinaAccessTokenSecret()
	{
		return sinaAccessTokenSecret;
	}
	public void setSinaAccessTokenSecret(String sinaAccessTokenSecret)
	{
		this.sinaAccessTokenSecret = sinaAccessTokenSecret;
	}
	public String getSinaUserId()
	{
		return sinaUserId;
	}
	public void setSinaUserId(String sinaUserId)
	{
		this.sinaUserId = sinaUserId;
	}
	public String getQqAccessToken()
	{
		return qqAccessToken;
	}
	public void setQqAccessToken(String qqAccessToken)
	{
		this.qqAccessToken = qqAccessToken;
	}
	public String getQqAccessTokenSecret()
	{
		return qqAccessTokenSecret;
	}
	public void setQqAccessTokenSecret(String qqAccessTokenSecret)
	{
		this.qqAccessTokenSecret = qqAccessTokenSecret;
	}
	public String getQqUserName()
	{
		return qqUserName;
	}
	public void setQqUserName(String qqUserName)
	{
		this.qqUserName = qqUserName;
	}
	@Override
	public void onCreate()
	{
		//程序创建的时候执行
		CrashHandler crashHandler = CrashHandler.getInstance(); 
	    crashHandler.init(getApplicationContext()); 
		super.onCreate();
	}
	 
	public static AppData getInstance()
	{
		// The instance is made on the first call and reused by later calls; it is a plain new
		// object, not the one passed through onCreate.
		if (instance==null)
		{
			instance = new AppData();
		}

		return instance;
	}
	
	
	public void addActivity(Activity activity) 
	{
		// Iterator.remove is used because removing through the list during a for-each loop would
		// throw ConcurrentModificationException.
		Iterator<Activity> it = activityList.iterator();
		while (it.hasNext())
		{
			Activity old = it.next();
			if (old == null || old.isFinishing())
			{
				it.remove();
			}
		}
		activityList.add(activity);
	}
	
    public void exit()
    {
       // Activities already finishing are skipped here but still removed by the clear that
       // follows.
       for (Activity activity : activityList) 
       {
    	   if (activity != null && !activity.isFinishing())
    	   {
    		   activity.finish();
    	   }
       }
       // Cleared after the loop rather than inside it, so the for-each iteration is not disturbed.
       activityList.clear();
    }
	
    public void addSendActivity(Activity activity) 
	{
    	prepareActivityList.add(activity);
	}
	
    /**
     * Same pattern as exit, applied only to the activities registered through addSendActivity.
     */
    public void finishToSend()
    {
    	for (Activity activity : prepareActivityList) 
    	{
    		if (activity != null && !activity.isFinishing())
    		{
    			activity.finish();
    		}
    	}
    	
    	prepareActivityList.clear();
    }

}
