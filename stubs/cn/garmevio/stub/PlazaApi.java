package cn.garmevio.stub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the plaza's paths of the app's web API (mypoco/mtmpfile/MobileAPI/TinyBlog/... and the
 * topic list API/food_camera/get_micro_subject.php): a photo's post, likes and the voters, comments,
 * recommended users, topics and a topic's posts, answered from {@link State}.
 */
public class PlazaApi {
	static final String TINY = "/mypoco/mtmpfile/MobileAPI/TinyBlog/";

	static void register() {
		// blog_info.php?uid=<owner>&bid=<post>&link=1; vote_hot_image_info.php adds btype and imgid
		StubServer.route(TINY + "blog_info.php", req -> blogInfo(State.post(req.get("bid"))));
		StubServer.route(TINY + "vote_hot_image_info.php", req -> blogInfo(post(req)));
		// reply_list.php?s=&l=&uid=<owner>&bid=; get_hot_image_cmt.php adds imgid and btype
		StubServer.route(TINY + "reply_list.php", req -> comments(State.post(req.get("bid")), req));
		StubServer.route(TINY + "get_hot_image_cmt.php", req -> comments(post(req), req));
		// reply_blog.php?uid=&bid=&content=; add_hot_image_cmt.php adds author, imgid, btype, actid
		StubServer.route(TINY + "reply_blog.php", req -> addComment(State.post(req.get("bid")), req));
		StubServer.route(TINY + "add_hot_image_cmt.php", req -> addComment(post(req), req));
		// image_vote.php?uid=&imgid=&btype=&bid=&author=; image_vote_cancel.php?uid=&imgid=
		StubServer.route(TINY + "image_vote.php", req -> vote(req, true));
		StubServer.route(TINY + "image_vote_cancel.php", req -> vote(req, false));
		StubServer.route(TINY + "vote_list.php", PlazaApi::voteList);
		StubServer.route(TINY + "recommend_user.php", PlazaApi::recommend);
		StubServer.route(TINY + "topic_blog_list.php", PlazaApi::topicPosts);
		StubServer.route("/mypoco/mtmpfile/API/food_camera/get_micro_subject.php", PlazaApi::topics);
	}

	/** The post named by bid, else the one whose photo is imgid. */
	private static State.Post post(Request req) {
		State.Post p = State.post(req.get("bid"));
		return p != null ? p : State.postByImage(req.get("imgid"));
	}

	/** The post's fields as the detail, following_blog_list and topic_blog_list parsers read them. */
	static Xml state(Xml x, State.Post p) {
		State.User u = State.user(p.userId);
		State.Topic topic = topicOf(p);
		return x.open("state").leaf("id", p.id).leaf("content", State.linked(p.content)).leaf("date", State.date(p.time))
				.leaf("image-id", p.imageUrl.isEmpty() ? "" : p.id).leaf("image-url", p.imageUrl).leaf("source-url", p.imageUrl)
				.leaf("from", p.from).leaf("reply-num", p.comments.size()).leaf("user-id", p.userId)
				.leaf("user-name", u == null ? "" : u.nick).leaf("user-icon", u == null ? "" : u.icon)
				.leaf("gif-url", p.gifUrl).leaf("gps", p.lat.isEmpty() || p.lng.isEmpty() ? "" : p.lat + "," + p.lng)
				.leaf("location-name", p.locationName).leaf("vote-cnt", p.votes.size())
				.leaf("topic-id", topic == null ? "" : topic.id).leaf("topic-title", topic == null ? "" : topic.title);
	}

	private static State.Topic topicOf(State.Post p) {
		for (State.Topic t : State.topics) {
			if (p.content.contains("#" + t.tag + "#")) {
				return t;
			}
		}
		return null;
	}

	/** The post with its three newest comments; no state element when there is no such post. */
	private static Reply blogInfo(State.Post p) {
		if (p == null) {
			return Reply.result("1001", "no such post");
		}
		Xml x = new Xml("root");
		state(x.leaf("result", "0000"), p).open("reply");
		List<State.Comment> newest = newestFirst(p.comments);
		for (State.Comment c : newest.subList(0, Math.min(3, newest.size()))) {
			State.User u = State.user(c.userId);
			x.open("item").leaf("user-id", c.userId).leaf("user-name", u == null ? "" : u.nick)
					.leaf("comment", c.content).leaf("date", State.date(c.time)).close();
		}
		return Reply.xml(x.close().close());
	}

	private static List<State.Comment> newestFirst(List<State.Comment> comments) {
		List<State.Comment> list = new ArrayList<State.Comment>(comments);
		list.sort(Comparator.comparingLong((State.Comment c) -> c.time).reversed());
		return list;
	}

	/** One page (s, l) of the post's comments, newest first, after their total. */
	private static Reply comments(State.Post p, Request req) {
		List<State.Comment> all = p == null ? new ArrayList<State.Comment>() : newestFirst(p.comments);
		Xml x = new Xml("root").leaf("result", p == null ? "1001" : "0000").leaf("total", all.size());
		for (State.Comment c : UserApi.page(all, req)) {
			State.User u = State.user(c.userId);
			x.open("reply").leaf("reply-id", c.id).leaf("user-id", c.userId).leaf("user-name", u == null ? "" : u.nick)
					.leaf("user-icon", u == null ? "" : u.icon).leaf("comment", c.content)
					.leaf("date", State.date(c.time)).close();
		}
		return Reply.xml(x);
	}

