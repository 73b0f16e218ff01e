/*
 * Server-status codes, plus a global wifi flag that UrlMatchUtil reads to choose its host.
 */
package cn.garmevio.wblog.user.net;

public class Cons_net {

	/**
	 * 服务器连接状态
	 */
	public static final int SHOW_SUCCESS = 555;
	public static final int SHOW_ERROR = 444;
	
	/**
	 * wifi状态
	 */
	public static boolean WIFI_CONNECT = false;
}
