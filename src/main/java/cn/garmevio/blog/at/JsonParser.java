/*
 * Parses friend-list responses into AtItemInfo entries appended to the shared temp list in
 * CacheAtUsers. It also updates that source's has-next flag and page or index counter, and
 * notifies the LoadingMore listener. Three methods read JSON with org.json, and getAtPocoUser
 * reads XML with a pull parser. Items are added one at a time, so a failure partway keeps the
 * users already added while the exception is swallowed. getAtSinaUser, getAtQQUser and
 * getAtPocoUser call LoadingMore.mLoadListener directly, so it must be set first; otherwise the
 * resulting exception is caught after the items are added.
 */
package cn.garmevio.blog.at;

import android.util.Xml;

import java.io.ByteArrayInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class JsonParser {
	
	private static final String TAG = "@___WeiboTimeLine.JsonParser";
	
	/**
	 * 新浪微博信息解析
	 * @param strJson
	 */
	public void getAtSinaUser(String strJson)
	{
		// Null, empty or whitespace-only input adds nothing and leaves the flag and page counter
		// unchanged.
		if ( strJson != null )
		{
			if( strJson.trim().length() > 0 )
			{
				try 
				{
					int curAddNum = 0;
					JSONObject curResult = new JSONObject(strJson);
					
					// getString also turns a numeric 0 into "0", so either form marks the last
					// page; a missing next_cursor throws before any user is read.
					String nextCursor = curResult.getString("next_cursor");
					if(nextCursor.equals("0"))
					{
						CacheAtUsers.setSinaHasnext(false);
					}
					else
					{
						CacheAtUsers.setSinaHasnext(true);
					}
					
					// Every user needs all four fields; a missing one throws and ends the loop,
					// keeping the users added before it.
					JSONArray UserList = curResult.getJSONArray("users");
					for (int i = 0; i < UserList.length(); i++) 
					{
						JSONObject curUser = UserList.getJSONObject(i);
						if ( curUser != null ) {
							String nickName = curUser.getString("screen_name");
							String userHeadUrl = curUser.getString("profile_image_url");
							String atName = curUser.getString("name");
							String fileId = curUser.getString("id");

							CacheAtUsers.getTempAtItemListInstanse().add( new AtItemInfo(userHeadUrl, nickName, atName, fileId) );
							
							curAddNum++;
						}
					}
					
					//如果获取了新的元素，则页面索引加1
					if(curAddNum >0)
					{
						CacheAtUsers.sinaPageAddOne();
						// Reached only after a non-empty page, once the page counter has advanced.
						LoadingMore.mLoadListener.loadingmore();
					}

				}
				catch (Exception e) 
				{
				}
			}
		}
	}
	
	/**
	 * QQ微博信息解析
	 * @param strJson
	 */
	public void getAtQQUser(String strJson)
	{
		try 
		{
			if( strJson != null )
			{

				int curAddNum = 0;
				JSONObject curResult = new JSONObject(strJson);

				// A non-"0" errcode stores the code and message through setParserMsg and adds no
				// users, so curAddNum stays 0 and neither the page nor the listener is touched.
				String errCode = curResult.getString("errcode");
				if( errCode.equals("0") == false ) {
					String errMsg = curResult.getString("msg");
					ExceptionMsg.setParserMsg("errCode:" + errCode + "," + "errMsg:" + errMsg);
				}
				else
				{
					JSONObject resultData = curResult.getJSONObject("data");
                    
                    String haveNext = resultData.getString("hasnext");
                    if(haveNext.equals("0"))
                    {
                    	CacheAtUsers.setQQHasnext(true);
                    }
                    else
                    {
                    	CacheAtUsers.setQQHasnext(false);
                    }
					
					JSONArray UserList = resultData.getJSONArray("info");

					for (int i = 0; i < UserList.length(); i++)
					{
						JSONObject curUser = UserList.getJSONObject(i);
						if ( curUser != null ) {
							String atName = curUser.getString("name");
							String nickName = curUser.getString("nick");
							String userHeadUrl = curUser.getString("head");
							String strOfFileId = null;
							
							// For a head ending in /abc, the file id becomes abc and the stored
							// URL ends in /abc/100.
							if( userHeadUrl != null && userHeadUrl.trim().length() > 0 )
							{
								int iIndex = userHeadUrl.lastIndexOf("/") + 1;
								strOfFileId = userHeadUrl.substring(iIndex, userHeadUrl.length());
								userHeadUrl = userHeadUrl + "/100"; //改为缩略图,原图为userHeadUrl
							}
							else
							{
								//如果头像存在为空的情况下，那么用姓名代替头像url
								userHeadUrl = atName;
							}
							// The file id stays null when the head was empty.
							CacheAtUsers.getTempAtItemListInstanse().add( new AtItemInfo(userHeadUrl, nickName, atName, strOfFileId) );

							curAddNum++;
						}
					}
				}
				
				//如果获取了新的元素，则页面索引加1
				if(curAddNum >0)
				{
					CacheAtUsers.qqPageAddOne();
					LoadingMore.mLoadListener.loadingmore();
				}
			}
		}
		catch (Exception e) 
		{
		}
	}
	
	/**
	 * 人人网信息解析
	 * @param strJson
	 */
	public void getAtRenrenUser(String strJson)
	{
		try 
		{
			if( strJson != null )
			{
				// Cleared before parsing, so it is false even when parsing then fails; this method
				// touches neither a page counter nor the listener.
				CacheAtUsers.setRenrenHasnext(false);
				
				// The top level must be a JSON array; any failure is printed to the stack trace,
				// not stored.
				JSONArray jsonArray = new JSONArray(strJson);
				int size = jsonArray.length();
				for(int i = 0; i < size; i++)
				{
					JSONObject obj = jsonArray.getJSONObject(i);
					String userHeadUrl = obj.getString("tinyurl");
					// The same name field serves as both nickname and at-name.
					String name = obj.getString("name");
					String atName = obj.getString("name");
					String fileId = obj.getString("id");
					
					
					CacheAtUsers.getTempAtItemListInstanse().add( new AtItemInfo(userHeadUrl, name, atName, fileId) );
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void getAtPocoUser(String strXml)
	{
		try 
		{
			if ( strXml != null )
			{
				ByteArrayInputStream bytesIn = new ByteArrayInputStream( strXml.getBytes() );

				XmlPullParser xmlPullParser = Xml.newPullParser();
				xmlPullParser.setInput( bytesIn, "UTF-8" );
				int eventType = xmlPullParser.getEventType();
				String tag = "";
				// curItem holds the user being built; child tags seen before the first user tag
				// are ignored because it is still null.
				AtItemInfo curItem = null;
				int totalNum = 0;
				int curAddNum = 0;
				while (eventType != XmlPullParser.END_DOCUMENT) 
				{
					switch (eventType) 
					{
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							tag = xmlPullParser.getName();
							{
								// total is read once; if the running index already reaches it, the
								// has-next flag is cleared right away.
								if ( "total".equals(tag) )
								{
									String strTotal = xmlPullParser.nextText();
									totalNum = Integer.parseInt(strTotal);
									if( CacheAtUsers.getPocoInedex() >= totalNum )
									{
										CacheAtUsers.setPocoHasnext(false);
										break;
									}
								}
								if ( "user".equals(tag) ) 
								{
									curItem = new AtItemInfo();
								}
								if( curItem != null )
								{
									if ( "user-id".equals(tag) )
									{
										// user-id fills both the at-name and the file id.
										String  strId = xmlPullParser.nextText();
										curItem.setmStrAtName(strId);
										curItem.setStrOfFileId(strId);
									}
									else if ( "user-name".equals(tag) )
									{
										String strNick = xmlPullParser.nextText();
										// The fallback to the id works only if user-id came before
										// user-name inside the user element.
										if (TextUtil.isEmpty(strNick))
										{
											strNick = curItem.getmStrAtName();
										}
										curItem.setStrOfUserNickName(strNick);
									}
									else if ( "user-icon".equals(tag) )
									{
										curItem.setStrOfUserIcon(xmlPullParser.nextText());
									}
								}
							}
							break;
						case XmlPullParser.END_TAG: 
							// A user is added on its end tag, so only closed user elements count.
							if( "user".equals(xmlPullParser.getName()) )
							{
								if ( curItem != null )
								{
									CacheAtUsers.getTempAtItemListInstanse().add(curItem);
									
									curAddNum++;
								}
							}
							break;
						case XmlPullParser.TEXT: 
							break;
						default:
								break;
					}
					eventType = xmlPullParser.next();
				}
				
				// Example: index 20, 10 users added, total 30 gives 30 ≥ 30, so has-next is
				// cleared and the listener is called. With no total tag, totalNum stays 0 and
				// neither happens.
				CacheAtUsers.pocoIndexAdd(curAddNum);
				if( totalNum > 0 && CacheAtUsers.getPocoInedex() >= totalNum )
				{
					CacheAtUsers.setPocoHasnext(false);
					LoadingMore.mLoadListener.loadingmore();
				}
			}
		}
		catch (Exception ex) 
		{

		}
	}

}
