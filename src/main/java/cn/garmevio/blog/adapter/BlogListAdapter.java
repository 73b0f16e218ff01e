/*
 * Binds Blog items to list rows and turns each post's HTML content into clickable text. getView
 * reuses row views through a Holder stored as the row tag. It fills the avatar and picture from
 * two AsyncLoadImageService instances: a cached bitmap is shown at once, otherwise a callback sets
 * it later. Content is parsed once per item by TextViewLinkSpan.addLinkClickListener, which
 * rewrites anchors, wraps #tags# in topic or gps links and swaps each URLSpan for a
 * TextViewLinkSpan. Tapping a span passes its URL to the shared BlogLinkClickCallback, which opens
 * a screen chosen by the URL scheme; tapping a name opens the user profile through onClick.
 */
package cn.garmevio.blog.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.blog.bean.Blog;
import cn.garmevio.wblog.plaza.service.AsyncLoadImageService;
import cn.garmevio.blog.util.BlogTextParser;
import cn.garmevio.blog.util.BlogUtil;
import cn.garmevio.blog.util.QLog;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import cn.garmevio.wblog.Index_logined_View;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.blog.BlogTopicListActivity;
import cn.garmevio.wblog.message.BlogInfoActivity;
import cn.garmevio.wblog.message.util.MessageConstant;
import cn.garmevio.wblog.user.UserInfoActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 *  微博列表适配器
 *
 */
public class BlogListAdapter extends BaseAdapter implements View.OnClickListener {
	
	/** 上下文 */
	private Context ctx;
	/** 视图解释器 */
	private LayoutInflater layoutInflater;
	/** 数据列表 */
	private List<Blog> blogDatas;
	
	/** 异步加载图片服务 */
	public AsyncLoadImageService asyncLoadImageService;
	/** 异步加载用户头像服务 */
	public AsyncLoadImageService asyncLoadUserIconService;

	/** 页面列表引用 */
	private ListView listView = null;
	/** 判断是否是首页 */
	private boolean isHomePage = false;
	
	/**
	 * ctx must be an Activity, because the inflater is taken from it. listView is kept so that
	 * image callbacks can search the visible rows for the one that still shows a given URL.
	 */
	public BlogListAdapter(Context ctx,List<Blog>blogDatas,ListView listView,boolean isHomePage){
		this.ctx = ctx;
		this.blogDatas = blogDatas;
		this.layoutInflater = ((Activity)ctx).getLayoutInflater();
		this.listView = listView;
		this.isHomePage = isHomePage;
		
		// The two loaders differ only in their third constructor flag; one serves post pictures
		// and the other serves user avatars.
		this.asyncLoadImageService = new AsyncLoadImageService(ctx,false,true);
		this.asyncLoadUserIconService = new AsyncLoadImageService(ctx,false,false);
	}
	
	public int getCount() {
		return blogDatas.size();
	}

