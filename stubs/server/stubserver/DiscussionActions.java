// Stand-in for the platform's server: the discussion actions of the "Freecourse" controller.
package stubserver;

import static stubserver.StubServer.missing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * A discussion activity of a free course (discuss_chapters, by chapter id) holds topics, and a
 * topic holds replies (discuss_posts: a topic has fid "0", a reply the id of its topic).
 */
class DiscussionActions {

	static void register() {
		StubServer.register("freecourse/gettopdiscuss", DiscussionActions::topics);
		StubServer.register("freecourse/getdiscuss", DiscussionActions::replies);
		StubServer.register("freecourse/adddiscuss", DiscussionActions::add);
		StubServer.register("freecourse/deldiscuss", DiscussionActions::delete);
		StubServer.register("freecourse/savediscuss", DiscussionActions::save);
	}

	/** The activity's name (its catalogue entry's title), description and topics in the user's project, newest first. */
	static Object topics(Map<String, String> p) {
		JSONObject chapter = StubServer.data().getJSONObject("discuss_chapters").getJSONObject(p.getOrDefault("chapterid", ""));
		JSONObject entry = StubServer.byId("fc_chapters", p.get("chapterid"));
		if (chapter == null || entry == null || !StubServer.str(chapter, "pid").equals(p.get("pid"))
				|| !StubServer.str(entry, "cid").equals(p.get("cid"))) {
			return listReply("0", "参数错误！", new JSONArray());
		}
		JSONObject reply = listReply("1", "参数正确！", page(p, posts(p.get("chapterid"), "0", p.get("jid"))));
		reply.put("chapterid", p.get("chapterid"));
		reply.put("chaptername", StubServer.str(entry, "cdetailtitle"));
		reply.put("chapterbewrite", StubServer.str(chapter, "chapterbewrite"));
		return reply;
	}

	/** The replies to one topic (discussid), newest first. */
	static Object replies(Map<String, String> p) {
		JSONObject topic = find(p.get("discussid"));
		if (topic == null || !StubServer.str(topic, "themeid").equals(p.get("chapterid"))) {
			return listReply("0", "参数错误！", new JSONArray());
		}
		return listReply("1", "参数正确！", page(p, posts(p.get("chapterid"), p.get("discussid"), p.get("jid"))));
	}

	/** A new topic (fid "0", with a title) or a reply to topic fid. */
	static Object add(Map<String, String> p) {
		String fid = p.getOrDefault("fid", "0");
		boolean topic = "0".equals(fid);
		JSONObject parent = topic ? null : find(fid);
		if (missing(p, "pid", "jid", "uid", "chapterid") || p.getOrDefault("content", "").trim().isEmpty()
				|| (topic && p.getOrDefault("title", "").trim().isEmpty()) || (!topic && parent == null)
				|| StubServer.data().getJSONObject("discuss_chapters").getJSONObject(p.get("chapterid")) == null) {
			JSONObject fail = new JSONObject(true);
			fail.put("status", "0");
			fail.put("message", "参数错误！");
			fail.put("discussrid", "");
			return fail;
		}
		JSONArray all = StubServer.data().getJSONArray("discuss_posts");
		int id = 0;
		for (int i = 0; i < all.size(); i++) {
			id = Math.max(id, all.getJSONObject(i).getIntValue("id"));
		}
		JSONObject post = new JSONObject(true);
		post.put("id", String.valueOf(id + 1));
		post.put("fid", fid);
		post.put("themeid", p.get("chapterid"));
		for (String k : new String[] { "pid", "jid", "uid", "title", "content" }) {
			post.put(k, p.getOrDefault(k, ""));
		}
		post.put("ctime", String.valueOf(System.currentTimeMillis() / 1000));
		all.add(post);
		JSONObject ok = new JSONObject(true);
		ok.put("status", "1");
		ok.put("message", "操作正确！");
		ok.put("discussrid", post.getString("id"));
		return ok;
	}

	/** Deletes the user's own topic (with its replies) or reply. */
	static Object delete(Map<String, String> p) {
		JSONObject post = find(p.get("postid"));
		if (post == null || !StubServer.str(post, "uid").equals(p.get("uid"))) {
			return saveReply("0", post == null ? "删除失败" : "只能删除自己的讨论");
		}
		JSONArray all = StubServer.data().getJSONArray("discuss_posts");
		all.removeIf(o -> o == post || StubServer.str((JSONObject) o, "fid").equals(StubServer.str(post, "id")));
		return saveReply("4", "删除成功");
	}

	/** Changes the user's own topic or reply; an empty title keeps the old one. */
	static Object save(Map<String, String> p) {
		JSONObject post = find(p.get("postid"));
		if (post == null || !StubServer.str(post, "uid").equals(p.get("uid"))
				|| p.getOrDefault("content", "").trim().isEmpty()) {
			return saveReply("0", "更新失败");
		}
		if (!p.getOrDefault("title", "").trim().isEmpty() && "0".equals(StubServer.str(post, "fid"))) {
			post.put("title", p.get("title"));
		}
		post.put("content", p.get("content"));
		return saveReply("4", "更新成功");
	}

	/** The posts under themeid with the given fid in project jid, newest first, as the app reads them. */
	private static List<JSONObject> posts(String themeid, String fid, String jid) {
		List<JSONObject> out = new ArrayList<>();
		JSONArray all = StubServer.data().getJSONArray("discuss_posts");
		for (int i = 0; i < all.size(); i++) {
			JSONObject post = all.getJSONObject(i);
			if (StubServer.str(post, "themeid").equals(themeid) && StubServer.str(post, "fid").equals(fid)
					&& StubServer.str(post, "jid").equals(jid)) {
				out.add(row(post));
			}
		}
		out.sort((a, b) -> b.getIntValue("id") - a.getIntValue("id"));
		return out;
	}

	private static JSONObject row(JSONObject post) {
		JSONObject row = new JSONObject(true);
		for (String k : new String[] { "id", "uid", "themeid", "title", "content", "ctime" }) {
			row.put(k, StubServer.str(post, k));
		}
		int num = 0;
		JSONArray all = StubServer.data().getJSONArray("discuss_posts");
		for (int i = 0; i < all.size(); i++) {
			num += StubServer.str(all.getJSONObject(i), "fid").equals(row.getString("id")) ? 1 : 0;
		}
		row.put("num", String.valueOf(num));
		JSONObject account = StubServer.account(row.getString("uid"));
		row.put("username", StubServer.str(account, "realname"));
		// the list loads the picture by its full address, as the chat does
		row.put("userimg", StubServer.address(StubServer.str(account, "pic")));
		row.put("certification", "[]");
		return row;
	}

	/** Page "page" (from 1) of "pagenum" rows. */
	private static JSONArray page(Map<String, String> p, List<JSONObject> all) {
		JSONArray out = new JSONArray();
		out.addAll(StubServer.page(p, all, "page", "pagenum", 20));
		return out;
	}

	/** discusslist is "" when the page is empty. */
	private static JSONObject listReply(String status, String message, JSONArray rows) {
		JSONObject reply = new JSONObject(true);
		reply.put("status", status);
		reply.put("message", message);
		reply.put("discusslist", rows.isEmpty() ? "" : rows);
		return reply;
	}

	private static JSONObject saveReply(String issave, String message) {
		JSONObject reply = new JSONObject(true);
		reply.put("issave", issave);
		reply.put("message", message);
		return reply;
	}

	private static JSONObject find(String id) {
		return StubServer.byId("discuss_posts", id);
	}
}
