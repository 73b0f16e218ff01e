package cn.garmevio.blog.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.TextView;

import cn.garmevio.wblog.R;
import cn.garmevio.wblog.blog.BlogTopicListActivity;
import cn.garmevio.wblog.message.BlogInfoActivity;
import cn.garmevio.wblog.message.util.MessageConstant;
import cn.garmevio.wblog.user.UserInfoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Deprecated
public class BlogUrlFormatUtil {

	public static final void format(Context ctx, TextView v, String location, String locationName) {
		StringBuffer sb = new StringBuffer(v.getText().toString());
		if (sb.indexOf("#</a>") != -1) {
			// Drops a '#' right after '>' or right before "</a>", so the text of an existing
			// anchor is not paired up later by the #...# tag pattern.
			sb = new StringBuffer(sb.toString().replace("#</a>", "</a>").replace(">#", ">"));
		}
		if (sb.indexOf("&#") != -1)
			sb = new StringBuffer(sb.toString().replace("&#", "&sharp123654789"));
		// Groups: 1 is the numeric para, 2 the numeric type, 3 the href and 4 the link text; only
		// the first find() is used, so at most one anchor is rewritten.
		Pattern worksP = Pattern.compile("para=\"([0-9]+)\" type=\"([0-9]+)\".*href=\"(.*)\".*>(.*)<");
		Matcher worksM = worksP.matcher(sb.toString());
		if (worksM.find()) {
			String uriType = worksM.group(2);
			// 文字
			String workUrlText = worksM.group(4);
			// Unless the type is 63, the link text is replaced by fixed text; the href is searched
			// only after this change, so its offset matches the changed buffer.
			int workUrlTextIndex = sb.lastIndexOf(workUrlText);
			// 文字替换
			if (!uriType.equals("63"))
				sb.replace(workUrlTextIndex, workUrlText.length() + workUrlTextIndex, "点此查看");
			// 链接
			String workUrl = worksM.group(3);
			int workIndex = sb.indexOf(workUrl);
			// 链接类型替换
			if (uriType.equals("1")
					|| uriType.equals("3")
					|| uriType.equals("6")
					|| uriType.equals("7")
					|| uriType.equals("11"))
				sb.replace(workIndex, workUrl.length() + workIndex, new StringBuilder(workUrl.replace("http://", "work://")).append("?para=").append(worksM.group(1))
						.append("&type=").append(worksM.group(2)).toString());

		}
		// The lazy match needs at least one non-'#' character, so "##" never matches; in "#a# b
		// #c#" the matches are "#a#" and "#c#", and in "#a#b#" only "#a#".
		Pattern p = Pattern.compile("(#[^#]+?#)");
		Matcher m = p.matcher(sb.toString());
		ArrayList<Index> indexs = new ArrayList<Index>();
		while (m.find()) {
			String chars = m.group();
			Index index = new Index();
			index.start = m.start();
			index.end = m.end();
			// Keeps the text between the two '#' characters for use in the link URL.
			index.chars = chars.subSequence(1, chars.length() - 1);
			indexs.add(index);
		}
		int face = 0;
		// The mood tag whose face is shown; its text gives way to the face.
		String faceTag = null;
		// The mood tags are checked in this fixed order and the first one found wins, so at most
		// one face is chosen.
		if (sb.indexOf("#吃饭#") != -1) {
			face = R.drawable.blog_text_eat;
			faceTag = "#吃饭#";
		}
		else if (sb.indexOf("#购物#") != -1) {
			face = R.drawable.blog_text_shopping;
			faceTag = "#购物#";
		}
		else if (sb.indexOf("#签到#") != -1) {
			face = R.drawable.blog_text_check;
			faceTag = "#签到#";
		}
		else if (sb.indexOf("#睡觉#") != -1) {
			face = R.drawable.blog_text_sleep;
			faceTag = "#睡觉#";
		}
		else if (sb.indexOf("#开心#") != -1) {
			face = R.drawable.blog_text_happy;
			faceTag = "#开心#";
		}
		else if (sb.indexOf("#孤单#") != -1) {
			face = R.drawable.blog_text_sad;
			faceTag = "#孤单#";
		}
		if (face == 0) {
			for (int i = indexs.size() - 1; i >= 0; i--) {
				Index index = indexs.get(i);
				// The last tag becomes a gps link only when location and locationName are both
				// non-empty; location must hold "lat,lng", because loc[1] is read.
				if (i == indexs.size() - 1 && location != null && !location.equals("") && locationName != null && !locationName.equals("")) {
					String[] loc = location.split(",");
					// The closing tag goes in first, at the end offset, so the start offset is
					// still correct for the opening tag.
					sb.insert(index.end, "</a>");
					sb.insert(index.start, "<a href=\"gps://" + index.chars + "?lat=" + loc[0] + "&lng=" + loc[1] + "\">");
				}
				else {
					sb.insert(index.end, "</a>");
					sb.insert(index.start, "<a href=\"topic://" + index.chars + "\">");
				}
			}
		}
		else {
			// With a fixed mood tag present, only the second tag (index 1) is linked, and only when
			// location is "lat,lng"; the others stay plain.
			String[] loc = location == null ? new String[0] : location.split(",");
			for (int i = indexs.size() - 1; i >= 0; i--) {
				if (i == 1 && loc.length > 1) {
					Index index = indexs.get(i);
					sb.insert(index.end, "</a>");
					sb.insert(index.start, "<a href=\"gps://" + index.chars + "?lat=" + loc[0] + "&lng=" + loc[1] + "\">");
				}

			}
		}
		// 还原&#
		if (sb.indexOf("&sharp123654789") != -1)
			sb = new StringBuffer(sb.toString().replace("&sharp123654789", "&#"));
		v.setText(sb.toString());
		// The markup is set on v first; face stays 0 and faceTag null when no mood tag was found.
		TextViewLinkSpan.addLinkClickListener(ctx, v, face, faceTag, new BlogLinkClickCallback());
	}

