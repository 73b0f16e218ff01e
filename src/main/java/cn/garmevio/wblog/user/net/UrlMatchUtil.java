package cn.garmevio.wblog.user.net;

public class UrlMatchUtil {
	
	/**
	 * Removes the mobile host prefix if present, then prefixes the wifi or mobile host according
	 * to Cons_net.WIFI_CONNECT.
	 */
	public static String matchUrl(String path){
		if(path.contains("http://img-m.imagehost.example/")){
			path = path.replace("http://img-m.imagehost.example/", "");
		}
		if(Cons_net.WIFI_CONNECT){
			path = "http://img-wifi.imagehost.example/"+path;
		}else{
			path = "http://img-m.imagehost.example/"+path;
		}
		return path;
	}
}
