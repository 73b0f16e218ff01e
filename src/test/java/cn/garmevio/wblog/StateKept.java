package cn.garmevio.wblog;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.rules.ExternalResource;

import cn.garmevio.stub.State;

/**
 * Puts the stand-in's State back after a test (the run shares one State), so that other tests see the
 * seed they count on: the users, follows, posts with their votes and comments, topics and private
 * messages are again those from before the test. The post photos that MessageBlogFinal keeps on the
 * card (/sdcard/pocoPhoto, made by their download) are gone before and after.
 */
public class StateKept extends ExternalResource {
	private Map<String, State.User> users;
	private List<State.Follow> follows;
	private List<State.Post> posts;
	private final Map<State.Post, List<State.Vote>> votes = new IdentityHashMap<State.Post, List<State.Vote>>();
	private final Map<State.Post, List<State.Comment>> comments = new IdentityHashMap<State.Post, List<State.Comment>>();
	private List<State.Topic> topics;
	private List<State.Mail> mails;

	@Override
	protected void before() throws Exception {
		clearCard();
		App.server(); // seeded first
		synchronized (State.class) {
			users = new LinkedHashMap<String, State.User>(State.users);
			follows = new ArrayList<State.Follow>(State.follows);
			posts = new ArrayList<State.Post>(State.posts);
			for (State.Post p : posts) {
				votes.put(p, new ArrayList<State.Vote>(p.votes));
				comments.put(p, new ArrayList<State.Comment>(p.comments));
			}
			topics = new ArrayList<State.Topic>(State.topics);
			mails = new ArrayList<State.Mail>(State.mails);
		}
	}

	@Override
	protected void after() {
		synchronized (State.class) {
			State.users.clear();
			State.users.putAll(users);
			restore(State.follows, follows);
			restore(State.posts, posts);
			for (State.Post p : posts) {
				restore(p.votes, votes.get(p));
				restore(p.comments, comments.get(p));
			}
			restore(State.topics, topics);
			restore(State.mails, mails);
		}
		clearCard();
	}

	private static void clearCard() {
		File dir = new File("/sdcard/pocoPhoto");
		File[] photos = dir.listFiles((d, name) -> name.startsWith("blogImage"));
		for (int i = 0; photos != null && i < photos.length; i++) {
			photos[i].delete();
		}
		dir.delete();
		dir.getParentFile().delete();
	}

	private static <T> void restore(List<T> list, List<T> kept) {
		list.clear();
		list.addAll(kept);
	}
}
