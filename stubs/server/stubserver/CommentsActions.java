// Stand-in for the platform's server: course comments (list, my list, add with a score, delete).
package stubserver;

import static stubserver.StubServer.account;
import static stubserver.StubServer.reply;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class CommentsActions {

	private static final String[] KEYS = { "id", "uid", "comment", "ctime", "score", "title" };

	static void register() {
		StubServer.register("TaskLearn/comlist", CommentsActions::courseList);
		StubServer.register("myLearn/mycommentlist", CommentsActions::myList);
		StubServer.register("TaskLearn/addcom", CommentsActions::add);
		StubServer.register("TaskLearn/delcom", CommentsActions::delete);
	}

	private static JSONArray comments() {
		return StubServer.data().getJSONArray("course_comments");
	}

	/** The comments on the course named "title" in project "jid". */
	static Object courseList(Map<String, String> p) {
		String title = p.getOrDefault("title", "");
		return page(p, c -> title.equals(StubServer.str(c, "title")));
	}

	/** The comments that user "uid" wrote in project "jid". */
	static Object myList(Map<String, String> p) {
		String uid = p.getOrDefault("uid", "");
		return page(p, c -> uid.equals(StubServer.str(c, "uid")));
	}

	/** Newest first, "pagerows" a page, page "page" (from 1); each row with its author's name and picture. */
	private static Object page(Map<String, String> p, Predicate<JSONObject> match) {
		String jid = p.getOrDefault("jid", "");
		int page = number(p.get("page"), 1);
		int rows = number(p.get("pagerows"), 20);
		if (jid.isEmpty() || page < 1 || rows < 1) {
			return reply("0", "参数错误！");
		}
		JSONArray all = new JSONArray();
		for (int i = comments().size() - 1; i >= 0; i--) {
			JSONObject c = comments().getJSONObject(i);
			if (jid.equals(StubServer.str(c, "jid")) && match.test(c)) {
				all.add(c);
			}
		}
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * rows; i < Math.min(all.size(), page * rows); i++) {
			JSONObject c = all.getJSONObject(i);
			JSONObject row = new JSONObject(true);
			for (String k : KEYS) {
				row.put(k, StubServer.str(c, k));
			}
			JSONObject user = new JSONObject(true);
			JSONObject account = account(StubServer.str(c, "uid"));
			user.put("uname", StubServer.str(account, "uname"));
			// the app puts the site's address before it
			user.put("pic", account == null ? "" : URI.create(StubServer.str(account, "pic")).getPath());
			row.put("userinfo", user.toJSONString());
			list.add(row);
		}
		JSONObject ok = reply("1", "参数正确！");
		ok.put("list", list.toJSONString());
		return ok;
	}

	/** Adds user "uid"'s comment "com" with score "soc" (1 to 5) on course "title" (cid, pid) of project "jid". */
	static Object add(Map<String, String> p) {
		String com = p.getOrDefault("com", "").trim();
		int score = number(p.get("soc"), 0);
		String title = p.getOrDefault("title", "");
		if (account(p.get("uid")) == null || p.getOrDefault("jid", "").isEmpty() || title.isEmpty() || com.isEmpty()
				|| score < 1 || score > 5) {
			return reply("0", "参数错误！");
		}
		int id = 0;
		for (int i = 0; i < comments().size(); i++) {
			id = Math.max(id, number(StubServer.str(comments().getJSONObject(i), "id"), 0));
		}
		JSONObject c = new JSONObject(true);
		c.put("id", String.valueOf(id + 1));
		c.put("uid", p.get("uid"));
		c.put("jid", p.get("jid"));
		c.put("cid", p.getOrDefault("cid", ""));
		c.put("pid", p.getOrDefault("pid", ""));
		c.put("title", title);
		c.put("comment", com);
		c.put("score", String.valueOf(score));
		c.put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		comments().add(c);
		return reply("1", "操作正确！");
	}

	/** Deletes comment "id". */
	static Object delete(Map<String, String> p) {
		String id = p.getOrDefault("id", "");
		for (int i = 0; i < comments().size(); i++) {
			if (id.equals(StubServer.str(comments().getJSONObject(i), "id"))) {
				comments().remove(i);
				return reply("1", "操作正确！");
			}
		}
		return reply("0", "参数错误！");
	}

	private static int number(String s, int otherwise) {
		try {
			return s == null || s.isEmpty() ? otherwise : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
