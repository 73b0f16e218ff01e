/*
 * Application subclass that installs a crash handler at startup and holds shared session state:
 * Sina and QQ access tokens, secrets and user identifiers, set and read through plain accessors.
 * It also keeps two separate lists of activities. addActivity and exit handle one group, and
 * addSendActivity and finishToSend handle the other, so a caller can close either group on its
 * own. An activity must be registered before the matching finish call for that call to reach it.
 */
package cn.garmevio.wblog.plaza.bean;

import android.app.Activity;
import android.app.Application;

import cn.garmevio.blog.beauty.CrashHandler;

import java.util.LinkedList;
import java.util.List;

/**
 *应用数据
 *
 */
public class AppData extends Application{
	/**
	 * Assigned only by getInstance, the first time it is called while still null; later calls
	 * return that same object.
	 */
	private static AppData instance;
	private String sinaAccessToken;
	private String sinaAccessTokenSecret;
	private String sinaUserId;
	private String qqAccessToken;
	private String qqAccessTokenSecret;
	private String qqUserName;
	/**
	 * Activities added by addActivity; exit finishes them but leaves them in the list.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	private List<Activity> prepareActivityList = new LinkedList<Activity>();
	
	public String getSinaAccessToken() {
		return sinaAccessToken;
	}
	public void setSinaAccessToken(String sinaAccessToken) {
		this.sinaAccessToken = sinaAccessToken;
	}
	public String getSinaAccessTokenSecret() {
		return sinaAccessTokenSecret;
	}
	public void setSinaAccessTokenSecret(String sinaAccessTokenSecret) {
		this.sinaAccessTokenSecret = sinaAccessTokenSecret;
	}
	public String getSinaUserId() {
		return sinaUserId;
	}
	public void setSinaUserId(String sinaUserId) {
		this.sinaUserId = sinaUserId;
	}
	public String getQqAccessToken() {
		return qqAccessToken;
	}
	public void setQqAccessToken(String qqAccessToken) {
		this.qqAccessToken = qqAccessToken;
	}
	public String getQqAccessTokenSecret() {
		return qqAccessTokenSecret;
	}
	public void setQqAccessTokenSecret(String qqAccessTokenSecret) {
		this.qqAccessTokenSecret = qqAccessTokenSecret;
	}
	public String getQqUserName() {
		return qqUserName;
	}
	public void setQqUserName(String qqUserName) {
		this.qqUserName = qqUserName;
	}
	
	/**
	 * The handler is set up with the application context before the framework's onCreate runs.
	 */
	@Override  
    public void onCreate() {  
        CrashHandler crashHandler = CrashHandler.getInstance();  
        crashHandler.init(getApplicationContext());
        super.onCreate();  
    }  
	
	/**
	 * 单例
	 * @return
	 */
	public static AppData getInstance(){
		if(instance == null){
			instance = new AppData();
		}
		return instance;
	}
	
	/**
	 * 添加activity
	 * @param activity
	 */
	public void addActivity(Activity activity){
		activityList.add(activity);
	}
	
	/**
	 * 退出程序
	 */
	public void exit(){
		for(Activity activity :activityList){
			// Entries that are null or already finishing are skipped so finish is not called on
			// them again.
			if(activity!=null&&!activity.isFinishing()){
				activity.finish();
			}
		}
	}
	
	public void addSendActivity(Activity activity){
		prepareActivityList.add(activity);
	}
	
	public void finishToSend (){
		for(Activity activity : prepareActivityList){
			if (activity!=null&&!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing after finishing lets the next group of send-flow activities start from an empty
		// list.
		prepareActivityList.clear();
	}
}
