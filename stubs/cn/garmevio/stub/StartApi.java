package cn.garmevio.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the paths of the two home screens and the statistics, answered from {@link State}:
 * the plaza grid (TinyBlog/hot_image_list.php: hot order from votes, new order from time, category
 * filter, paging with total), the logged-in home's followed-posts feed (TinyBlog/following_blog_list.php:
 * the user's own posts and those of the people followed, newest first, paged by time), the drawer's
 * app list (Apply/app_list.php, from State.apps), and the statistics host stats.example (the start-up
 * report phone_tj.php and the multipart upload phone_tj_post.php, kept in State.received).
 */
public class StartApi {
	static final String TINY = "/mypoco/mtmpfile/MobileAPI/TinyBlog/";

	static void register() {
		// hot_image_list.php?s=<start>&l=<length>&cate=<-1 all, 0..11>&hot=<1 most liked, 0 newest>
		StubServer.route(TINY + "hot_image_list.php", req -> {
			int start = req.getInt("s", 0), length = req.getInt("l", 15), cate = req.getInt("cate", -1);
			boolean hot = !"0".equals(req.get("hot"));
			List<State.Post> list = new ArrayList<State.Post>();
			for (State.Post p : State.posts) {
				if (!p.imageUrl.isEmpty() && (cate < 0 || p.category == cate)) {
					list.add(p);
				}
			}
			Comparator<State.Post> newest = (a, b) -> Long.compare(b.time, a.time);
			list.sort(hot ? Comparator.<State.Post>comparingInt(p -> -p.votes.size()).thenComparing(newest) : newest);
			Xml xml = new Xml("root").leaf("result", "0000").leaf("message", "ok").leaf("total", list.size());
			for (int i = Math.max(0, start); i < list.size() && i < start + length; i++) {
				State.Post p = list.get(i);
				xml.open("image").leaf("id", p.id).leaf("user-id", p.userId).leaf("image-id", p.id)
						.leaf("image-url", p.imageUrl).leaf("blog-type", p.blogType).leaf("act-id", "")
						.leaf("gif-url", p.gifUrl).close();
			}
			return Reply.xml(xml);
		});

		// following_blog_list.php?uid=<me>&before=<yyyy-MM-dd HH:mm:ss, "" newest>&l=<page size>
		StubServer.route(TINY + "following_blog_list.php", req -> {
			String me = req.get("uid");
			if (State.user(me) == null) {
				return Reply.result("1001", "no such user");
			}
			long before = Long.MAX_VALUE;
			if (!req.get("before").isEmpty()) {
				before = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(req.get("before")).getTime();
			}
			List<State.Post> list = new ArrayList<State.Post>();
			for (State.Post p : State.posts) {
				// dates go out to the second: "before" a shown post means an earlier second
				if ((p.userId.equals(me) || State.follows(me, p.userId)) && p.time / 1000 * 1000 < before) {
					list.add(p);
				}
			}
			list.sort((a, b) -> Long.compare(b.time, a.time));
			Xml xml = new Xml("root");
			for (int i = 0; i < list.size() && i < req.getInt("l", 10); i++) {
				UserApi.stateRow(xml, list.get(i));
			}
			return Reply.xml(xml);
		});

		// Apply/app_list.php?os=<android|ios>
		if (State.apps.isEmpty()) {
			State.addApp("android", "Pixa相机", "拍照加滤镜，一键分享", "#E8833A", "http://img-m.imagehost.example/apps/camera");
			State.addApp("android", "Pixa美食", "记下每一顿好吃的", "#5CB85C", "http://img-m.imagehost.example/apps/food");
			State.addApp("ios", "Pixa照片 iPhone版", "iPhone上的Pixa照片", "#428BCA", "http://img-m.imagehost.example/apps/ios");
		}
		StubServer.route("/mypoco/mtmpfile/MobileAPI/Apply/app_list.php", req -> {
			Xml xml = new Xml("list");
			for (State.AppItem a : State.apps) {
				if (a.os.equals(req.get("os"))) {
					xml.open("app").leaf("name", a.name).leaf("info", a.info).leaf("icon", a.icon).leaf("url", a.url).close();
				}
			}
			return Reply.xml(xml);
		});

		// stats.example: the start-up report (its query) and the upload of the events file
		StubServer.route("stats.example/mtmpfile/phone_tj.php", req -> {
			State.received.add(new String[] { "stats", "start", req.get("client_id"), req.get("os"), req.get("run_num"),
					req.get("screen") });
			return Reply.text("ok");
		});
		StubServer.route("stats.example/mtmpfile/phone_tj_post.php", req -> {
			byte[] file = req.files.get("tongji");
			if (file == null) {
				return Reply.status(400, "no file");
			}
			State.received.add(new String[] { "stats", "upload", req.get("tongji.filename"), new String(file, "UTF-8") });
			return Reply.text("ok");
		});
	}
}
