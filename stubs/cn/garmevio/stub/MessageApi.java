package cn.garmevio.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

/**
 * Stand-in for the app's message-centre paths (MobileAPI/Message/..., TinyBlog/reply_message.php,
 * API/poco_photo/get_weibo_atme_list.php and get_pm_list.php) and for one work (Blog/get_blog_info.php),
 * answered from {@link State} (one post, TinyBlog/blog_info.php, is PlazaApi's). Each notice is made from the
 * action behind it: a comment on my post (or after mine under another's post) is a reply, a vote on
 * my post a like, a post of another naming me "@nick" or "@name" a mention, a mail to me a private
 * message, a follow of me a new follower. A list read with reset=1 sets my read mark of that tab
 * ({@link State#readMarks}); the unread counts are the notices after it.
 */
public class MessageApi {
	static final String API = "/mypoco/mtmpfile/MobileAPI/";
	static final String PHOTO = "/mypoco/mtmpfile/API/poco_photo/";
	/** The salt of the delete token, as in DeleteInboxService. */
	static final String SALT = "YOUR_TOKEN_SALT";
	static final String[] TABS = { "reply", "vote", "inbox", "atme", "fans" };

	/** One notice: when, and how it is written into the list. */
	static class Notice {
		final long time;
		final Consumer<Xml> write;

		Notice(long time, Consumer<Xml> write) {
			this.time = time;
			this.write = write;
		}
	}

	static void register() {
		// reply_message.php?s=&l=&uid=&reset=1: <total>, then <reply> rows, each with its post in <state>
		StubServer.route(API + "TinyBlog/reply_message.php", req -> list(req, "uid", "reply"));
		// vote_notice.php?s=&l=&uid=&reset=1: <notice> rows (the voter, then the post in <state>)
		StubServer.route(API + "Message/vote_notice.php", req -> list(req, "uid", "vote"));
		// inbox.php?s=&l=&uid=&reset=1: <mail> rows
		StubServer.route(API + "Message/inbox.php", req -> list(req, "uid", "inbox"));
		// get_weibo_atme_list.php?user_id=&s=&l=&reset=1: <state> rows (the posts that name me)
		StubServer.route(PHOTO + "get_weibo_atme_list.php", req -> list(req, "user_id", "atme"));
		// get_pm_list.php?poco_id=&s=&l=&reset=1: <message> rows (my new followers)
		StubServer.route(PHOTO + "get_pm_list.php", req -> list(req, "poco_id", "fans"));
		// unread_num.php?uid=: the unread notices of each tab
		StubServer.route(API + "Message/unread_num.php", req -> {
			String uid = req.get("uid");
			if (State.user(uid) == null) {
				return Reply.result("1001", "no such user");
			}
			Xml x = new Xml("root").leaf("result", "0000");
			String[] tags = { "status", "vote", "inbox", "atme", "fans" };
			for (int i = 0; i < TABS.length; i++) {
				x.leaf(tags[i], unread(uid, TABS[i]));
			}
			return Reply.xml(x);
		});
		// send_message.php (POST uid, to, title, msg): a mail from uid to to
		StubServer.route(API + "Message/send_message.php", req -> {
			String msg = req.get("msg");
			if (State.user(req.get("uid")) == null || State.user(req.get("to")) == null) {
				return Reply.result("1001", "no such user");
			}
			if (msg.trim().isEmpty() || msg.length() > 140) {
				return Reply.result("1002", "1-140 characters");
			}
			State.Mail m = new State.Mail();
			m.id = State.newId();
			m.from = req.get("uid");
			m.to = req.get("to");
			m.title = req.get("title");
			m.content = msg;
			m.time = State.now();
			State.mails.add(m);
			return Reply.result("0000", "ok");
		});
		// delete_message.php?uid=&mid=&token=MD5(uid+mid+salt) in upper case: the recipient deletes a mail
		StubServer.route(API + "Message/delete_message.php", req -> {
			String uid = req.get("uid"), mid = req.get("mid");
			if (!State.md5(uid + mid + SALT).toUpperCase().equals(req.get("token"))) {
				return Reply.result("1003", "bad token");
			}
			if (!State.mails.removeIf(m -> m.id.equals(mid) && m.to.equals(uid))) {
				return Reply.result("1004", "no such mail");
			}
			return Reply.result("0000", "ok");
		});
		// get_blog_info.php?aid=<owner>&bid=<post> or ?item_id=<post>&item_type=<link type>: a post as a
		// work (as UserApi's works list has it): its title, its photo as the one item, its text as written
		StubServer.route(API + "Blog/get_blog_info.php", req -> {
			State.Post p = State.post(req.params.containsKey("item_id") ? req.get("item_id") : req.get("bid"));
			if (p == null || (req.params.containsKey("aid") && !p.userId.equals(req.get("aid")))) {
				return Reply.result("1001", "no such work");
			}
			Xml x = new Xml("root").leaf("result", "0000").open("blog").leaf("id", p.id).leaf("title", UserApi.title(p))
					.leaf("content", p.content).leaf("user-id", p.userId).leaf("user-name", nick(p.userId));
			if (!p.imageUrl.isEmpty()) {
				x.open("item").leaf("title", p.locationName).leaf("image-url", p.imageUrl).close();
			}
			return Reply.xml(x);
		});
	}

