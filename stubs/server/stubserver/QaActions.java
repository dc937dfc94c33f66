// Stand-in for the platform's server: the Q&A actions of the "myLearn", "TaskLearn" and
// "Answerlist" controllers, over one table of questions and their answers (seed-qa.json).
package stubserver;

import static stubserver.StubServer.account;
import static stubserver.StubServer.missing;
import static stubserver.StubServer.page;
import static stubserver.StubServer.reply;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class QaActions {

	private static final String GENERAL = "一般问答";

	static void register() {
		StubServer.register("mylearn/myauslist", QaActions::mine);
		StubServer.register("tasklearn/faqlist", QaActions::course);
		StubServer.register("mylearn/ausinfo", QaActions::replies);
		StubServer.register("tasklearn/fadedit", QaActions::add);
		StubServer.register("tasklearn/delfaq", QaActions::delete);
		StubServer.register("tasklearn/modifyfaq", QaActions::edit);
		StubServer.register("answerlist/ost", QaActions::all);
		StubServer.register("answerlist/detailed", QaActions::detailed);
		StubServer.register("answerlist/publishque", QaActions::publish);
		StubServer.register("answerlist/release_problem", QaActions::courses);
	}

	/** The user's questions (type 1) or the questions the user answered (type 2) in a project. */
	static Object mine(Map<String, String> p) {
		String uid = p.getOrDefault("uid", "");
		String type = p.getOrDefault("type", "");
		Predicate<JSONObject> which = "1".equals(type) ? q -> uid.equals(StubServer.str(q, "uid"))
				: q -> !rows(a -> StubServer.str(q, "id").equals(StubServer.str(a, "fid"))
						&& uid.equals(StubServer.str(a, "uid"))).isEmpty();
		JSONArray list = new JSONArray();
		for (JSONObject q : page(p, questions(p, which))) {
			JSONObject row = new JSONObject(true);
			row.put("id", StubServer.str(q, "id"));
			row.put("uname", uname(StubServer.str(q, "uid")));
			row.put("con", StubServer.str(q, "comment"));
			row.put("ctime", StubServer.str(q, "ctime"));
			row.put("num", answers(q).size() + "");
			row.put("userinfo", userinfo(StubServer.str(q, "uid")));
			list.add(row);
		}
		boolean bad = missing(p, "uid", "jid") || !("1".equals(type) || "2".equals(type));
		return list("message", bad ? "参数错误！" : "参数正确！", "list", list);
	}

	/** A course's questions in a project: the course is sent as "title". */
	static Object course(Map<String, String> p) {
		String title = p.getOrDefault("title", "");
		JSONArray list = new JSONArray();
		for (JSONObject q : page(p, questions(p, q -> title.equals(StubServer.str(q, "title"))))) {
			JSONObject row = new JSONObject(true);
			row.put("id", StubServer.str(q, "id"));
			row.put("uid", StubServer.str(q, "uid"));
			row.put("comment", StubServer.str(q, "comment"));
			row.put("count", answers(q).size() + "");
			row.put("ctime", StubServer.str(q, "ctime"));
			row.put("userinfo", userinfo(StubServer.str(q, "uid")));
			list.add(row);
		}
		return list("message", missing(p, "jid", "title") ? "参数错误！" : "参数正确！", "list", list);
	}

	/** A question's answers, oldest first, page by page. */
	static Object replies(Map<String, String> p) {
		JSONObject q = find(p.get("id"));
		JSONArray ans = new JSONArray();
		if (q != null) {
			for (JSONObject a : page(p, answers(q))) {
				JSONObject row = new JSONObject(true);
				row.put("id", StubServer.str(a, "id"));
				row.put("uid", StubServer.str(a, "uid"));
				row.put("uname", uname(StubServer.str(a, "uid")));
				row.put("con", StubServer.str(a, "comment"));
				row.put("ctime", StubServer.str(a, "ctime"));
				ans.add(row);
			}
		}
		return list("message", q == null || !"0".equals(StubServer.str(q, "fid")) ? "参数错误！" : "参数正确！", "ans", ans);
	}

	/** Type 1 asks a new question in the course "title"; type 2 answers the question "id". */
	static Object add(Map<String, String> p) {
		String type = p.getOrDefault("type", "");
		JSONObject q = find(p.get("id"));
		boolean answer = "2".equals(type);
		if (missing(p, "uid", "jid") || p.getOrDefault("comment", "").trim().isEmpty() || !("1".equals(type) || answer)
				|| answer && (q == null || !"0".equals(StubServer.str(q, "fid")))) {
			return reply("0", "操作失败！");
		}
		insert(p.get("uid"), p.get("jid"), answer ? StubServer.str(q, "id") : "0",
				answer ? StubServer.str(q, "title") : p.getOrDefault("title", ""), p.get("comment"),
				answer ? StubServer.str(q, "vid") : "0");
		return reply("1", "操作成功！");
	}

	/** Deletes a question with its answers, or one answer. */
	static Object delete(Map<String, String> p) {
		JSONObject row = find(p.get("id"));
		if (row == null) {
			return reply("0", "删除失败！");
		}
		StubServer.data().getJSONArray("qa_faqs").removeAll(answers(row));
		StubServer.data().getJSONArray("qa_faqs").remove(row);
		return reply("1", "904");
	}

	/** Changes the text of a question or an answer. */
	static Object edit(Map<String, String> p) {
		JSONObject row = find(p.get("id"));
		if (row == null || p.getOrDefault("content", "").trim().isEmpty()) {
			return reply("0", "修改失败！");
		}
		row.put("comment", p.get("content"));
		return reply("1", "904");
	}

	/** The project's questions: all (type 1), those of a course (2) or the general ones (3). */
	static Object all(Map<String, String> p) {
		String type = p.getOrDefault("type", "");
		Predicate<JSONObject> which = q -> {
			String title = StubServer.str(q, "title");
			return "1".equals(type) || "2".equals(type) && !title.isEmpty() && !GENERAL.equals(title)
					|| "3".equals(type) && GENERAL.equals(title);
		};
		JSONArray list = new JSONArray();
		for (JSONObject q : page(p, questions(p, which))) {
			JSONObject row = entry(q);
			row.put("faceimg", pic(StubServer.str(q, "uid")));
			row.put("ctime", StubServer.str(q, "ctime"));
			list.add(row);
		}
		JSONObject reply = new JSONObject(true);
		reply.put("list", missing(p, "uid", "jid") || list.isEmpty() ? "" : list);
		return reply;
	}

	/** A question with its answers; an answer's ctime is a time stamp in seconds. */
	static Object detailed(Map<String, String> p) {
		JSONObject q = find(p.get("id"));
		JSONObject reply = new JSONObject(true);
		if (q == null || !"0".equals(StubServer.str(q, "fid")) || missing(p, "uid", "jid")) {
			reply.put("question", "");
			reply.put("answerlist", "");
			return reply;
		}
		JSONObject question = entry(q);
		question.put("faceimg", pic(StubServer.str(q, "uid")));
		question.put("ctime", StubServer.str(q, "ctime"));
		JSONArray list = new JSONArray();
		for (JSONObject a : answers(q)) {
			JSONObject row = entry(a);
			row.put("userface", pic(StubServer.str(a, "uid")));
			row.put("ctime", seconds(StubServer.str(a, "ctime")));
			list.add(row);
		}
		reply.put("question", question);
		reply.put("answerlist", list.isEmpty() ? "" : list);
		return reply;
	}

	/** Asks a question: "type" is one of the project's courses, or 一般问答. */
	static Object publish(Map<String, String> p) {
		String type = p.getOrDefault("type", "");
		String comment = p.getOrDefault("comment", "");
		JSONObject reply = new JSONObject(true);
		if (missing(p, "uid", "jid") || comment.trim().isEmpty()
				|| !GENERAL.equals(type) && !courseNames(p.get("jid")).contains(type)) {
			reply.put("message", "提问失败！");
			reply.put("newcomment", "");
			return reply;
		}
		insert(p.get("uid"), p.get("jid"), "0", type, comment, "0");
		reply.put("message", "提问成功！");
		reply.put("newcomment", comment);
		return reply;
	}

	/** The courses of the user's project that a question can be asked in. */
	static Object courses(Map<String, String> p) {
		JSONArray list = new JSONArray();
		JSONObject account = account(p.getOrDefault("uid", ""));
		if (account != null && account.getJSONArray("jids").contains(p.getOrDefault("jid", ""))) {
			for (Object name : courseNames(p.get("jid"))) {
				JSONObject row = new JSONObject(true);
				row.put("type", name);
				list.add(row);
			}
		}
		JSONObject reply = new JSONObject(true);
		reply.put("list", list.isEmpty() ? "" : list);
		return reply;
	}

	/** The keys every row of the Answerlist lists carries (the app reads each one). */
	private static JSONObject entry(JSONObject q) {
		JSONObject row = new JSONObject(true);
		for (String k : new String[] { "id", "uid", "fid", "jid", "comment", "vid" }) {
			row.put(k, StubServer.str(q, k));
		}
		row.put("count", answers(q).size() + "");
		row.put("uname", uname(StubServer.str(q, "uid")));
		row.put("type", StubServer.str(q, "title"));
		return row;
	}

	/** Adds a question (fid "0") or an answer to the question fid; returns its id. */
	static int insert(String uid, String jid, String fid, String title, String comment, String vid) {
		JSONArray faqs = StubServer.data().getJSONArray("qa_faqs");
		int id = 0;
		for (int i = 0; i < faqs.size(); i++) {
			id = Math.max(id, faqs.getJSONObject(i).getIntValue("id"));
		}
		JSONObject row = new JSONObject(true);
		row.put("id", id + 1);
		row.put("uid", uid);
		row.put("jid", jid);
		row.put("fid", fid);
		row.put("title", title);
		row.put("comment", comment);
		row.put("vid", vid);
		row.put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		faqs.add(row);
		return id + 1;
	}

	private static List<JSONObject> rows(Predicate<JSONObject> which) {
		List<JSONObject> out = new ArrayList<>();
		JSONArray faqs = StubServer.data().getJSONArray("qa_faqs");
		for (int i = 0; i < faqs.size(); i++) {
			if (which.test(faqs.getJSONObject(i))) {
				out.add(faqs.getJSONObject(i));
			}
		}
		return out;
	}

	/** The project's questions that match, newest (highest id) first. */
	private static List<JSONObject> questions(Map<String, String> p, Predicate<JSONObject> which) {
		String jid = p.getOrDefault("jid", "");
		List<JSONObject> out = rows(q -> "0".equals(StubServer.str(q, "fid")) && jid.equals(StubServer.str(q, "jid"))
				&& which.test(q));
		out.sort((a, b) -> b.getIntValue("id") - a.getIntValue("id"));
		return out;
	}

	/** A question's answers, oldest first. */
	private static List<JSONObject> answers(JSONObject q) {
		String id = StubServer.str(q, "id");
		return rows(a -> id.equals(StubServer.str(a, "fid")));
	}

	static JSONObject find(String id) {
		return StubServer.byId("qa_faqs", id);
	}

	private static JSONObject list(String messageKey, String message, String listKey, JSONArray rows) {
		JSONObject reply = new JSONObject(true);
		reply.put(messageKey, message);
		reply.put(listKey, rows.isEmpty() ? "" : rows);
		return reply;
	}

	private static JSONArray courseNames(String jid) {
		JSONArray names = StubServer.data().getJSONObject("qa_courses").getJSONArray(jid == null ? "" : jid);
		return names == null ? new JSONArray() : names;
	}

	private static String uname(String uid) {
		return StubServer.str(account(uid), "uname");
	}

	/** The avatar's path on this server (the app puts its own host in front). */
	private static String pic(String uid) {
		return StubServer.str(account(uid), "pic").replaceFirst("^https?://[^/]+", "");
	}

	/** The asker's card that the course lists carry as "userinfo". */
	private static JSONObject userinfo(String uid) {
		JSONObject info = new JSONObject(true);
		info.put("uname", uname(uid));
		info.put("pic", pic(uid));
		info.put("vfpic", "");
		info.put("vftitle", "");
		info.put("reason", "");
		return info;
	}

	private static String seconds(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() / 1000 + "";
		} catch (ParseException e) {
			return "0";
		}
	}
}
