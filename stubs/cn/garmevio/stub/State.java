package cn.garmevio.stub;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server's state, kept in memory: users, follows, posts with their photos, votes and
 * comments, private messages, topics, and what arrived at the outside stand-ins. Every reply is
 * computed from it; requests run one at a time (StubServer holds the lock of this class).
 */
public class State {

	public static class User {
		public String id, name, nick, email, passMd5, sex = "男", location = "", sign = "", icon;
		/** The display name of location (a location id of the profile editor). */
		public String city = "";
		public long regTime;
	}

	public static class Follow {
		public String from, to;
		public long time;
	}

	public static class Post {
		public String id, userId, content = "", imageUrl = "", gifUrl = "", lat = "", lng = "", locationName = "", from = "";
		/** Category 0..11 of the plaza (-1: none); blogType "54" is an ordinary post. */
		public int category = -1;
		public String blogType = "54";
		/** Views of the post's page as a work (Blog/blog_info.php). */
		public int hits;
		public long time;
		/** Ids of the users that the text names with @nick (sent by send_blog.php). */
		public final List<String> mentions = new ArrayList<String>();
		public final List<Vote> votes = new ArrayList<Vote>();
		public final List<Comment> comments = new ArrayList<Comment>();
	}

	public static class Vote {
		public String userId;
		public long time;
	}

	public static class Comment {
		public String id, userId, content, replyToUserId;
		public long time;
	}

	public static class Mail {
		public String id, from, to, title, content;
		public long time;
	}

	public static class Topic {
		public String id, title, tag, desc, imageUrl, keyword;
		public long time;
	}

	/** A place that the maps stand-in finds near a point; type "food", "store" or "" (any other). */
	public static class Place {
		public String name, address, type;
		public double lat, lng;
	}

	/**
	 * An account on a share platform ("sina", "qq" (Tencent Weibo), "qzone", "renren"): its login,
	 * the uids it follows or befriends, and the tokens it has granted to the app (token -> secret).
	 */
	public static class PlatformAccount {
		public String platform, uid, name, nick, password, icon;
		public final List<String> friends = new ArrayList<String>();
		public final Map<String, String> tokens = new LinkedHashMap<String, String>();
	}

	/** An app of the maker, listed by the drawer's 应用推荐 (Apply/app_list.php). */
	public static class AppItem {
		public String os, name, info, icon, url;
	}

	public static final Map<String, User> users = new LinkedHashMap<String, User>();
	public static final List<Follow> follows = new ArrayList<Follow>();
	/** Newest last. */
	public static final List<Post> posts = new ArrayList<Post>();
	public static final List<Mail> mails = new ArrayList<Mail>();
	public static final List<Topic> topics = new ArrayList<Topic>();
	/** "<user id>/<tab>" (reply, vote, inbox, atme, fans): when the user last read that message tab. */
	public static final Map<String, Long> readMarks = new java.util.HashMap<String, Long>();
	/** What reached an outside stand-in: "stats", "share:<platform>", "invite", ... with what it carried. */
	public static final List<String[]> received = new ArrayList<String[]>();
	public static final List<Place> places = new ArrayList<Place>();
	public static final List<PlatformAccount> platformAccounts = new ArrayList<PlatformAccount>();
	/** "platform:uid" of a platform account -> the POCO user id that logs in with it. */
	public static final Map<String, String> openLogins = new LinkedHashMap<String, String>();
	public static final List<AppItem> apps = new ArrayList<AppItem>();
	private static int nextId = 20000;

	public static long now() {
		return Instant.now().toEpochMilli();
	}