	/** 0000 posted; 1001 unknown writer or post; 1003 content empty or over 140 characters. */
	private static Reply addComment(State.Post p, Request req) {
		String content = req.get("content").trim();
		if (State.user(req.get("uid")) == null || p == null) {
			return Reply.result("1001", "no such user or post");
		}
		if (content.isEmpty() || content.codePointCount(0, content.length()) > 140) {
			return Reply.result("1003", "content must be 1-140 characters");
		}
		State.Comment c = new State.Comment();
		c.id = State.newId();
		c.userId = req.get("uid");
		c.content = content;
		c.time = State.now();
		p.comments.add(c);
		return Reply.result("0000", "ok");
	}

	/** 0000 done; 1001 unknown voter or image; 1002 already voted (vote) or not voted (cancel). */
	private static Reply vote(Request req, boolean on) {
		String uid = req.get("uid");
		State.Post p = State.postByImage(req.get("imgid"));
		if (State.user(uid) == null || p == null) {
			return Reply.result("1001", "no such user or image");
		}
		boolean voted = p.votes.stream().anyMatch(v -> v.userId.equals(uid));
		if (voted == on) {
			return Reply.result("1002", on ? "already voted" : "not voted");
		}
		if (on) {
			State.Vote v = new State.Vote();
			v.userId = uid;
			v.time = State.now();
			p.votes.add(v);
		} else {
			p.votes.removeIf(v -> v.userId.equals(uid));
		}
		return Reply.result("0000", "ok");
	}

	private static Xml user(Xml x, State.User u, String viewer) {
		return MessageApi.user(x.open("user"), u.id).leaf("city", u.location).leaf("is-followed", State.follows(viewer, u.id) ? "1" : "0");
	}

	/** vote_list.php?s=&l=&imgid=&vid=<viewer>: who liked the image, newest vote first. */
	private static Reply voteList(Request req) {
		State.Post p = State.postByImage(req.get("imgid"));
		if (p == null) {
			return Reply.result("1001", "no such image");
		}
		List<State.Vote> votes = new ArrayList<State.Vote>(p.votes);
		votes.sort(Comparator.comparingLong((State.Vote v) -> v.time).reversed());
		Xml x = new Xml("root").leaf("result", "0000").leaf("message", "ok").leaf("total", votes.size());
		for (State.Vote v : UserApi.page(votes, req)) {
			State.User u = State.user(v.userId);
			if (u != null) {
				user(x, u, req.get("vid")).close();
			}
		}
		return Reply.xml(x);
	}

	/**
	 * recommend_user.php?s=&l=&uid=<viewer>: every other user, the most liked authors first (then
	 * the most photos); the reason tells their photos and likes.
	 */
	private static Reply recommend(Request req) {
		String viewer = req.get("uid");
		List<State.User> users = new ArrayList<State.User>();
		for (State.User u : State.users.values()) {
			if (!u.id.equals(viewer)) {
				users.add(u);
			}
		}
		users.sort(Comparator.comparingInt((State.User u) -> likes(u.id)).thenComparingInt(u -> photos(u.id)).reversed()
				.thenComparing(u -> u.id));
		Xml x = new Xml("root").leaf("result", "0000").leaf("message", "ok").leaf("total", users.size());
		for (State.User u : UserApi.page(users, req)) {
			user(x, u, viewer).leaf("recommend-class", "作品" + photos(u.id) + "张，获赞" + likes(u.id) + "次").close();
		}
		return Reply.xml(x);
	}

	private static int photos(String userId) {
		return (int) State.posts.stream().filter(p -> p.userId.equals(userId) && !p.imageUrl.isEmpty()).count();
	}

	private static int likes(String userId) {
		return State.posts.stream().filter(p -> p.userId.equals(userId)).mapToInt(p -> p.votes.size()).sum();
	}

	private static int postsWith(State.Topic t) {
		return (int) State.posts.stream().filter(p -> p.content.contains("#" + t.tag + "#")).count();
	}

	/**
	 * get_micro_subject.php?app_code=&s=&l=: the topics, those with the most posts first, then the
	 * newest.
	 */
	private static Reply topics(Request req) {
		List<State.Topic> all = new ArrayList<State.Topic>(State.topics);
		all.sort(Comparator.comparingInt(PlazaApi::postsWith).thenComparingLong(t -> t.time).reversed());
		Xml x = new Xml("root").leaf("total", all.size());
		for (State.Topic t : UserApi.page(all, req)) {
			x.open("subject").leaf("subject_id", t.id).leaf("title", t.title).leaf("tag", t.tag).leaf("desc", t.desc)
					.leaf("image_url", t.imageUrl).leaf("add_time", State.date(t.time)).leaf("keyword", t.keyword).close();
		}
		return Reply.xml(x);
	}

	/** topic_blog_list.php?key=&before=&l=: posts holding #key#, newest first, older than before. */
	private static Reply topicPosts(Request req) throws ParseException {
		String tag = "#" + req.get("key") + "#";
		long before = req.get("before").isEmpty() ? Long.MAX_VALUE
				: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(req.get("before")).getTime();
		List<State.Post> list = new ArrayList<State.Post>();
		for (State.Post p : State.posts) {
			if (p.content.contains(tag) && p.time < before) {
				list.add(p);
			}
		}
		list.sort(Comparator.comparingLong((State.Post p) -> p.time).reversed());
		Xml x = new Xml("root").leaf("result", "0000");
		for (State.Post p : list.subList(0, Math.min(Math.max(1, req.getInt("l", 10)), list.size()))) {
			state(x, p).close();
		}
		return Reply.xml(x);
	}
}
