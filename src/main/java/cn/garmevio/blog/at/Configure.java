/*
 * Logs the currently chosen @ users. atlisttoString walks the three choose lists held by
 * CacheAtUsers, builds a " @nickname" string for each list and writes it under the AtList log tag;
 * nothing is returned or stored.
 */
package cn.garmevio.blog.at;

import android.util.Log;

import java.util.Iterator;

public class Configure
{
	public static String qqConsumerKey = "YOUR_QQ_CONSUMER_KEY";
    public static String qqConsumerSecret = "YOUR_QQ_CONSUMER_SECRET";

	private String pocoId = "";
	private String sinaId = "";
	private String qqId = "";

	public static void atlisttoString()
	{
		String atPOCOStr = "";
		String atSinaStr= "";
		String atQQStr = "";
		// The counter is shared by all three loops and never reset, so each log line shows a
		// running total, e.g. 2, 5, 6 for lists of 2, 3 and 1.
		int atNum = 0;
		for (Iterator<AtItemInfo> iterator = CacheAtUsers.getPocoChooseListInstance()
				.listIterator(); iterator.hasNext();)
		{
			AtItemInfo at = iterator.next();
			atPOCOStr += " @" + at.getStrOfUserNickName();
			atNum++;
		}
		Log.i("AtList", "Configure atPOCOStr---963---"+atNum+"--"+atPOCOStr);
		for (Iterator<AtItemInfo> iterator = CacheAtUsers.getSinaChooseListInstance()
				.listIterator(); iterator.hasNext();)
		{
			AtItemInfo at = iterator.next();
			atSinaStr += " @" + at.getStrOfUserNickName();
			atNum++;
		}
		Log.i("AtList", "Configure atSinaStr---963---"+atNum+"--"+atSinaStr);
		for (Iterator<AtItemInfo> iterator = CacheAtUsers.getQQChooseListInstance()
				.listIterator(); iterator.hasNext();)
		{
			AtItemInfo at = iterator.next();
			atQQStr += " @" + at.getStrOfUserNickName();
			atNum++;
		}
		Log.i("AtList", "Configure  atQQStr---963---"+atNum+"--"+atQQStr);
	}
}
