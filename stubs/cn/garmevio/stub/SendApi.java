package cn.garmevio.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's posting paths: a new post with its photo (TinyBlog/send_blog.php), the follow
 * list of the @ picker (on img-wifi.photoapp.example) and the POCO login with a share platform's account
 * (User/login_by_openapi.php), answered from {@link State}.
 */
public class SendApi {
	static final String TINY = "/mypoco/mtmpfile/MobileAPI/TinyBlog/";

	static void register() {
		// POST (url-encoded, or multipart with the file part "image") uid, content, topic_id, btype, lat,
		// lng, location_name -> <root><result>0000</result><message>ok</message><blog-id>N</blog-id></root>
		StubServer.route(TINY + "send_blog.php", req -> {
			State.User u = State.user(req.get("uid"));
			if (u == null) {
				return Reply.result("1001", "no such user");
			}
			byte[] photo = req.files.get("image");
			if (req.get("content").trim().isEmpty() && photo == null) {
				return Reply.result("1002", "empty post");
			}
			State.Post p = State.addPost(u.id, req.get("content"), null, -1, State.now());
			if (photo != null) {
				p.imageUrl = Images.put("b" + p.id + ".jpg", photo);
			}
			p.lat = req.get("lat");
			p.lng = req.get("lng");
			p.locationName = req.get("location_name");
			p.blogType = "54";
			p.mentions.addAll(mentioned(p.content));
			return Reply.xml(new Xml("root").leaf("result", "0000").leaf("message", "ok").leaf("blog-id", p.id));
		});

		// GET get_user_follow.php?uid=&s=&l= : whom uid follows, newest follow first
		// -> <root><total>N</total><user><user-id/><user-name/><user-icon/></user>...</root>
		StubServer.route("/mypics/mtmpfile/MobileAPI/TinyBlog/get_user_follow.php", req -> {
			List<State.User> list = new ArrayList<State.User>();
			for (int i = State.follows.size() - 1; i >= 0; i--) {
				State.Follow f = State.follows.get(i);
				if (f.from.equals(req.get("uid")) && State.user(f.to) != null) {
					list.add(State.user(f.to));
				}
			}
			int s = Math.max(0, req.getInt("s", 0)), l = req.getInt("l", 20);
			Xml x = new Xml("root").leaf("result", "0000").leaf("total", list.size());
			for (int i = s; i < list.size() && i < s + l; i++) {
				State.User u = list.get(i);
				x.open("user").leaf("user-id", u.id).leaf("user-name", u.nick).leaf("user-icon", u.icon).close();
			}
			return Reply.xml(x);
		});

		// GET User/login_by_openapi.php?type=sina|renren|qzone|qq&uid=&token= : the token must be one that
		// this platform account granted; its POCO account is made on the first login.
		// -> <root><result>0000</result><message>ok</message><poco-id>N</poco-id></root>
		StubServer.route("/mypoco/mtmpfile/MobileAPI/User/login_by_openapi.php", req -> {
			State.PlatformAccount a = Platforms.byToken(req.get("type"), req.get("token"));
			if (a == null || !a.uid.equals(req.get("uid"))) {
				return Reply.result("1003", "授权无效");
			}
			String key = a.platform + ":" + a.uid;
			String pocoId = State.openLogins.get(key);
			if (State.user(pocoId) == null) {
				State.User u = State.addUser(null, a.platform + "_" + a.uid, a.nick, "", Long.toHexString(State.now()), "#607D8B");
				pocoId = u.id;
				State.openLogins.put(key, pocoId);
			}
			return Reply.xml(new Xml("root").leaf("result", "0000").leaf("message", "ok").leaf("poco-id", pocoId));
		});
	}

	/** The users that "@name" in the text names, by nickname or login name. */
	static List<String> mentioned(String text) {
		List<String> ids = new ArrayList<String>();
		Matcher m = Pattern.compile("@([^\\s@#]+)").matcher(text);
		while (m.find()) {
			for (State.User u : State.named(m.group(1))) {
				if (!ids.contains(u.id)) {
					ids.add(u.id);
				}
			}
		}
		return ids;
	}
}
