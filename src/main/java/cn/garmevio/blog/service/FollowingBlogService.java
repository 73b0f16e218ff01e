/*
 * Fetches pages of the followed users' posts and keeps the newest page on disk. fetch builds the
 * request and returns the raw bytes; getDataWithCache reads the cache file when it is fresh
 * enough, otherwise fetches the newest page, writes the bytes and parses them. getData fetches
 * older pages without touching the cache. The one-argument getDataWithCache adds a fallback: on
 * any failure it accepts a cached page of any age.
 */
package cn.garmevio.blog.service;

import android.content.Context;

import cn.garmevio.blog.bean.Blog;
import cn.garmevio.blog.bean.BlogParser;
import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.wblog.user.blogutil.DateUtil;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * 关注的人的微博（登录后首页列表），新的在前：本人和他关注的人发的。
 * GET mypoco/mtmpfile/MobileAPI/TinyBlog/following_blog_list.php?uid=&before=&l=
 *   uid     the logged-in POCO id
 *   before  "yyyy-MM-dd HH:mm:ss": only posts older than this (the date of the last post shown);
 *           "" = from the newest
 *   l       page size (10)
 * Reply XML, read by bean.BlogParser, one <state> per post:
 *   <root><state><id/><content/><date>yyyy-MM-dd HH:mm:ss</date><image-id/><image-url/><gif-url/>
 *   <reply-num/><user-id/><user-name/><user-icon/><gps>lat,lng</gps><location-name/><vote-cnt/>
 *   </state>...</root>
 * The newest page is kept as it came in cacheDir/following_<uid>.xml.
 */
public class FollowingBlogService {

	private static final String PATH = "mypoco/mtmpfile/MobileAPI/TinyBlog/following_blog_list.php?";
	private static final int PAGE_SIZE = 10;
	/** 首次进入时可直接使用的缓存时长（秒） */
	private static final int CACHE_SECONDS = 300;

	private String pocoId;

	public FollowingBlogService(String pocoId) {
		this.pocoId = pocoId;
	}

	/** 缓存不超过5分钟就用缓存，否则联网；联网失败时退回任何缓存 */
	public List<Blog> getDataWithCache(Context ctx) throws Exception {
		try {
			return getDataWithCache(ctx, CACHE_SECONDS);
		} catch (Exception e) {
			// Integer.MAX_VALUE lets any age pass; with no usable cache the original error is
			// thrown.
			List<Blog> cached = readCache(ctx, Integer.MAX_VALUE);
			if (cached != null) {
				return cached;
			}
			throw e;
		}
	}

	/** 缓存不超过 cacheSeconds 秒就用缓存（0 = 总是联网），联网取到的最新一页写入缓存 */
	public List<Blog> getDataWithCache(Context ctx, int cacheSeconds) throws Exception {
		// 0 or less skips the cache and always fetches.
		if (cacheSeconds > 0) {
			List<Blog> cached = readCache(ctx, cacheSeconds);
			if (cached != null) {
				return cached;
			}
		}
		byte[] data = fetch(0);
		// The raw reply is stored before parsing; if it does not parse, the exception propagates
		// and a later readCache deletes the file.
		FileOutputStream out = new FileOutputStream(getCacheFile(ctx));
		try {
			out.write(data);
		} finally {
			out.close();
		}
		return BlogParser.parseXml(ctx, new ByteArrayInputStream(data));
	}

	/** time（毫秒，最后一条的发布时间）之前的一页；time 为0时取最新一页 */
	public List<Blog> getData(Context ctx, long time) throws Exception {
		return BlogParser.parseXml(ctx, new ByteArrayInputStream(fetch(time)));
	}

	private byte[] fetch(long time) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", pocoId);
		// Only a positive time becomes a before date; 0 asks for the newest page.
		params.put("before", time > 0 ? DateUtil.getCurrentDate(time) : "");
		params.put("l", String.valueOf(PAGE_SIZE));
		return HttpManager.readAll(HttpManager.executeGet(UrlMatchUtil.matchUrl(PATH, params)));
	}

	private List<Blog> readCache(Context ctx, int maxSeconds) {
		File file = getCacheFile(ctx);
		// The 1000L keeps the product in long: Integer.MAX_VALUE seconds would overflow int, but
		// as long it is about 68 years, so any file passes.
		if (!file.exists() || System.currentTimeMillis() - file.lastModified() > maxSeconds * 1000L) {
			return null;
		}
		try {
			return BlogParser.parseXml(ctx, new ByteArrayInputStream(HttpManager.readAll(new FileInputStream(file))));
		} catch (Exception e) {
			// A cache that cannot be read or parsed is deleted so it is not tried again.
			file.delete();
			return null;
		}
	}

	private File getCacheFile(Context ctx) {
		// One file per user, so accounts do not see each other's cached page.
		return new File(ctx.getCacheDir(), "following_" + pocoId + ".xml");
	}
}
