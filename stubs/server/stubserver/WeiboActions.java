// Stand-in for the platform's server: the microblog actions of the "index" and "weibo" controllers
// (feed, a post's detail, comments, praise, collections, reposts, the user's page), over the
// weibo_* data of seed-weibo.json and the people of seed.json's accounts.
package stubserver;

import static stubserver.StubServer.missing;
import static stubserver.StubServer.number;
import static stubserver.StubServer.page;
import static stubserver.StubServer.reply;
import static stubserver.StubServer.str;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class WeiboActions {

	static void register() {
		StubServer.register("index/msg", WeiboActions::feed);
		StubServer.register("weibo/userinfo", WeiboActions::userInfo);
		StubServer.register("index/weiboinfo", WeiboActions::detail);
		StubServer.register("weibo/delweibo", WeiboActions::deletePost);
		StubServer.register("index/delcomt", WeiboActions::deleteComment);
		StubServer.register("index/dopraised", WeiboActions::praise);
		StubServer.register("weibo/comlist", WeiboActions::commentsToMe);
		StubServer.register("weibo/praisedlist", WeiboActions::praisesToMe);
		StubServer.register("index/favoritelist", WeiboActions::collects);
		StubServer.register("weibo/dofavorite", WeiboActions::collect);
		StubServer.register("weibo/excfavorite", WeiboActions::uncollect);
		StubServer.register("weibo/dosaveweibo", WeiboActions::save);
		StubServer.register("index/docomment", WeiboActions::comment);
		StubServer.register("index/countnew", WeiboActions::countNew);
	}

	/**
	 * The project's posts, newest first: type "3" the user's own, "4" those of one topic, any
	 * other type all of them; 15 a page as the app asks.
	 */
	static Object feed(Map<String, String> p) {
		if (missing(p, "jid", "uid")) {
			return reply("0", "参数错误！");
		}
		String type = p.getOrDefault("type", "2");
		List<JSONObject> posts = posts(w -> p.get("jid").equals(str(w, "jid"))
				&& (!"3".equals(type) || p.get("uid").equals(str(w, "uid")))
				&& (!"4".equals(type) || p.getOrDefault("topic", "").equals(str(w, "topic_id"))));
		JSONObject out = reply("1", "参数正确！");
		out.put("wlist", rows(page(p, posts), p.get("uid")));
		return out;
	}

	/**
	 * A user's page: counts, profile and posts (a page of them), those of project jid when it is
	 * sent (a user's page opened from a post carries no jid).
	 */
	static Object userInfo(Map<String, String> p) {
		String uid = p.getOrDefault("uid", "");
		if (missing(p, "uid") || user(uid) == null) {
			return reply("0", "用户不存在");
		}
		JSONObject out = reply("1", "参数正确！");
		out.put("contfw", String.valueOf(count("weibo_follows", f -> uid.equals(str(f, "fid")))));
		out.put("contfollw", String.valueOf(count("weibo_follows", f -> uid.equals(str(f, "uid")))));
		String jid = p.getOrDefault("jid", "");
		List<JSONObject> own = posts(w -> (jid.isEmpty() || jid.equals(str(w, "jid"))) && uid.equals(str(w, "uid")));
		out.put("contweibo", String.valueOf(own.size()));
		JSONObject info = new JSONObject(true);
		info.put("uid", uid);
		info.put("uname", StubServer.name(user(uid)));
		for (String k : new String[] { "pic", "sex", "location", "vfpic", "gfpic", "vftitle" }) {
			info.put(k, str(user(uid), k));
		}
		out.put("userinfo", info);
		out.put("weibolist", rows(page(p, own), uid));
		return out;
	}

	/**
	 * A post (its fields at the top level) with one list: type "1" its reposts (forwardlist), "2"
	 * its comments (comlist), "3" who praised it (praisedlist), newest first.
	 */
	static Object detail(Map<String, String> p) {
		JSONObject post = post(p.get("id"));
		if (post == null) {
			return reply("0", "微博不存在");
		}
		String id = str(post, "weibo_id");
		JSONObject out = reply("1", "参数正确！");
		out.putAll(row(post, p.getOrDefault("uid", "")));
		JSONArray list = new JSONArray();
		String type = p.getOrDefault("type", "2");
		if ("1".equals(type)) {
			for (JSONObject w : page(p, posts(w -> id.equals(str(w, "transpond_id"))))) {
				JSONObject r = person(str(w, "uid"));
				r.put("weibo_id", str(w, "weibo_id"));
				r.put("content", str(w, "content"));
				r.put("ctime", str(w, "ctime"));
				list.add(r);
			}
			out.put("forwardlist", list);
		} else if ("3".equals(type)) {
			for (JSONObject z : page(p, newest("weibo_praises", "id", z -> id.equals(str(z, "weibo_id"))))) {
				JSONObject r = person(str(z, "uid"));
				r.put("id", str(z, "id"));
				r.put("weibo_id", id);
				r.put("jid", str(post, "jid"));
				r.put("instime", str(z, "instime"));
				list.add(r);
			}
			out.put("praisedlist", list);
		} else {
			for (JSONObject c : page(p, newest("weibo_comments", "comment_id", c -> id.equals(str(c, "weibo_id"))))) {
				JSONObject r = person(str(c, "uid"));
				for (String k : new String[] { "comment_id", "weibo_id", "content", "ctime", "reply_uid", "reply_comment_id" }) {
					r.put(k, str(c, k));
				}
				r.put("isdel", "0");
				list.add(r);
			}
			out.put("comlist", list);
		}
		return out;
	}

	/** Deletes a post of uid; num is what is left of the reposts of the post it reposted. */
	static Object deletePost(Map<String, String> p) {
		JSONObject post = post(p.get("wid"));
		if (post == null) {
			return reply("0", "微博不存在");
		}
		if (!str(post, "uid").equals(p.get("uid"))) {
			return reply("0", "只能删除自己的微博");
		}
		post.put("isdel", "1");
		String parent = str(post, "transpond_id");
		JSONObject out = reply("1", "删除成功");
		out.put("num", String.valueOf(posts(w -> parent.equals(str(w, "transpond_id"))).size()));
		return out;
	}

	/** Deletes comment comid of post wid, by its writer or the post's; num is the comments left. */
	static Object deleteComment(Map<String, String> p) {
		JSONObject post = post(p.get("wid"));
		JSONObject comment = find("weibo_comments", "comment_id", p.get("comid"));
		if (post == null || comment == null || !str(comment, "weibo_id").equals(str(post, "weibo_id"))) {
			return reply("0", "评论不存在");
		}
		String uid = p.getOrDefault("uid", "");
		if (!uid.equals(str(comment, "uid")) && !uid.equals(str(post, "uid"))) {
			return reply("0", "无权删除");
		}
		list("weibo_comments").remove(comment);
		JSONObject out = reply("1", "删除成功");
		out.put("num", String.valueOf(count("weibo_comments", c -> p.get("wid").equals(str(c, "weibo_id")))));
		return out;
	}

	/** Praises the post, or takes the praise back; num is its praise count after. */
	static Object praise(Map<String, String> p) {
		JSONObject post = post(p.get("id"));
		String uid = p.getOrDefault("uid", "");
		if (post == null || uid.isEmpty()) {
			return reply("0", "微博不存在");
		}
		String id = str(post, "weibo_id");
		JSONObject mine = first("weibo_praises", z -> id.equals(str(z, "weibo_id")) && uid.equals(str(z, "uid")));
		JSONObject out;
		if (mine != null) {
			list("weibo_praises").remove(mine);
			out = reply("1", "已取消赞");
		} else {
			JSONObject z = new JSONObject(true);
			z.put("id", String.valueOf(nextId("weibo_praises", "id")));
			z.put("weibo_id", id);
			z.put("uid", uid);
			z.put("instime", now());
			list("weibo_praises").add(z);
			out = reply("1", "点赞成功");
		}
		out.put("num", String.valueOf(count("weibo_praises", z -> id.equals(str(z, "weibo_id")))));
		return out;
	}

	/** Comments that others wrote on the user's posts or in answer to the user, newest first. */
	static Object commentsToMe(Map<String, String> p) {
		if (missing(p, "jid", "uid")) {
			return reply("0", "参数错误！");
		}
		String uid = p.get("uid");
		JSONArray list = new JSONArray();
		for (JSONObject c : page(p, newest("weibo_comments", "comment_id", c -> {
			JSONObject post = post(str(c, "weibo_id"));
			return post != null && p.get("jid").equals(str(post, "jid")) && !uid.equals(str(c, "uid"))
					&& (uid.equals(str(post, "uid")) || uid.equals(str(c, "reply_uid")));
		}))) {
			JSONObject r = new JSONObject(true);
			for (String k : new String[] { "comment_id", "weibo_id", "uid", "reply_uid", "reply_comment_id", "content", "ctime" }) {
				r.put(k, str(c, k));
			}
			r.put("repcont", str(post(str(c, "weibo_id")), "content"));
			r.put("userinfo", person(str(c, "uid")));
			list.add(r);
		}
		JSONObject out = reply("1", "参数正确！");
		out.put("list", list);
		return out;
	}

	/** Praise that others gave the user's posts, newest first. */
	static Object praisesToMe(Map<String, String> p) {
		if (missing(p, "jid", "uid")) {
			return reply("0", "参数错误！");
		}
		String uid = p.get("uid");
		JSONArray list = new JSONArray();
		for (JSONObject z : page(p, newest("weibo_praises", "id", z -> {
			JSONObject post = post(str(z, "weibo_id"));
			return post != null && p.get("jid").equals(str(post, "jid")) && uid.equals(str(post, "uid"))
					&& !uid.equals(str(z, "uid"));
		}))) {
			JSONObject post = post(str(z, "weibo_id"));
			JSONObject r = new JSONObject(true);
			r.put("weibo_id", str(post, "weibo_id"));
			r.put("content", str(post, "content"));
			r.put("parcont", str(find("weibo_posts", "weibo_id", str(post, "transpond_id")), "content"));
			r.put("puid", str(z, "uid"));
			r.put("instime", str(z, "instime"));
			r.put("userinfo", person(str(z, "uid")));
			list.add(r);
		}
		JSONObject out = reply("1", "参数正确！");
		out.put("list", list);
		return out;
	}

	/** The posts the user collected, last collected first. */
	static Object collects(Map<String, String> p) {
		if (missing(p, "jid", "uid")) {
			return reply("0", "参数错误！");
		}
		List<JSONObject> posts = new ArrayList<>();
		JSONArray all = list("weibo_collects");
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject post = post(str(all.getJSONObject(i), "weibo_id"));
			if (p.get("uid").equals(str(all.getJSONObject(i), "uid")) && post != null
					&& p.get("jid").equals(str(post, "jid"))) {
				posts.add(post);
			}
		}
		JSONObject out = reply("1", "参数正确！");
		out.put("wlist", rows(page(p, posts), p.get("uid")));
		return out;
	}

	/** Collects a post; tmpy is the post's collect state after ("1" collected). */
	static Object collect(Map<String, String> p) {
		JSONObject post = post(p.get("weibo_id"));
		String uid = p.getOrDefault("uid", "");
		if (post == null || uid.isEmpty()) {
			return collectReply("0", "0", "微博不存在");
		}
		if (collected(uid, str(post, "weibo_id"))) {
			return collectReply("0", "1", "已经收藏过了");
		}
		JSONObject c = new JSONObject(true);
		c.put("weibo_id", str(post, "weibo_id"));
		c.put("uid", uid);
		c.put("ctime", now());
		list("weibo_collects").add(c);
		return collectReply("1", "1", "收藏成功");
	}

	static Object uncollect(Map<String, String> p) {
		String uid = p.getOrDefault("uid", "");
		JSONObject c = first("weibo_collects", x -> uid.equals(str(x, "uid")) && str(x, "weibo_id").equals(p.get("weibo_id")));
		if (c == null) {
			return collectReply("0", "0", "没有收藏这条微博");
		}
		list("weibo_collects").remove(c);
		return collectReply("1", "0", "已取消收藏");
	}

	/**
	 * Writes a post, or a repost of transpond_id with its comment; an empty text, a missing
	 * reposted post or an unknown picture (type "1", type_data the id before_publish gave) is
	 * refused. friends are the uids the post mentions; a "#name#" in the text files it under that
	 * topic of the project, which is made when new.
	 */
	static Object save(Map<String, String> p) {
		if (missing(p, "jid", "uid") || p.getOrDefault("content", "").trim().isEmpty()) {
			return reply("0", "内容不能为空");
		}
		String tid = p.getOrDefault("transpond_id", "");
		if (!tid.isEmpty() && !"0".equals(tid) && post(tid) == null) {
			return reply("0", "微博不存在");
		}
		String type = p.getOrDefault("type", "");
		Object media = p.getOrDefault("type_data", "");
		if ("1".equals(type)) {
			JSONObject m = find("weibo_media", "id", p.get("type_data"));
			if (m == null) {
				return reply("0", "图片不存在");
			}
			media = new JSONObject(true).fluentPut("picurl", str(m, "picurl")).fluentPut("thumbmiddleurl", str(m, "picurl"));
		}
		JSONObject w = new JSONObject(true);
		w.put("weibo_id", String.valueOf(nextId("weibo_posts", "weibo_id")));
		w.put("jid", p.get("jid"));
		w.put("uid", p.get("uid"));
		w.put("content", p.get("content"));
		w.put("type", type.isEmpty() ? "0" : type);
		w.put("type_data", media);
		w.put("transpond_id", tid.isEmpty() ? "0" : tid);
		w.put("topic_id", Weibo2Actions.topicOf(p.get("jid"), p.get("content")));
		w.put("friends", p.getOrDefault("friends", ""));
		w.put("from2", "0");
		w.put("ctime", now());
		w.put("isdel", "0");
		list("weibo_posts").add(w);
		JSONObject out = reply("1", "发表成功");
		out.put("weibo_id", w.getString("weibo_id"));
		return out;
	}

	/** Comments on post id; reply_uid is whom the comment answers (the post's writer if none). */
	static Object comment(Map<String, String> p) {
		JSONObject post = post(p.get("id"));
		if (missing(p, "jid", "uid") || p.getOrDefault("content", "").trim().isEmpty()) {
			return reply("0", "内容不能为空");
		}
		if (post == null) {
			return reply("0", "微博不存在");
		}
		JSONObject c = new JSONObject(true);
		c.put("comment_id", String.valueOf(nextId("weibo_comments", "comment_id")));
		c.put("weibo_id", str(post, "weibo_id"));
		c.put("uid", p.get("uid"));
		String to = p.getOrDefault("reply_uid", "");
		c.put("reply_uid", to.isEmpty() ? str(post, "uid") : to);
		c.put("reply_comment_id", "0");
		c.put("content", p.get("content"));
		c.put("ctime", now());
		list("weibo_comments").add(c);
		return reply("1", "评论成功");
	}

	/** How many posts of the project are newer than lastId. */
	static Object countNew(Map<String, String> p) {
		int last = number(p.get("lastId"), Integer.MAX_VALUE);
		JSONObject out = reply("1", "参数正确！");
		out.put("count", String.valueOf(posts(w -> str(w, "jid").equals(p.get("jid"))
				&& number(str(w, "weibo_id"), 0) > last).size()));
		return out;
	}

	/** A post as the lists show it, with the viewer's praise, collect and follow state. */
	static JSONObject row(JSONObject post, String viewer) {
		String id = str(post, "weibo_id");
		String uid = str(post, "uid");
		JSONObject r = person(uid);
		r.put("weibo_id", id);
		r.put("content", str(post, "content"));
		r.put("ctime", str(post, "ctime"));
		r.put("from", "");
		r.put("from2", str(post, "from2"));
		r.put("from_data", "");
		r.put("type", str(post, "type"));
		r.put("type_data", media(post));
		r.put("comment", String.valueOf(count("weibo_comments", c -> id.equals(str(c, "weibo_id")))));
		r.put("praised", String.valueOf(count("weibo_praises", z -> id.equals(str(z, "weibo_id")))));
		r.put("transpond", String.valueOf(posts(w -> id.equals(str(w, "transpond_id"))).size()));
		r.put("ispraised", first("weibo_praises", z -> id.equals(str(z, "weibo_id")) && viewer.equals(str(z, "uid"))) == null ? "0" : "1");
		r.put("favorite_status", collected(viewer, id) ? "1" : "0");
		r.put("follow_status", first("weibo_follows", f -> viewer.equals(str(f, "uid")) && uid.equals(str(f, "fid"))) == null ? "0" : "1");
		r.put("isdel", "1".equals(str(post, "isdel")) ? "1" : "0");
		String topicId = str(post, "topic_id");
		JSONObject topic = find("weibo_topics", "topic_id", topicId);
		if (topic == null) {
			r.put("topicnum", "");
		} else {
			JSONObject t = new JSONObject(true);
			t.put("topic_id", topicId);
			t.put("name", str(topic, "name"));
			t.put("topicnum", String.valueOf(posts(w -> topicId.equals(str(w, "topic_id"))).size()));
			r.put("topicnum", t);
		}
		String tid = str(post, "transpond_id");
		r.put("transpond_id", tid.isEmpty() ? "0" : tid);
		if (!tid.isEmpty() && !"0".equals(tid)) {
			JSONObject t = find("weibo_posts", "weibo_id", tid);
			r.put("tweibo_id", tid);
			r.put("ttype", str(t, "type"));
			r.put("tconent", "1".equals(str(t, "isdel")) ? "此微博已被删除" : str(t, "content"));
			r.put("ttype_data", media(t));
			r.put("tfrom2", str(t, "from2"));
			r.put("tctime", str(t, "ctime"));
			r.put("tuser", person(str(t, "uid")));
		}
		return r;
	}

	/** A copy of the post's type_data (one object may not show twice in a reply), "" if none. */
	private static Object media(JSONObject post) {
		Object d = post == null ? null : post.get("type_data");
		return d instanceof JSONObject ? ((JSONObject) d).clone() : d == null ? "" : d;
	}

	static JSONArray rows(List<JSONObject> posts, String viewer) {
		JSONArray out = new JSONArray();
		for (JSONObject w : posts) {
			out.add(row(w, viewer));
		}
		return out;
	}

	/** How a user shows beside what they wrote: name, picture and badges. */
	static JSONObject person(String uid) {
		JSONObject u = user(uid);
		JSONObject r = new JSONObject(true);
		r.put("uid", uid);
		r.put("uname", StubServer.name(u));
		for (String k : new String[] { "pic", "vfpic", "gfpic", "vftitle" }) {
			r.put(k, str(u, k));
		}
		return r;
	}

	static JSONObject user(String uid) {
		return StubServer.account(uid);
	}

	/** The posts (not deleted) that match, newest first. */
	static List<JSONObject> posts(Predicate<JSONObject> which) {
		return newest("weibo_posts", "weibo_id", w -> !"1".equals(str(w, "isdel")) && which.test(w));
	}

	/** A post that is not deleted, or null. */
	static JSONObject post(String id) {
		JSONObject w = find("weibo_posts", "weibo_id", id);
		return w == null || "1".equals(str(w, "isdel")) ? null : w;
	}

	private static boolean collected(String uid, String weiboId) {
		return first("weibo_collects", c -> uid.equals(str(c, "uid")) && weiboId.equals(str(c, "weibo_id"))) != null;
	}

	static JSONArray list(String key) {
		return StubServer.data().getJSONArray(key);
	}

	private static List<JSONObject> newest(String key, String idKey, Predicate<JSONObject> which) {
		List<JSONObject> out = new ArrayList<>();
		JSONArray all = list(key);
		for (int i = 0; i < all.size(); i++) {
			if (which.test(all.getJSONObject(i))) {
				out.add(all.getJSONObject(i));
			}
		}
		out.sort((a, b) -> number(str(b, idKey), 0) - number(str(a, idKey), 0));
		return out;
	}

	static JSONObject first(String key, Predicate<JSONObject> which) {
		JSONArray all = list(key);
		for (int i = 0; i < all.size(); i++) {
			if (which.test(all.getJSONObject(i))) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	static JSONObject find(String key, String idKey, String id) {
		return id == null || id.isEmpty() ? null : first(key, o -> id.equals(str(o, idKey)));
	}

	private static int count(String key, Predicate<JSONObject> which) {
		int n = 0;
		for (int i = 0; i < list(key).size(); i++) {
			n += which.test(list(key).getJSONObject(i)) ? 1 : 0;
		}
		return n;
	}

	static int nextId(String key, String idKey) {
		int max = 0;
		for (int i = 0; i < list(key).size(); i++) {
			max = Math.max(max, number(str(list(key).getJSONObject(i), idKey), 0));
		}
		return max + 1;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static JSONObject collectReply(String status, String tmpy, String message) {
		JSONObject reply = reply(status, message);
		reply.put("tmpy", tmpy);
		return reply;
	}
}
