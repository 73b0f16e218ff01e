package cn.garmevio.stub;

/**
 * Stand-in for the app's account and people paths (mypoco/mtmpfile/MobileAPI/User/... and the
 * follow path of TinyBlog), answered from {@link State}.
 */
public class UserApi {
	static final String TINY = "/mypoco/mtmpfile/MobileAPI/TinyBlog/";

	static void register() {
		// set_follow.php?uid=<me>&fid=<other>&add=<1 follows, anything else unfollows>
		StubServer.route(TINY + "set_follow.php", req -> {
			String me = req.get("uid"), other = req.get("fid");
			if (State.user(me) == null || State.user(other) == null) {
				return Reply.xml(new Xml("root").leaf("result", "1001").leaf("message", "no such user"));
			}
			State.setFollow(me, other, "1".equals(req.get("add")));
			return Reply.xml(new Xml("root").leaf("result", "0000").leaf("message", "ok"));
		});
	}
}
