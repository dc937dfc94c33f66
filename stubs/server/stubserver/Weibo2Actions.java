// Stand-in for the platform's server: the microblog's picture upload, topics, search, follows, fans
// and @ lists of the "weibo" controller, over the weibo_* data of seed-weibo.json and the people of
// seed.json's accounts.
package stubserver;

import static stubserver.StubServer.str;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Weibo2Actions {

	private static final List<String> PICTURES = Arrays.asList("jpg", "jpeg", "png", "gif");
	private static final Pattern TOPIC = Pattern.compile("#([^#]+)#");

	static void register() {
		StubServer.register("weibo/before_publish", Weibo2Actions::upload);
		StubServer.register("weibo/topiclist", Weibo2Actions::topics);
		StubServer.register("weibo/seachindex", Weibo2Actions::search);
		StubServer.register("weibo/dosfollow", Weibo2Actions::follow);
		StubServer.register("weibo/desfollow", Weibo2Actions::unfollow);
		StubServer.register("weibo/fowusor", Weibo2Actions::relation);
		StubServer.register("weibo/contfollwlist", Weibo2Actions::people);
		StubServer.register("weibo/atmelist", Weibo2Actions::atMe);
	}

	/**
	 * Keeps a post's picture (multipart field pic) and answers its id as type_data, which
	 * dosaveweibo then takes with type "1" (boolen); boolen "0" refuses a missing file or one that
	 * is no picture.
	 */
	static Object upload(Map<String, String> p) {
		JSONObject out = new JSONObject(true);
		String name = p.getOrDefault("pic", "");
		if (!p.containsKey("pic.bytes") || !PICTURES.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT))) {
			out.put("boolen", "0");
			out.put("message", "图片格式不支持");
			return out;
		}
		String id = String.valueOf(WeiboActions.nextId("weibo_media", "id"));
		String path = "/public/weibo/upload/" + id + name.substring(name.lastIndexOf('.'));
		StubServer.data().getJSONObject("files").put(path, "base64:" + p.get("pic.bytes"));
		WeiboActions.list("weibo_media").add(new JSONObject(true).fluentPut("id", id).fluentPut("picurl", path));
		out.put("boolen", "1");
		out.put("type_data", id);
		out.put("message", "上传成功");
		return out;
	}

	/** The topic id of the first "#name#" in text, the topic made in project jid if new; "" if none. */
	static String topicOf(String jid, String text) {
		Matcher m = TOPIC.matcher(text == null ? "" : text);
		if (!m.find()) {
			return "";
		}
		String name = m.group(1).trim();
		JSONObject topic = WeiboActions.first("weibo_topics", t -> jid.equals(str(t, "jid")) && name.equals(str(t, "name")));
		if (topic == null) {
			topic = new JSONObject(true);
			topic.put("topic_id", String.valueOf(WeiboActions.nextId("weibo_topics", "topic_id")));
			topic.put("jid", jid);
			topic.put("name", name);
			topic.put("recommend", "0");
			topic.put("ctime", WeiboActions.now());
			WeiboActions.list("weibo_topics").add(topic);
		}
		return str(topic, "topic_id");
	}

	/** The project's topics, newest first (newlist), and the recommended ones (tuilist). */
	static Object topics(Map<String, String> p) {
		if (StubServer.missing(p, "jid")) {
			return StubServer.reply("0", "参数错误！");
		}
		JSONArray fresh = new JSONArray();
		JSONArray recommended = new JSONArray();
		JSONArray all = WeiboActions.list("weibo_topics");
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject t = all.getJSONObject(i);
			if (p.get("jid").equals(str(t, "jid"))) {
				String id = str(t, "topic_id");
				JSONObject row = new JSONObject(true).fluentPut("topic_id", id).fluentPut("name", str(t, "name"))
						.fluentPut("count", String.valueOf(WeiboActions.posts(w -> id.equals(str(w, "topic_id"))).size()));
				fresh.add(row);
				if ("1".equals(str(t, "recommend"))) {
					recommended.add(row.clone());
				}
			}
		}
		JSONObject out = StubServer.reply("1", "参数正确！");
		out.put("newlist", fresh);
		out.put("tuilist", recommended);
		return out;
	}

	/**
	 * Users of the project whose name holds key (type "1", each with uid's follow state towards
	 * them) or its posts whose text holds it (type "2"), a page of them.
	 */
	static Object search(Map<String, String> p) {
		String key = p.getOrDefault("key", "").trim();
		if (StubServer.missing(p, "jid", "uid") || key.isEmpty()) {
			return StubServer.reply("0", "关键字不能为空");
		}
		String jid = p.get("jid");
		JSONArray list = new JSONArray();
		if ("1".equals(p.get("type"))) {
			List<JSONObject> found = new ArrayList<>();
			for (Object o : StubServer.data().getJSONArray("accounts")) {
				String uid = str((JSONObject) o, "uid");
				if (member(uid, jid) && StubServer.name((JSONObject) o).contains(key)) {
					found.add(WeiboActions.person(uid).fluentPut("isfollow", state(p.get("uid"), uid)));
				}
			}
			list.addAll(StubServer.page(p, found));
		} else if ("2".equals(p.get("type"))) {
			list = WeiboActions.rows(StubServer.page(p, WeiboActions.posts(w -> jid.equals(str(w, "jid"))
					&& str(w, "content").contains(key))), p.get("uid"));
		} else {
			return StubServer.reply("0", "参数错误！");
		}
		JSONObject out = StubServer.reply("1", "参数正确！");
		out.put("list", list);
		return out;
	}

	/** uid follows fid; tmpy is their state after (see state). */
	static Object follow(Map<String, String> p) {
		String uid = p.getOrDefault("uid", "");
		String fid = p.getOrDefault("fid", "");
		if (uid.isEmpty() || WeiboActions.user(fid) == null) {
			return StubServer.reply("0", "用户不存在");
		}
		if (uid.equals(fid)) {
			return StubServer.reply("0", "不能关注自己");
		}
		JSONObject out;
		if (follows(uid, fid)) {
			out = StubServer.reply("0", "已经关注过了");
		} else {
			WeiboActions.list("weibo_follows").add(new JSONObject(true).fluentPut("uid", uid).fluentPut("fid", fid)
					.fluentPut("ctime", WeiboActions.now()));
			out = StubServer.reply("1", "关注成功");
		}
		out.put("tmpy", state(uid, fid));
		return out;
	}

	/** uid stops following fid; tmpy is their state after. */
	static Object unfollow(Map<String, String> p) {
		String uid = p.getOrDefault("uid", "");
		String fid = p.getOrDefault("fid", "");
		JSONObject f = WeiboActions.first("weibo_follows", x -> uid.equals(str(x, "uid")) && fid.equals(str(x, "fid")));
		JSONObject out;
		if (f == null) {
			out = StubServer.reply("0", "没有关注该用户");
		} else {
			WeiboActions.list("weibo_follows").remove(f);
			out = StubServer.reply("1", "已取消关注");
		}
		out.put("tmpy", state(uid, fid));
		return out;
	}

	/** The follow state of uid towards oid. */
	static Object relation(Map<String, String> p) {
		if (StubServer.missing(p, "uid", "oid") || WeiboActions.user(p.get("oid")) == null) {
			return StubServer.reply("0", "用户不存在");
		}
		JSONObject out = StubServer.reply("1", "参数正确！");
		out.put("tmpy", state(p.get("uid"), p.get("oid")));
		return out;
	}

	/**
	 * Whom uid follows (type "1") or who follows uid (any other type), last followed first, each
	 * with uid's follow state towards them; a page of them.
	 */
	static Object people(Map<String, String> p) {
		String uid = p.getOrDefault("uid", "");
		if (WeiboActions.user(uid) == null) {
			return StubServer.reply("0", "用户不存在");
		}
		boolean following = "1".equals(p.get("type"));
		List<JSONObject> found = new ArrayList<>();
		JSONArray all = WeiboActions.list("weibo_follows");
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject f = all.getJSONObject(i);
			String other = following ? str(f, "fid") : str(f, "uid");
			if (uid.equals(following ? str(f, "uid") : str(f, "fid"))) {
				JSONObject row = new JSONObject(true);
				row.put("fid", other);
				row.put("uname", StubServer.name(WeiboActions.user(other)));
				row.put("pic", str(WeiboActions.user(other), "pic"));
				row.put("isfollow", state(uid, other));
				found.add(row);
			}
		}
		JSONObject out = StubServer.reply("1", "参数正确！");
		out.put("follwlist", StubServer.page(p, found));
		return out;
	}

	/** The project's posts that mention uid (friends), newest first; a page of them. */
	static Object atMe(Map<String, String> p) {
		if (StubServer.missing(p, "jid", "uid")) {
			return StubServer.reply("0", "参数错误！");
		}
		List<JSONObject> posts = WeiboActions.posts(w -> p.get("jid").equals(str(w, "jid"))
				&& Arrays.asList(str(w, "friends").split(",")).contains(p.get("uid")));
		JSONObject out = StubServer.reply("1", "参数正确！");
		out.put("list", WeiboActions.rows(StubServer.page(p, posts), p.get("uid")));
		return out;
	}

	/** "1" each follows the other, "2" uid follows other only, "3" other follows uid only, "0" neither. */
	static String state(String uid, String other) {
		boolean to = follows(uid, other);
		boolean from = follows(other, uid);
		return to && from ? "1" : to ? "2" : from ? "3" : "0";
	}

	private static boolean follows(String uid, String fid) {
		return WeiboActions.first("weibo_follows", f -> uid.equals(str(f, "uid")) && fid.equals(str(f, "fid"))) != null;
	}

	private static boolean member(String uid, String jid) {
		JSONArray jids = WeiboActions.user(uid).getJSONArray("jids");
		return jids != null && jids.contains(jid);
	}
}
