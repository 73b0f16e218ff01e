package cn.garmevio.stub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's account and people paths, answered from {@link State}:
 * mypoco/mtmpfile/MobileAPI/User/ (login_md5, register, user_info, upload_icon, update_info, search,
 * invite), TinyBlog/ set_follow, follower and blog_list (a user's posts, on img-m.garmevio.cn), and
 * the works of a user under Blog/ (blog_list, also as myblog/... on img-m.blogapi.example for the
 * food blog, and the HTML page blog_info.php of one work).
 * <p>
 * A user's works are their posts: type 6 (DIY) a GIF post, 7 (food) a post of the plaza's category
 * 10 (美食), 3 (photo) any other post with a photo, 1 (blog) a text post; tab tid 0 lists them all.
 * A user's location is the location id of the profile editor (6-digit province code or city id of
 * the app's assets/mycity), its display name kept in {@link State.User#city}.
 */
public class UserApi {
	static final String USER = "/mypoco/mtmpfile/MobileAPI/User/";
	static final String TINY = "/mypoco/mtmpfile/MobileAPI/TinyBlog/";
	static final String BLOG = "/mypoco/mtmpfile/MobileAPI/Blog/";

	/** The provinces of the profile editor (ChangeUserMessageActivity), code to name. */
	private static final String[] PROVINCES = { "101029", "广东", "101001", "北京", "101002", "天津", "101009", "辽宁",
			"101008", "吉林", "101014", "山西", "101003", "上海", "101019", "湖北", "101031", "海南", "101022", "四川",
			"101015", "陕西", "101033", "香港", "101005", "河北", "101006", "河南", "101007", "黑龙江", "101010", "山东",
			"101011", "内蒙古", "101012", "江苏", "101013", "安徽", "101016", "甘肃", "101017", "浙江", "101018", "江西",
			"101020", "湖南", "101021", "贵州", "101023", "云南", "101024", "新疆", "101025", "宁夏", "101026", "青海",
			"101027", "西藏", "101028", "广西", "101030", "福建", "101032", "台湾", "101034", "澳门", "101035", "其他",
			"102001", "海外", "102002", "海外其他" };
	private static Map<String, String> places;

	static void register() {
		// set_follow.php?uid=<me>&fid=<other>&add=<1 follows, anything else unfollows>
		StubServer.route(TINY + "set_follow.php", req -> {
			String me = req.get("uid"), other = req.get("fid");
			if (State.user(me) == null || State.user(other) == null) {
				return Reply.result("1001", "no such user");
			}
			State.setFollow(me, other, "1".equals(req.get("add")));
			return Reply.result("0000", "ok");
		});

		// login_md5.php?uid=<number> or ?name=<login name or e-mail>, &pass=<MD5 of the password>
		StubServer.route(USER + "login_md5.php", req -> {
			State.User u = req.params.containsKey("uid") ? State.user(req.get("uid")) : byLogin(req.get("name"));
			if (u == null) {
				return Reply.result("1001", "用户不存在");
			}
			if (!u.passMd5.equalsIgnoreCase(req.get("pass").trim())) {
				return Reply.result("1002", "密码不正确");
			}
			return Reply.xml(new Xml("root").leaf("result", "0000").leaf("message", "ok").leaf("poco-id", u.id));
		});

		// register.php?email=&nickname=&pass=<plain>&sign= ; the nickname is also the login name
		StubServer.route(USER + "register.php", req -> {
			String email = req.get("email").trim(), nick = req.get("nickname").trim(), pass = req.get("pass");
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,6}") || nick.isEmpty() || pass.isEmpty()) {
				return Reply.result("1003", "资料不完整");
			}
			if (byLogin(email) != null) {
				return Reply.result("1004", "邮箱已被注册");
			}
			if (byLogin(nick) != null) {
				return Reply.result("1005", "昵称已被使用");
			}
			State.User u = State.addUser(null, nick, nick, email, pass, "#607D8B");
			return Reply.xml(new Xml("root").leaf("result", "0000").leaf("message", "ok").leaf("poco-id", u.id));
		});

		// user_info.php?uid=<shown>&vid=<visitor, optional>
		StubServer.route(USER + "user_info.php", req -> {
			State.User u = State.user(req.get("uid"));
			if (u == null) {
				return Reply.result("1001", "用户不存在");
			}
			List<State.Post> posts = postsOf(u.id);
			int food = 0;
			for (State.Post p : posts) {
				food += workType(p) == 7 ? 1 : 0;
			}
			return Reply.xml(new Xml("root").leaf("result", "0000").leaf("user-id", u.id)
					.leaf("login-name", u.name).leaf("user-name", u.nick).leaf("user-icon", u.icon)
					.leaf("sex", u.sex).leaf("city", u.city).leaf("location-id", u.location).leaf("user-sign", u.sign)
					.leaf("following", following(u.id).size()).leaf("followed", fans(u.id).size())
					.leaf("total-blog", food).leaf("total-state", posts.size())
					.leaf("is-followed", State.follows(req.get("vid"), u.id) ? 1 : 0));
		});

		// upload_icon.php?uid= , multipart with the JPEG in part "icon"
		StubServer.route(USER + "upload_icon.php", req -> {
			State.User u = State.user(req.get("uid"));
			byte[] icon = req.files.get("icon");
			if (u == null || icon == null || icon.length == 0) {
				return Reply.result("1001", "上传失败");
			}
			u.icon = Images.put("icon" + u.id + "_" + State.newId() + ".jpg", icon);
			return Reply.xml(new Xml("root").leaf("result", "0000").leaf("user-icon", u.icon));
		});

		// update_info.php?uid=&sex=&name=&lid=&sign= ; an empty name keeps the old one
		StubServer.route(USER + "update_info.php", req -> {
			State.User u = State.user(req.get("uid"));
			String lid = req.get("lid").trim();
			if (u == null || (!lid.isEmpty() && place(lid) == null)) {
				return Reply.result("1001", "修改失败");
			}
			if (!req.get("name").trim().isEmpty()) {
				u.nick = req.get("name").trim();
			}
			if ("男".equals(req.get("sex")) || "女".equals(req.get("sex"))) {
				u.sex = req.get("sex");
			}
			u.location = lid;
			u.city = lid.isEmpty() ? "" : place(lid);
			u.sign = req.get("sign");
			return Reply.result("0000", "ok");
		});

		// search.php?key=&vid=&s=&l= : users whose number, login name, nickname or e-mail holds the key
		StubServer.route(USER + "search.php", req -> {
			String key = req.get("key").trim().toLowerCase();
			List<State.User> found = new ArrayList<State.User>();
			for (State.User u : State.users.values()) {
				if (!key.isEmpty() && (u.id.contains(key) || u.name.toLowerCase().contains(key)
						|| u.nick.toLowerCase().contains(key) || u.email.toLowerCase().contains(key))) {
					found.add(u);
				}
			}
			String vid = req.get("vid");
			Xml x = new Xml("root").leaf("result", "0000").leaf("total", found.size());
			for (State.User u : page(found, req)) {
				int credit = 0;
				for (State.Post p : postsOf(u.id)) {
					credit += p.votes.size();
				}
				MessageApi.user(x.open("user"), u.id).leaf("user-location", u.city).leaf("user-sign", u.sign)
						.leaf("is-followed", State.follows(vid, u.id) ? 1 : 0).leaf("total-state", postsOf(u.id).size())
						.leaf("following", following(u.id).size()).leaf("followed", fans(u.id).size())
						.leaf("credit", credit).leaf("add_time", State.date(u.regTime)).close();
			}
			return Reply.xml(x);
		});

		// invite.php?uid=<inviter>&phone=<one or more numbers, comma-separated>
		StubServer.route(USER + "invite.php", req -> {
			String phones = req.get("phone").trim();
			if (State.user(req.get("uid")) == null || !phones.matches("\\+?\\d{5,15}(,\\+?\\d{5,15})*")) {
				return Reply.result("1001", "邀请失败");
			}
			State.received.add(new String[] { "invite", req.get("uid"), phones });
			return Reply.result("0000", "ok");
		});

		// follower.php?uid=&vid=&s=&l=&followed=<1 the fans of uid, else whom uid follows>, newest first
		StubServer.route(TINY + "follower.php", req -> {
			String uid = req.get("uid"), vid = req.get("vid");
			List<State.User> list = "1".equals(req.get("followed")) ? fans(uid) : following(uid);
			Xml x = new Xml("root").leaf("result", "0000").leaf("total", list.size());
			for (State.User u : page(list, req)) {
				MessageApi.user(x.open("user"), u.id).leaf("user-sign", u.sign).leaf("city", u.city).leaf("is-followed", State.follows(vid, u.id) ? 1 : 0)
						.close();
			}
			return Reply.xml(x);
		});

		// blog_list.php?uid=&s=&l=&link=1 : the user's posts, newest first
		StubServer.route(TINY + "blog_list.php", req -> {
			Xml x = new Xml("root").leaf("result", "0000");
			for (State.Post p : page(postsOf(req.get("uid")), req)) {
				stateRow(x, p);
			}
			return Reply.xml(x);
		});

		// Blog/blog_list.php?uid=&s=&l=&tid=<0 all, 1 blog, 3 photo, 6 diy, 7 food> : the user's works
		StubServer.Handler works = req -> {
			int tid = req.getInt("tid", 0);
			List<State.Post> list = new ArrayList<State.Post>();
			for (State.Post p : postsOf(req.get("uid"))) {
				if (tid == 0 || workType(p) == tid) {
					list.add(p);
				}
			}
			Xml x = new Xml("root").leaf("result", "0000").leaf("total", list.size());
			for (State.Post p : page(list, req)) {
				x.open("blog").leaf("blog-id", p.id).leaf("title", title(p)).leaf("date", State.date(p.time))
						.leaf("comment", p.comments.size()).leaf("hit", p.hits).leaf("type", workType(p))
						.leaf("image-url", p.imageUrl).close();
			}
			return Reply.xml(x);
		};
		StubServer.route(BLOG + "blog_list.php", works);
		StubServer.route("/myblog/mtmpfile/MobileAPI/Blog/blog_list.php", works);

		// Blog/blog_info.php?bid=<work>&aid=<its author> : the work as an HTML page; each view counts a hit
		StubServer.route(BLOG + "blog_info.php", req -> {
			State.Post p = State.post(req.get("bid"));
			if (p == null || !p.userId.equals(req.get("aid"))) {
				return Reply.status(404, "no such work");
			}
			p.hits++;
			State.User u = State.user(p.userId);
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
					.append(Xml.escape(title(p))).append("</title></head><body><h3>").append(Xml.escape(title(p)))
					.append("</h3><p>").append(Xml.escape(u.nick)).append(" ").append(State.date(p.time)).append("</p>");
			if (!p.imageUrl.isEmpty()) {
				html.append("<img src=\"").append(p.imageUrl).append("\" width=\"100%\"/>");
			}
			html.append("<p>").append(Xml.escape(p.content)).append("</p><p>评论 ").append(p.comments.size())
					.append(" · 浏览 ").append(p.hits).append("</p></body></html>");
			return new Reply(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
		});
	}

	/** The user whose login name or e-mail this is (either case). */
	static State.User byLogin(String login) {
		for (State.User u : State.users.values()) {
			if (u.name.equalsIgnoreCase(login.trim()) || u.email.equalsIgnoreCase(login.trim())) {
				return u;
			}
		}
		return null;
	}

	/** The user's posts, newest first. */
	static List<State.Post> postsOf(String uid) {
		List<State.Post> list = new ArrayList<State.Post>();
		for (State.Post p : State.posts) {
			if (p.userId.equals(uid)) {
				list.add(p);
			}
		}
		list.sort((a, b) -> Long.compare(b.time, a.time));
		return list;
	}

	/** Whom uid follows, newest follow first. */
	static List<State.User> following(String uid) {
		List<State.User> list = new ArrayList<State.User>();
		for (State.Follow f : State.follows) {
			if (f.from.equals(uid) && State.user(f.to) != null) {
				list.add(0, State.user(f.to));
			}
		}
		return list;
	}

	/** Who follows uid, newest follow first. */
	static List<State.User> fans(String uid) {
		List<State.User> list = new ArrayList<State.User>();
		for (State.Follow f : State.follows) {
			if (f.to.equals(uid) && State.user(f.from) != null) {
				list.add(0, State.user(f.from));
			}
		}
		return list;
	}

	/** A post as a row of a user's blog_list and of the logged-in home's following_blog_list. */
	static Xml stateRow(Xml x, State.Post p) {
		State.User u = State.user(p.userId);
		return x.open("state").leaf("id", p.id).leaf("content", State.linked(p.content)).leaf("date", State.date(p.time))
				.leaf("image-id", p.imageUrl.isEmpty() ? "" : p.id).leaf("image-url", p.imageUrl)
				.leaf("gif-url", p.gifUrl).leaf("reply-num", p.comments.size()).leaf("user-id", p.userId)
				.leaf("user-name", u == null ? "" : u.nick).leaf("user-icon", u == null ? "" : u.icon)
				.leaf("gps", p.lat.isEmpty() ? "" : p.lat + "," + p.lng).leaf("location-name", p.locationName)
				.leaf("vote-cnt", p.votes.size()).close();
	}

	/** Items s .. s+l-1 of the list (s and l from the request). */
	static <T> List<T> page(List<T> list, Request req) {
		int s = Math.max(0, req.getInt("s", 0)), l = Math.max(0, req.getInt("l", 10));
		return new ArrayList<T>(list.subList(Math.min(s, list.size()), Math.min(s + l, list.size())));
	}

	static int workType(State.Post p) {
		if (!p.gifUrl.isEmpty()) {
			return 6;
		}
		if (p.category == 10) {
			return 7;
		}
		return p.imageUrl.isEmpty() ? 1 : 3;
	}

	static String title(State.Post p) {
		String t = p.content.trim();
		return t.isEmpty() ? "无标题" : t.length() > 20 ? t.substring(0, 20) + "…" : t;
	}

	/** Name of a location id: a province code, or a city id of the app's assets/mycity. */
	static String place(String lid) {
		if (places == null) {
			places = new HashMap<String, String>();
			for (int i = 0; i < PROVINCES.length; i += 2) {
				places.put(PROVINCES[i], PROVINCES[i + 1]);
			}
			try {
				for (String line : Files.readAllLines(new File("src/main/assets/mycity").toPath(), StandardCharsets.UTF_8)) {
					String[] f = line.trim().split(",", 3);
					if (f.length == 3 && !line.startsWith("#")) {
						places.put(f[0].trim(), f[2].trim());
					}
				}
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		}
		return places.get(lid);
	}
}