	/** One page (s, l) of a tab's notices, newest first, after <result> and <total>; reset=1 marks the tab read. */
	static Reply list(Request req, String uidKey, String tab) {
		String uid = req.get(uidKey);
		if (State.user(uid) == null) {
			return Reply.result("1001", "no such user");
		}
		List<Notice> all = notices(uid, tab);
		Xml x = new Xml("root").leaf("result", "0000").leaf("total", all.size());
		for (Notice n : UserApi.page(all, req)) {
			n.write.accept(x);
		}
		if ("1".equals(req.get("reset"))) {
			State.readMarks.put(uid + "/" + tab, State.now());
		}
		return Reply.xml(x);
	}

	/** The notices after the user's read mark of the tab. */
	static int unread(String uid, String tab) {
		Long mark = State.readMarks.get(uid + "/" + tab);
		int n = 0;
		for (Notice no : notices(uid, tab)) {
			if (mark == null || no.time > mark) {
				n++;
			}
		}
		return n;
	}

	static List<Notice> notices(String uid, String tab) {
		List<Notice> out = new ArrayList<Notice>();
		if ("reply".equals(tab)) {
			for (State.Post p : State.posts) {
				for (int i = 0; i < p.comments.size(); i++) {
					State.Comment c = p.comments.get(i);
					if (!c.userId.equals(uid) && (p.userId.equals(uid) || uid.equals(c.replyToUserId) || commentedBefore(p, uid, i))) {
						out.add(new Notice(c.time, x -> {
							user(x.open("reply"), c.userId).leaf("reply-date", State.date(c.time)).leaf("reply-content", c.content)
									.leaf("status-id", p.id);
							post(x, p);
							x.close().close();
						}));
					}
				}
			}
		} else if ("vote".equals(tab)) {
			for (State.Post p : State.posts) {
				for (State.Vote v : p.votes) {
					if (p.userId.equals(uid) && !v.userId.equals(uid)) {
						out.add(new Notice(v.time, x -> user(x.open("notice"), v.userId).leaf("vote-time", State.date(v.time))
								.open("state").leaf("id", p.id).leaf("user-id", p.userId).leaf("content", State.linked(p.content))
								.leaf("image-id", p.id).leaf("image-url", p.imageUrl).leaf("source-url", p.imageUrl).close().close()));
					}
				}
			}
		} else if ("inbox".equals(tab)) {
			Long mark = State.readMarks.get(uid + "/inbox");
			for (State.Mail m : State.mails) {
				if (m.to.equals(uid)) {
					out.add(new Notice(m.time, x -> user(x.open("mail").leaf("mail-id", m.id).leaf("title", m.title), m.from)
							.leaf("date", State.date(m.time)).leaf("content", m.content)
							.leaf("state", mark != null && m.time <= mark ? "1" : "0").close()));
				}
			}
		} else if ("atme".equals(tab)) {
			State.User me = State.user(uid);
			for (State.Post p : State.posts) {
				if (!p.userId.equals(uid) && (names(p.content, "@" + me.nick) || names(p.content, "@" + me.name))) {
					out.add(new Notice(p.time, x -> {
						post(x, p);
						x.close();
					}));
				}
			}
		} else {
			for (State.Follow f : State.follows) {
				if (f.to.equals(uid)) {
					out.add(new Notice(f.time, x -> user(x.open("message"), f.from).leaf("add_time", State.date(f.time))
							.leaf("content", "关注了您").close()));
				}
			}
		}
		// newest first; of two at the same time, the one made later
		java.util.Collections.reverse(out);
		out.sort(Comparator.comparingLong((Notice n) -> n.time).reversed());
		return out;
	}

	/** uid commented under p before the comment at index i. */
	static boolean commentedBefore(State.Post p, String uid, int i) {
		for (int j = 0; j < i; j++) {
			if (p.comments.get(j).userId.equals(uid)) {
				return true;
			}
		}
		return false;
	}

	/** text holds at; a latin name must end there ("@mei" does not name "@meiling"). */
	static boolean names(String text, String at) {
		for (int i = text.indexOf(at); i >= 0; i = text.indexOf(at, i + 1)) {
			int end = i + at.length();
			if (end == text.length() || !String.valueOf(text.charAt(end)).matches("[A-Za-z0-9_]")) {
				return true;
			}
		}
		return false;
	}

	static String nick(String uid) {
		State.User u = State.user(uid);
		return u == null ? "" : u.nick;
	}

	/** The user's id, nickname and icon, as every user row of the replies has them. */
	static Xml user(Xml x, String uid) {
		State.User u = State.user(uid);
		return x.leaf("user-id", uid).leaf("user-name", u == null ? "" : u.nick).leaf("user-icon", u == null ? "" : u.icon);
	}

	/** Opens <state> with the post's fields (left open for the caller to add to and close). */
	static Xml post(Xml x, State.Post p) {
		State.User u = State.user(p.userId);
		return x.open("state").leaf("id", p.id).leaf("content", State.linked(p.content)).leaf("date", State.date(p.time))
				.leaf("image-id", p.imageUrl.isEmpty() ? "" : p.id).leaf("image-url", p.imageUrl).leaf("source-url", p.imageUrl)
				.leaf("gif-url", p.gifUrl).leaf("send-by", p.from).leaf("from", p.from).leaf("reply-num", p.comments.size())
				.leaf("user-id", p.userId).leaf("user-name", u == null ? "" : u.nick).leaf("user-icon", u == null ? "" : u.icon)
				.leaf("gps", p.lat.isEmpty() || p.lng.isEmpty() ? "" : p.lat + "," + p.lng).leaf("location-name", p.locationName);
	}
}