	public Object getItem(int position) {
		return blogDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View v, ViewGroup parent) {
		Holder holder = null;
		// A new row is inflated and its views are looked up once. The Holder saved as the row tag
		// lets recycled rows skip findViewById.
		if(v==null) {
			v = layoutInflater.inflate(R.layout.blog_list_item, null);
			holder = new Holder();
			holder.ivIcon = (ImageView) v.findViewById(R.id.blog_item_icon);
			holder.tvName = (TextView) v.findViewById(R.id.blog_item_name);
			holder.layoutName = v.findViewById(R.id.blog_item_name_layout);
			// This adapter is the click listener for every name area; onClick reads the user id
			// from the tag that is set on each bind.
			holder.layoutName.setOnClickListener(this);
			holder.ivImage = (ImageView) v.findViewById(R.id.blog_list_image);
			holder.ivImage.setAdjustViewBounds(true);
			holder.tvText = (TextView) v.findViewById(R.id.blog_list_content);
			holder.tvDate = (TextView) v.findViewById(R.id.blog_item_time);
			holder.btnReply = (Button) v.findViewById(R.id.blog_item_reply);
			holder.tvReply = (TextView) v.findViewById(R.id.blog_item_reply_text);
			holder.btnVote = (Button) v.findViewById(R.id.blog_item_vote);
			holder.tvVote = (TextView) v.findViewById(R.id.blog_item_vote_text);
			holder.gifOnButton = (Button) v.findViewById(R.id.blog_list_gif_on_button);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}
		final Blog item = blogDatas.get(position);
		//如果缓存中存在图片则填入以减少服务器请求
		holder.ivIcon.setTag(item.getUserIcon());
		// The avatar URL was just stored as the icon's tag. When a download finishes, the callback
		// updates only the visible rows whose icon tag still equals this URL, so a recycled row
		// that now shows another user keeps its own avatar.
		if(!"".equals(item.getUserIcon())) {
			Bitmap cacheUserIcon = asyncLoadUserIconService.loadBitmap(item.getUserIcon(), new AsyncLoadImageService.ImageCallback() {
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					if (imageBitmap == null || imageBitmap.isRecycled()) {
						return;
					}
					for (int i = 0; i < listView.getChildCount(); i++) {
						Object childTag = listView.getChildAt(i).getTag();
						if (childTag instanceof Holder && item.getUserIcon().equals(((Holder) childTag).ivIcon.getTag())) {
							((Holder) childTag).ivIcon.setImageBitmap(imageBitmap);
						}
					}
				}
			});
			// A usable cached bitmap is shown at once; otherwise the default icon stays until the
			// callback supplies the download.
			if((cacheUserIcon!=null)&&(!cacheUserIcon.isRecycled())) {
				holder.ivIcon.setImageBitmap(cacheUserIcon);
			} else {
				holder.ivIcon.setImageResource(R.drawable.blog_item_icon);
			}
		} else {
			holder.ivIcon.setImageResource(R.drawable.blog_item_icon);
		}	
		holder.tvName.setText(item.getUserName());
		// The user id travels on the name area's tag and is read back in onClick.
		holder.layoutName.setTag(item.getUserId());
		holder.tvDate.setText(item.getDate());
		if(!"".equals(item.getImageUrl())) {
			// Tagging the picture view with its URL lets the callback find it with
			// findViewWithTag. If the row has since been rebound to another URL, no view matches
			// and nothing is set.
			holder.ivImage.setTag(item.getImageUrl());
			holder.ivImage.setVisibility(View.VISIBLE);
			Bitmap cacheImage = asyncLoadImageService.loadBitmap(item.getImageUrl(), new AsyncLoadImageService.ImageCallback() {
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					ImageView imageViewByTag = (ImageView)listView.findViewWithTag(item.getImageUrl());
					if(imageViewByTag!=null&&imageBitmap!=null) {
						imageViewByTag.setImageBitmap(imageBitmap);
					}	
				}
			});
			if((cacheImage!=null)&&(!cacheImage.isRecycled())) {
			    holder.ivImage.setImageBitmap(cacheImage);
			} else {
				holder.ivImage.setImageResource(R.drawable.loading_other);
			}
			// The gif button is only set up for posts with a picture; without a picture it is
			// hidden together with the picture view.
			BlogUtil.setGif(ctx, holder.gifOnButton, item.getGifUrl());
		} else {
			holder.ivImage.setVisibility(View.GONE);
			holder.gifOnButton.setVisibility(View.GONE);
		}
		//解析内容
		if(item.getContentParsed() == null){
			// Parsing runs only the first time a Blog is bound. The spans are stored on the item,
			// so later binds and recycled rows reuse them.
			item.setContentParsed(TextViewLinkSpan.addLinkClickListener(ctx, holder.tvText, item.getContent(), item.getLocation(), item.getLocationName()));
		}
		holder.tvText.setText(item.getContentParsed());
		
		//处理回复 取得数量
		BlogUtil.setReply(ctx,holder.btnReply, holder.tvReply, item.getReplyNum(), item.getId(), position);
		
		//处理赞 取得数量
		BlogUtil.setVote(ctx,holder.btnVote, holder.tvVote, this, item);
		return v;
	}
	
	class Holder {
		ImageView ivIcon;
		TextView tvName;
		View layoutName;
		ImageView ivImage;
		TextView tvText;
		TextView tvDate;
		Button btnReply;
		TextView tvReply;
		Button btnVote;
		TextView tvVote;
		Button gifOnButton;
	}

	/**
	 * 处理点击事件
	 */
	public void onClick(View v){
		// Only the name area is handled; clicks from any other view id are ignored.
		switch(v.getId()){
			case R.id.blog_item_name_layout://点击用户名进入用户中心
				this.onClickName((String)v.getTag());
				break;
			default:
				break;
		}
	}
	
	/**
	 * 处理用户名点击事件
	 * @param userId 用户ID
	 */
	private void onClickName(String userId){
		//首页屏蔽点击事件
		if(!this.isHomePage||!Index_logined_View.isopen){
			// The profile screen takes its target from static fields, so both must be set before
			// startActivity. The profile opens unless this adapter is on the home page while
			// Index_logined_View.isopen is true.
			UserInfoActivity.ismyinfo=false;
			UserInfoActivity.UserID=userId;
			QLog.kv(this, "onClickName", "userId", userId);
			this.ctx.startActivity(new Intent(this.ctx, UserInfoActivity.class));
	    }
	}
	
	/**
	 * 处理微博内的链接点击事件
	 */
	public static class TextViewLinkSpan extends ClickableSpan {
		
		/** 作品链接，形如：work://?para=...&type=... */
		public final static String SCHEME_WORK = "work";
        /** 用户链接 */
		public final static String SCHEME_USER = "user";
		/** 位置链接，形如：gps://地址?lat=...&lng=... */
		public final static String SCHEME_GPS = "gps";
		/** 话题链接，形如：topic://话题 */
		public final static String SCHEME_TOPIC = "topic";
		
		/** 点击后的链接地址*/
		private String url;
		/** 上下文 */
		private Context ctx;
		
		/**
		 * Each span keeps the URL it was built from; a tap hands that URL to
		 * BlogLinkClickCallback.
		 */
		public TextViewLinkSpan(Context ctx,String url){
			this.ctx = ctx;
			this.url = url;
		}
			
		@Override
		public void updateDrawState(TextPaint ds) {
			// Every link is drawn in one fixed color, without an underline.
			ds.setColor(0xFF376C8B);
			ds.setUnderlineText(false);
		}
	
		@Override
		public void onClick(View widget) {
			BlogLinkClickCallback.getInstance().onClick(ctx,url);
		}
		
		/**
		 * 添加格式化TextView中的链接点击事件
		 * @param tv TextView控件
		 * @param content 待解析的微博内容
		 * @param location 经纬度信息：形如 1111,1243
		 * @param locationName 地址名称
		 */
		public final static SpannableStringBuilder addLinkClickListener(final Context ctx,TextView tv,String content,String location,String locationName){
			// face stays 0 unless a mood tag such as #吃饭# is found. If several are found, the last
			// one wins, and faceTag holds its text.
			int face = 0;
			String faceTag = null;
			StringBuffer sb = new StringBuffer(content);
			// A '#' just before "</a>" and a '#' just after any '>' are removed, so "<a>#x#</a>"
			// becomes "<a>x</a>" and the anchor text is not matched again as a #tag#.
			if(sb.indexOf("#</a>")!=-1){
				String sbTmp = sb.toString().replace("#</a>", "</a>");
				sbTmp = sbTmp.replace(">#", ">");
				sb = new StringBuffer(sbTmp);
			}
			Document doc = BlogTextParser.parse(BlogTextParser.parse(sb.toString()).html());
			
			for(Element a : doc.select("a")){
				String type = a.attr("type");
				if(!"63".equals(type))
					a.text("点此查看");
				
				if("1".equals(type) || "3".equals(type) || "6".equals(type) || "7".equals(type) || "11".equals(type)){//跳转作品详情
					a.attr("href", "work://?para="+a.attr("para")+"&type="+type);
				}
			}
			
			sb = new StringBuffer(doc.html());
			// The lazy pattern allows no '#' inside a tag. For example, "#a#b#c#" matches "#a#"
			// and "#c#", and "b" is left as plain text.
			String regex = "(#[^#]+?#)";
			Pattern p = Pattern.compile(regex); 
			Matcher m = p.matcher(sb.toString()); 
			ArrayList<Index> indexs = new ArrayList<Index>();
			Index index = null;
			while(m.find()) {
				CharSequence chars = m.group();
				index = new Index();
				index.start = m.start();
				index.end = m.end();
				try {
					// Only the text between the hashes is URL-encoded as UTF-8, so characters such
					// as Chinese or spaces can sit inside the generated href.
					index.chars = URLEncoder.encode(chars.subSequence(1, chars.length()-1).toString(),"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Mood tags set the icon and are not added to indexs, so they never become links;
				// a later mood tag overrides an earlier one.
				if("#吃饭#".equals(chars.toString())){
					face = R.drawable.blog_text_eat;
					faceTag = chars.toString();
					continue;
				}
				if("#购物#".equals(chars.toString())){
					face = R.drawable.blog_text_shopping;
					faceTag = chars.toString();
					continue;
				}
				if("#签到#".equals(chars.toString())){
					face = R.drawable.blog_text_check;
					faceTag = chars.toString();
					continue;
				}
				if("#睡觉#".equals(chars.toString())){
					face = R.drawable.blog_text_sleep;
					faceTag = chars.toString();
					continue;
				}
				if("#开心#".equals(chars.toString())){
					face = R.drawable.blog_text_happy;
					faceTag = chars.toString();
					continue;
				}
				if("#孤单#".equals(chars.toString())){
					face = R.drawable.blog_text_sad;
					faceTag = chars.toString();
					continue;
				}
				indexs.add(index);
			}			

			// Matches are wrapped from last to first, so text inserted at higher offsets never
			// shifts the offsets still to be used. Within a match, "</a>" goes in at end before
			// the opening tag goes in at start for the same reason.
			int size = indexs.size()-1;
			for(int i=size;i>=0;i--){
				index = indexs.get(i);
				if((i==(size))
						&&(location!=null)
						&&(!location.equals(""))
						&&(locationName!=null)
						&&(!locationName.equals("")))
				
				{	
					// location is split on the comma, for example "31.2,121.5" gives
					// "?lat=31.2&lng=121.5".
					String[] loc = location.split(",");
					sb.insert(index.end, "</a>").insert(index.start, "<a href=\"gps://"+index.chars+"?lat="+loc[0]+"&lng="+loc[1]+"\">");
				}
				else{
					sb.insert(index.end, "</a>").insert(index.start, "<a href=\"topic://"+index.chars+"\">");
				}
			}
			QLog.kv(ctx, "addLinkClickListener", "text", sb.toString());
			// Html.fromHtml turns each anchor into a URLSpan over its text.
			Spanned spd = Html.fromHtml(sb.toString());
			CharSequence text = spd;
			int end = text.length();
			// LinkMovementMethod makes the TextView pass taps on to the ClickableSpans.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			SpannableStringBuilder newStyleText = new SpannableStringBuilder(text); 
			// The copy starts with no spans at all, so only the link spans set below survive;
			// other formatting from the HTML is dropped.
			newStyleText.clearSpans();// should clear old spans
			
			if (text instanceof Spannable){
				Spannable sp = (Spannable) spd;
				// Each URLSpan is replaced by a TextViewLinkSpan over the same range, so taps go
				// to BlogLinkClickCallback instead of the default URL handling.
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				for (URLSpan url : urls){
					TextViewLinkSpan myURLSpan = new TextViewLinkSpan(ctx,url.getURL());
					newStyleText.setSpan(myURLSpan, sp.getSpanStart(url),sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			if(face!=0){
				Html.ImageGetter imageGetter = new Html.ImageGetter() {
					public Drawable getDrawable(String source) {
						// The image source is the drawable resource id written as decimal text in
						// faceRes, so parsing it gives the id back.
						int id = Integer.parseInt(source);
				        Drawable d = ctx.getResources().getDrawable(id);
				        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				        return d;
					}
				};
				Spanned span = null;
				String faceRes = "<img src='"+face+"'/>"; 
				// The mood tag, wherever it stands, is removed; two spaces and the icon are
				// inserted in front.
				int at = newStyleText.toString().lastIndexOf(faceTag);
				newStyleText.delete(at, at + faceTag.length()).insert(0, "  ");
				// The icon is inserted at offset 0 ahead of the two spaces, so the text reads
				// icon, two spaces, then the post.
				span = Html.fromHtml(faceRes, imageGetter, null);
				newStyleText.insert(0, span);
			}
			return newStyleText;
		}
		/**
		 * Holds one #tag# match: its start and end offsets in the serialized HTML and its encoded
		 * inner text.
		 */
		private static class Index{
			int start;
			int end;
			CharSequence chars;
		}

		/**
		 * A single lazily created instance with no state of its own; every span shares it.
		 */
		private static class BlogLinkClickCallback{
			private static BlogLinkClickCallback instance;
			
			public final static BlogLinkClickCallback getInstance(){
				if(instance==null){
					instance = new BlogLinkClickCallback();
				}
				return instance;
			}
			
			/**
			 * 点击TextView中的链接处理事件
			 */
			public void onClick(Context ctx,String url){
				// Each link is routed by its scheme, and URLs with any other scheme are ignored.
				Uri uri = Uri.parse(url);
				String scheme = uri.getScheme();
				if("topic".equals(scheme)){//进入话题列表
					String keyword = uri.getAuthority();
					if(!"".equals(keyword)){
						ctx.startActivity(new Intent(ctx, BlogTopicListActivity.class).putExtra("key", keyword));
					}
				}
				else if("user".equals(scheme)){//进入用户中心
					String userId = uri.getAuthority();
					if(!"".equals(userId)){
						UserInfoActivity.ismyinfo=false;
						UserInfoActivity.UserID=userId;
						ctx.startActivity(new Intent(ctx, UserInfoActivity.class));
					}
				}
				else if("gps".equals(scheme)){//进入Google Map
					// Installed packages are scanned for the maps app, and packages without a
					// versionName are skipped.
					boolean isInstallGMap = false;
					List<PackageInfo> packs = ctx.getPackageManager().getInstalledPackages(0); 
					PackageInfo p;
					for (int i=0; i<packs.size(); i++) { 
						p = packs.get(i); 
					    if (p.versionName == null) { 
					        continue; 
					    } 
					    if("com.google.android.apps.maps".equals(p.packageName)){
					    	isInstallGMap = true;
					    	break;
					    }
					}
					if(isInstallGMap){
						String name = uri.getAuthority();
						// When the app is present, it is opened directly with a geo: URI built
						// from the lat and lng parameters, and the place name is used as the
						// query.
						Intent map = new Intent("android.intent.action.VIEW", 
								Uri.parse("geo:"+uri.getQueryParameter("lat")+","+uri.getQueryParameter("lng")+"?q="+(name!=null?name:"")));
						map.addFlags(0); 
						map.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
						ctx.startActivity(map); 
					}else{
						// Without the app, a web map page for the same coordinates is opened in
						// any app that can view it.
						Intent it = new Intent("android.intent.action.VIEW", 
								Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q="+uri.getQueryParameter("lat")+","+uri.getQueryParameter("lng")));
						it.addFlags(0);
						ctx.startActivity(it);
					}
				}
				else if("work".equals(scheme)){//进入POCO作品
					// The para and type query parameters are passed on as the "pocoid" and "id"
					// extras.
					String uriPara = uri.getQueryParameter("para");
					String uriType = uri.getQueryParameter("type");
					ctx.startActivity(new Intent(ctx, BlogInfoActivity.class).putExtra(MessageConstant.BLOG_INFO_SIGN, "2").putExtra("pocoid", uriPara).putExtra("id", uriType));
				}
				else if("http".equals(scheme) || "https".equals(scheme)){//进入浏览器
					ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			}
		}
	}

}
