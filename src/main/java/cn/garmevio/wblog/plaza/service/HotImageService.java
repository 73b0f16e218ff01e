package cn.garmevio.wblog.plaza.service;

import android.content.Context;
import android.util.Xml;

import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.wblog.plaza.bean.HotImageData;
import cn.garmevio.wblog.plaza.util.Constant;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 广场热图/新图列表
 * One page of the plaza grid.
 * GET mypoco/mtmpfile/MobileAPI/TinyBlog/hot_image_list.php?s=&l=&cate=&hot=
 *   s     start offset (0, 15, 30, ...)
 *   l     page length (15)
 *   cate  category: -1 all, 0..11 the drawer's 人像, 风景, 生态, 纪实, 生活, LOMO, 观念, 手机SNAP,
 *         达物, 宠物, 美食, 其他 in that order
 *   hot   1 热图 (most liked first), 0 新图 (newest first)
 * Reply:
 * <root>
 *   <result>0000</result>            any other code is a failure (thrown, with message)
 *   <message>...</message>
 *   <total>N</total>                 images of this category in all; before the first image
 *   <image>
 *     <id>blog id</id>
 *     <user-id>owner</user-id>
 *     <image-id>...</image-id>
 *     <image-url>thumbnail URL</image-url>  small: the grid decodes it at full size
 *     <blog-type>54</blog-type>    54 (or left out) an ordinary blog (detail blog_info.php, comments
 *                                   reply_list.php); 3 a hot/activity image (detail
 *                                   vote_hot_image_info.php, comments get_hot_image_cmt.php and
 *                                   ReplyBlogService.replyProBlog, which the app uses only for 3)
 *     <act-id>...</act-id>           activity id of such an image, else empty
 *     <gif-url>...</gif-url>         empty when not a GIF
 *   </image> ...
 * </root>
 * Sets Constant.hotImage_total from total. A start at or past a non-zero total gives no image and
 * throws, so that HomeUnloginA wraps to the first page; a total of 0 gives an empty list.
 */
public class HotImageService {

	public List<HotImageData> getHotImageDatas(Context context, int start, int length, Integer childIndex, boolean hot) throws Exception
	{
		String path = "mypoco/mtmpfile/MobileAPI/TinyBlog/hot_image_list.php?";
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("s", String.valueOf(start));
		map.put("l", String.valueOf(length));
		map.put("cate", String.valueOf(childIndex == null ? -1 : childIndex));
		map.put("hot", hot ? "1" : "0");
		String url = UrlMatchUtil.matchUrl(path, map);
		InputStream inputStream = HttpManager.executeGet(url);
		List<HotImageData> hotImageDatas = parseXML(inputStream, "UTF-8");
		if (hotImageDatas.isEmpty() && Constant.hotImage_total > 0) {
			throw new Exception("hot_image_list: start " + start + " out of range, total " + Constant.hotImage_total);
		}
		return hotImageDatas;
	}

	/**
	 * Every image copies result and total, and fields left out become "" (blog-type "54"), because
	 * CacheDataUtil needs each key to read the cached page back.
	 */
	private List<HotImageData> parseXML(InputStream inputStream, String charset) throws Exception
	{
		return parseList(inputStream, charset, "hot_image_list", "image", new Rows<HotImageData>() {
			HotImageData row(String result, String total)
			{
				HotImageData hotImageData = new HotImageData();
				hotImageData.setResult(result);
				hotImageData.setTotal(total);
				return hotImageData;
			}

			void total(String total)
			{
				Constant.hotImage_total = Integer.parseInt(total.trim());
			}

			void field(HotImageData hotImageData, XmlPullParser pullParser) throws Exception
			{
				if ("id".equals(pullParser.getName())) {
					hotImageData.setId(pullParser.nextText());
				}
				if ("user-id".equals(pullParser.getName())) {
					hotImageData.setUserId(pullParser.nextText());
				}
				if ("image-id".equals(pullParser.getName())) {
					hotImageData.setImageId(pullParser.nextText());
				}
				if ("image-url".equals(pullParser.getName())) {
					hotImageData.setImageUrl(pullParser.nextText());
				}
				if ("blog-type".equals(pullParser.getName())) {
					hotImageData.setBlogType(pullParser.nextText());
				}
				if ("act-id".equals(pullParser.getName())) {
					hotImageData.setActId(pullParser.nextText());
				}
				if ("gif-url".equals(pullParser.getName())) {
					hotImageData.setGifUrl(pullParser.nextText());
				}
			}

			void end(HotImageData hotImageData)
			{
				fillEmpty(hotImageData);
			}
		});
	}

	/** How parseList makes the rows of one list reply. */
	static abstract class Rows<T>
	{
		/** A new row at its item element; result and total are those read before it. */
		abstract T row(String result, String total);

		/** Reads into data the child element the parser stands on (its start tag), if it is one of the row's. */
		abstract void field(T data, XmlPullParser pullParser) throws Exception;

		/** total, as soon as it is read. */
		void total(String total)
		{
		}

		/** data's item element has ended. */
		void end(T data)
		{
		}
	}

	/**
	 * Reads a list reply of the plaza's paths (hot_image_list, recommend_user, vote_list): result,
	 * message and total before the first item element, then one row per item element. Returns an
	 * empty list when there are none; a result other than 0000 or a missing total throws, named by api.
	 */
	static <T> List<T> parseList(InputStream inputStream, String charset, String api, String item, Rows<T> rows) throws Exception
	{
		List<T> datas = null;
		T data = null;
		String result = null;
		String message = null;
		String total = null;
		try {
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(inputStream, charset);
		int eventType = pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
				case XmlPullParser.START_DOCUMENT:
					datas = new ArrayList<T>();
					break;
				case XmlPullParser.START_TAG:
					if (data == null)
					{
						if ("result".equals(pullParser.getName())) {
							result = pullParser.nextText();
						}
						if ("message".equals(pullParser.getName())) {
							message = pullParser.nextText();
						}
						if ("total".equals(pullParser.getName())) {
							total = pullParser.nextText();
							rows.total(total);
						}
					}
					if (item.equals(pullParser.getName())) {
						data = rows.row(result, total);
					}
					// Child fields are read only inside an item element.
					if (data != null)
					{
						rows.field(data, pullParser);
					}
					break;
				case XmlPullParser.END_TAG:
					if (item.equals(pullParser.getName()))
					{
						rows.end(data);
						datas.add(data);
						data = null;
					}
					break;
			}
			eventType = pullParser.next();
		}
		} finally {
			inputStream.close();
		}
		if (result != null && !"0000".equals(result)) {
			throw new Exception(api + ": " + result + " " + message);
		}
		if (total == null) {
			throw new Exception(api + ": no total");
		}
		return datas;
	}

	private void fillEmpty(HotImageData data)
	{
		if (data.getResult() == null) data.setResult("");
		if (data.getId() == null) data.setId("");
		if (data.getUserId() == null) data.setUserId("");
		if (data.getImageId() == null) data.setImageId("");
		if (data.getImageUrl() == null) data.setImageUrl("");
		if (data.getActId() == null) data.setActId("");
		if (data.getGifUrl() == null) data.setGifUrl("");
		if (data.getBlogType() == null || "".equals(data.getBlogType())) data.setBlogType("54");
	}
}
