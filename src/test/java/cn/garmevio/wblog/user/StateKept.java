package cn.garmevio.wblog.user;

import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;

import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;

/**
 * Takes out of the stand-in's State, after a test, the users, follows and posts it added (the run
 * shares one State), so that other areas' tests see the seed they count on.
 */
public class StateKept extends ExternalResource {
	private List<String> users;
	private List<State.Follow> follows;
	private List<State.Post> posts;

	@Override
	protected void before() throws Exception {
		App.server(); // seeded first
		synchronized (State.class) {
			users = new ArrayList<String>(State.users.keySet());
			follows = new ArrayList<State.Follow>(State.follows);
			posts = new ArrayList<State.Post>(State.posts);
		}
	}

	@Override
	protected void after() {
		synchronized (State.class) {
			State.users.keySet().retainAll(users);
			State.follows.retainAll(follows);
			State.posts.retainAll(posts);
		}
	}
}
