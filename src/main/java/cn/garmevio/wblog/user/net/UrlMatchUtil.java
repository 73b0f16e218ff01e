package cn.garmevio.wblog.user.net;

import java.net.URLEncoder;
import java.util.Map;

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
	
	/**
	 * The same host choice, then the parameters appended as k=v&k=v (values URL-encoded in UTF-8).
	 * A null map leaves the path as it is.
	 */
	public static String matchUrl(String path, Map<String, String> params){
		StringBuilder sb = new StringBuilder(matchUrl(path));
		if(params != null){
			try {
				for(Map.Entry<String, String> e : params.entrySet()){
					if(sb.charAt(sb.length() - 1) != '?' && sb.charAt(sb.length() - 1) != '&'){
						sb.append(sb.indexOf("?") < 0 ? '?' : '&');
					}
					String value = e.getValue() == null ? "" : e.getValue();
					sb.append(e.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
				}
			} catch (java.io.UnsupportedEncodingException ex) {
				throw new RuntimeException(ex);
			}
		}
		return sb.toString();
	}
}
