/*
 * Stores five on/off share-target flags in the private preferences file "share_setting". Each
 * getter returns true while its key has never been written. Each setter commits its single key
 * synchronously and ignores the boolean result of commit.
 */
package cn.garmevio.blog.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareUtil {
	
	private SharedPreferences sp;
	
	public ShareUtil(Context ctx){
		sp = ctx.getSharedPreferences("share_setting", Context.MODE_PRIVATE);
	}
	
	public boolean getPoco(){
		return sp.getBoolean("poco", true);
	}
	
	public void setPoco(boolean bol){
		sp.edit().putBoolean("poco", bol).commit();
	}
	
	public boolean getSina(){
		return sp.getBoolean("sina", true);
	}
	
	public void setSina(boolean bol){
		sp.edit().putBoolean("sina", bol).commit();
	}
	
	public boolean getQQ(){
		return sp.getBoolean("qq", true);
	}
	
	public void setQQ(boolean bol){
		sp.edit().putBoolean("qq", bol).commit();
	}
	
	public boolean getQzone(){
		return sp.getBoolean("qzone", true);
	}
	
	public void setQzone(boolean bol){
		sp.edit().putBoolean("qzone", bol).commit();
	}
	
	public boolean getRenren(){
		return sp.getBoolean("renren", true);
	}
	
	public void setRenren(boolean bol){
		sp.edit().putBoolean("renren", bol).commit();
	}

}