	/**
	 * Offsets of one #tag# match in the buffer at scan time, with end exclusive, plus its inner
	 * text.
	 */
	private static class Index {

		int start;

		int end;

		CharSequence chars;
	}

	/**
	 * 设置超链点击的Action
	 */
	private static class BlogLinkClickCallback implements TextViewLinkSpan.Callback {

		/**
		 * Chooses the target by URL scheme; a scheme that matches no branch does nothing.
		 */
		@Override
		public void onClick(Context ctx, String url) {
			// 解析
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			// 用户
			if ("user".equals(scheme)) {
				// 用户ID
				String userId = uri.getAuthority();
				// 跳用户
				Intent intent = new Intent(ctx, UserInfoActivity.class);
				// The user ID is passed through static fields rather than intent extras, so they
				// must be set before startActivity.
				UserInfoActivity.ismyinfo = false;
				UserInfoActivity.UserID = userId;
				ctx.startActivity(intent);
			}
			// 话题
			else if ("topic".equals(scheme)) {
				String topicKeyword = uri.getAuthority();
				ctx.startActivity(new Intent(ctx, BlogTopicListActivity.class).putExtra("key", topicKeyword));
			}
			// 位置
			else if ("gps".equals(scheme)) {
				boolean isInstallGMap = false;
				// Scans the installed packages for the maps app, skipping entries whose
				// versionName is null.
				List<PackageInfo> packs = ctx.getPackageManager().getInstalledPackages(0);
				for (int i = 0; i < packs.size(); i++) {
					PackageInfo p = packs.get(i);
					if (p.versionName == null)
						continue;
					if ("com.google.android.apps.maps".equals(p.packageName)) {
						isInstallGMap = true;
						break;
					}
				}
				if (isInstallGMap) {
					String name = uri.getAuthority();
					StringBuilder builder = new StringBuilder("geo:").append(uri.getQueryParameter("lat")).append(",").append(uri.getQueryParameter("lng")).append("?q=");
					if (name == null) {
						name = "";
					}
					Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse(builder.append(name).toString()));
					map.addFlags(0);
					map.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
					ctx.startActivity(map);
				}
				else {
					// Without the maps app, a web map URL queried by "lat,lng" is opened through
					// ACTION_VIEW.
					Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=" + uri.getQueryParameter("lat") + "," + uri.getQueryParameter("lng")));
					it.addFlags(0);
					ctx.startActivity(it);
				}
			}
			// 作品
			else if ("work".equals(scheme)) {
				String uriPara = uri.getQueryParameter("para");
				String uriType = uri.getQueryParameter("type");
				// The work link's para goes out as the "pocoid" extra and its type as "id", with
				// sign "2".
				ctx.startActivity(new Intent(ctx, BlogInfoActivity.class).putExtra(MessageConstant.BLOG_INFO_SIGN, "2").putExtra("pocoid", uriPara).putExtra("id", uriType));
			}
			// 网页
			else if ("http".equals(scheme) || "https".equals(scheme)) {
				ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
			// 圖片
			else if ("res".equals(scheme)) {
				// An authority of "0" marks an invalid image reference and is ignored.
				String resId = uri.getAuthority();
				// 无效参数
				if (!"0".equals(resId)) {
					startResActivity(ctx, uri.getAuthority());
				}
			}
		}

	}

	private static void startResActivity(Context ctx, String resId) {
	}

}