	public static String date(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	public static synchronized String newId() {
		return String.valueOf(nextId++);
	}

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static User user(String id) {
		return id == null ? null : users.get(id);
	}

	/** The users that @word names: those whose nickname or login is word. */
	static List<User> named(String word) {
		List<User> out = new ArrayList<User>();
		for (User u : users.values()) {
			if (word.equals(u.nick) || word.equals(u.name)) {
				out.add(u);
			}
		}
		return out;
	}

	/**
	 * A post's text as the server sends it: each @nickname (or @login) of a user becomes an anchor
	 * to that user that keeps its text (type 63), each link an http anchor to it; anchors already
	 * in the text stay as they are.
	 */
	static String linked(String text) {
		StringBuilder out = new StringBuilder();
		Matcher m = Pattern.compile("<a\\b.*?</a>|@([^\\s@#<]+)|https?://[\\w./?=&%:~+-]+").matcher(text);
		int last = 0;
		while (m.find()) {
			String link = m.group();
			if (m.group(1) != null) {
				List<User> named = named(m.group(1));
				if (named.isEmpty()) {
					continue;
				}
				link = "<a type=\"63\" href=\"user://" + named.get(0).id + "\">" + link + "</a>";
			} else if (!link.startsWith("<")) {
				link = "<a href=\"" + link + "\">" + link + "</a>";
			}
			out.append(text, last, m.start()).append(link);
			last = m.end();
		}
		return out.append(text.substring(last)).toString();
	}

	public static Post post(String id) {
		for (Post p : posts) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** The post whose photo has this image id (the photo's id is the post's id). */
	public static Post postByImage(String imageId) {
		return post(imageId);
	}

	public static boolean follows(String from, String to) {
		for (Follow f : follows) {
			if (f.from.equals(from) && f.to.equals(to)) {
				return true;
			}
		}
		return false;
	}

	public static void setFollow(String from, String to, boolean on) {
		if (on && !follows(from, to) && !from.equals(to)) {
			Follow f = new Follow();
			f.from = from;
			f.to = to;
			f.time = now();
			follows.add(f);
		} else if (!on) {
			follows.removeIf(f -> f.from.equals(from) && f.to.equals(to));
		}
	}

	public static User addUser(String id, String name, String nick, String email, String password, String colour) {
		User u = new User();
		u.id = id == null ? newId() : id;
		u.name = name;
		u.nick = nick;
		u.email = email;
		u.passMd5 = md5(password);
		u.regTime = now();
		u.icon = Images.solid("u" + u.id, colour, 80, 80);
		users.put(u.id, u);
		return u;
	}

	public static Post addPost(String userId, String content, String imageUrl, int category, long time) {
		Post p = new Post();
		p.id = newId();
		p.userId = userId;
		p.content = content;
		p.imageUrl = imageUrl == null ? "" : imageUrl;
		p.category = category;
		p.time = time;
		posts.add(p);
		return p;
	}

	public static AppItem addApp(String os, String name, String info, String colour, String url) {
		AppItem a = new AppItem();
		a.os = os;
		a.name = name;
		a.info = info;
		a.icon = Images.solid("app" + apps.size(), colour, 64, 64);
		a.url = url;
		apps.add(a);
		return a;
	}

	/** A few users, follows, photos in several categories with votes and comments, and topics. */
	static synchronized void seed() {
		if (!users.isEmpty()) {
			return;
		}
		String[] colours = { "#D9534F", "#5CB85C", "#428BCA", "#F0AD4E", "#9B59B6", "#1ABC9C" };
		User a = addUser("10001", "lin", "小林", "lin@example.com", "123456", colours[0]);
		User b = addUser("10002", "mei", "阿梅", "mei@example.com", "123456", colours[1]);
		User c = addUser("10003", "wei", "大伟", "wei@example.com", "123456", colours[2]);
		setFollow(a.id, b.id, true);
		setFollow(b.id, a.id, true);
		setFollow(c.id, a.id, true);
		String[] texts = { "清晨的街角", "海边日落", "山里的雾", "老城门", "咖啡时间", "窗台上的猫", "雨后的花", "夜市", "#旅行# 路上", "周末早餐" };
		User[] owners = { a, b, c };
		long t = now() - 3600L * 1000 * 30;
		for (int i = 0; i < 18; i++) {
			String img = Images.solid("p" + i, colours[i % colours.length], 320, 320);
			Post p = addPost(owners[i % 3].id, texts[i % texts.length], img, i % 12, t + i * 3600L * 1000);
			if (i == 16) {
				p.gifUrl = GifImages.make("g" + i, 120, 90, 20, "#D9534F", "#F0AD4E", "#5CB85C", "#428BCA");
			}
			for (int v = 0; v < (i * 7) % 4; v++) {
				Vote vote = new Vote();
				vote.userId = owners[(i + v + 1) % 3].id;
				vote.time = p.time + 60000;
				p.votes.add(vote);
			}
			if (i % 4 == 0) {
				Comment cm = new Comment();
				cm.id = newId();
				cm.userId = owners[(i + 1) % 3].id;
				cm.content = "拍得真好";
				cm.time = p.time + 120000;
				p.comments.add(cm);
			}
		}
		String[][] tp = { { "旅行", "路上的风景" }, { "美食", "今天吃什么" }, { "宠物", "家里的小可爱" }, { "街拍", "城市里的人" } };
		for (int i = 0; i < tp.length; i++) {
			Topic topic = new Topic();
			topic.id = String.valueOf(300 + i);
			topic.tag = tp[i][0];
			topic.keyword = tp[i][0];
			topic.title = tp[i][0];
			topic.desc = tp[i][1];
			topic.imageUrl = Images.solid("t" + i, colours[(i + 3) % colours.length], 200, 200);
			topic.time = t + i * 1000;
			topics.add(topic);
		}
	}
}
