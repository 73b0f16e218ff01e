/*
 * Collects app and device details and launch counters into public fields when constructed, then
 * exposes them as a parameter map or as a URL built by UrlUtil.assembly. init updates
 * SharedPreferences on every construction: it increments the run count, stamps an end time, and
 * records the start times only once. The context must be an Activity, because the screen-size and
 * memory lookups cast it.
 */
package cn.garmevio.tongji_poco;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class TongjiUtils {
	public String client_id ;//: 统计项目名称
	public String tj_ver;//: 统计方案版本号
	public String client_ver;//: 应用版本
	public String uid;//: 用户标识
	public String os;//: 操作系统 (ios/android)
	public String os_ver;//: 系统版本
	public String run_num;//: 启动次数
	public String run_interval;//: 启动时间间隔
	public String sub_type;
	public String phone_type;//: 设备型号
	public String screenSize;//: 屏幕尺寸
	public String memorySize;//: 总内存
	private Context context;
	private String url = "http://stats.example/mtmpfile/phone_tj.php";
	private Long startTime;
	private Long endTime;
	private SharedPreferences setPref;  
	private SharedPreferences.Editor editor;
	public static String PreferencesName = "app_tongji_poco";
	
	public TongjiUtils(Context context) {
		super();
		this.context = context;
		this.setPref = context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
		this.init();
	}
	public String getPath() {
		HashMap<String, String> m = getParams();
		String result = UrlUtil.assembly(url,m);
		return result;
	}
	/**
	 * Keys "screen" and "memory" differ from the field names. uid, client_ver and sub_type can be
	 * null, and sub_type stays null unless setSub_type runs first.
	 */
	public HashMap<String, String> getParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tj_ver", tj_ver);
		params.put("client_id", client_id);
		params.put("client_ver", client_ver);
		params.put("uid", uid);
		params.put("os", os);
		params.put("os_ver", os_ver);
		params.put("run_num", run_num);
		params.put("run_interval", run_interval);
		params.put("sub_type", sub_type);
		params.put("phone_type", phone_type);
		params.put("screen", screenSize);
		params.put("memory", memorySize);
		return params;
	}
	void init() {
		this.setClient_id("your_client_id");
		this.setClient_ver();
		this.setUid();
		this.setOs();
		this.setOs_ver();
		this.setPhone_type();
		this.setScreenSize();
		this.setMemorySize();
		this.setTj_ver("2.0");
		this.editor = setPref.edit();
		// Written once on the first launch and not read anywhere here.
		if(!setPref.contains("app_first_start_time")) {
			editor.putLong("app_first_start_time", System.currentTimeMillis());
		}
		// app_start_time is stored only on the first launch, so startTime stays fixed there. For
		// example, first run at 1000 ms and now at 61000 ms gives run_interval "60000".
		if(!setPref.contains("app_start_time")) {
			startTime = System.currentTimeMillis();
			editor.putLong("app_start_time", startTime);
		}else {
			startTime = setPref.getLong("app_start_time", 0);
		}
		// Count starts at 1 and rises by one on each construction; a stored 4 becomes 5.
		if(!setPref.contains("app_run_num")) {
			editor.putInt("app_run_num", 1);
		}else {
			editor.putInt("app_run_num", (setPref.getInt("app_run_num", 0)+1));
		}
		editor.putLong("app_end_time", System.currentTimeMillis());
		// The commit must happen before the getInt below, so the incremented count is the one read
		// back.
		editor.commit();
		Long runInterval = System.currentTimeMillis() - startTime;
		
		this.setRun_interval(Long.toString(runInterval));
		this.setRun_num(Integer.toString(setPref.getInt("app_run_num", 1)));
	}
	public void setSub_type(String sub_type) {
		this.sub_type = sub_type;
	}
	public void setClient_id(String client) {
		this.client_id = client;
	}
	void setTj_ver(String tj_ver) {
		this.tj_ver = tj_ver ;
	}
	void setRun_num(String run_num) {
		this.run_num = run_num;
	}
	void setRun_interval(String run_interval) {
		this.run_interval = run_interval;
	}
	
	void setClient_ver() {
		String nowVersion = null;
		try {
			nowVersion = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		this.client_ver = nowVersion;
	}
	void setUid() {
		
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		// getDeviceId needs the READ_PHONE_STATE permission; where it is refused (Android 10 and
		// later) uid stays null and is left out of the report.
		String imei = null;
		try {
			imei = telephonyManager.getDeviceId();
		} catch (SecurityException e) {
		}
		this.uid = imei;
	}
	void setOs() {
		this.os = "android";
	}
	void setOs_ver() {
		this.os_ver = Build.VERSION.RELEASE;
	}
	void setPhone_type() {
		phone_type = Build.MODEL; // 手机型号
	}
	void setScreenSize () {
		// A non-Activity context throws ClassCastException here. The result looks like
		// "1080*1920".
		WindowManager windowManager = ((Activity) context).getWindowManager();
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        screenSize = ""+screenWidth + "*" + screenHeight;
	}
	void setMemorySize () {
		memorySize = this.getTotalMemory();
	}
	private String getTotalMemory() {
		String str1 = "/proc/meminfo";
		String str2 = "";
		long initial_memory = 0;
		try {
			FileReader localFileReader = new FileReader(str1);
			BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
			
			str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

			// A first line such as "MemTotal: 2048 kB" splits into ["MemTotal:", "2048", "kB"];
			// index 1 is kilobytes, and multiplying by 1024L in long gives 2097152 bytes without
			// int overflow.
			String[] arrayOfString = str2.split("\\s+");
			initial_memory = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;
			localBufferedReader.close();
		} catch (IOException e) {
		}
		return Formatter.formatFileSize(((Activity) context).getBaseContext(), initial_memory);// Byte转换为KB或者MB，内存大小规格化
	}
}
