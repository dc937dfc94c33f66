// Stand-in for the platform's server: the free course homework actions of the "Freecourse" controller.
package stubserver;

import static stubserver.StubServer.account;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class HomeworkActions {

	/** The kinds of file a homework may be handed in as. */
	private static final List<String> FORMATS = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf",
			"txt", "java", "zip", "rar", "jpg", "png");

	static void register() {
		StubServer.register("freecourse/getwork", HomeworkActions::work);
		StubServer.register("freecourse/uploadworkfile", HomeworkActions::upload);
		StubServer.register("freecourse/subwork", HomeworkActions::submit);
	}

	/**
	 * One homework (pid, chapterid) as the user (uid) sees it: status "1" once handed in, with the
	 * submission and its marking in feedback; work is "" for an unknown homework.
	 */
	static Object work(Map<String, String> p) {
		JSONObject reply = new JSONObject(true);
		JSONObject hw = homework(p);
		if (hw == null || p.getOrDefault("uid", "").isEmpty()) {
			reply.put("message", "参数错误！");
			reply.put("work", "");
			return reply;
		}
		JSONObject sub = submission(p);
		JSONObject work = new JSONObject(true);
		for (String k : new String[] { "workname", "workdescs", "stime", "etime", "type" }) {
			work.put(k, StubServer.str(hw, k));
		}
		work.put("status", sub == null ? "0" : "1");
		if (sub == null) {
			work.put("feedback", "");
		} else {
			JSONObject feedback = new JSONObject(true);
			for (String k : new String[] { "status", "content", "score", "comment", "checkusername", "asstime", "checkfile" }) {
				feedback.put(k, StubServer.str(sub, k));
			}
			String file = StubServer.str(sub, "checkfile");
			feedback.put("checkpath", file.isEmpty() ? "" : "http://" + StubServer.host() + "/data/upload/work/" + file);
			work.put("feedback", feedback);
		}
		reply.put("message", "参数正确！");
		reply.put("work", work);
		return reply;
	}

	/** Keeps an uploaded file (field workfile) of a user and answers its attachid. */
	static Object upload(Map<String, String> p) {
		JSONObject reply = new JSONObject(true);
		String name = p.getOrDefault("workfile", "");
		if (account(p.get("uid")) == null || !p.containsKey("workfile.bytes")) {
			reply.put("message", "参数错误！");
			return reply;
		}
		if (!FORMATS.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT))) {
			reply.put("message", "文件格式不支持");
			return reply;
		}
		JSONArray files = StubServer.data().getJSONArray("homework_attachments");
		int id = 0;
		for (int i = 0; i < files.size(); i++) {
			id = Math.max(id, files.getJSONObject(i).getIntValue("attachid"));
		}
		JSONObject file = new JSONObject(true);
		file.put("attachid", id + 1);
		file.put("uid", p.get("uid"));
		file.put("name", name);
		file.put("bytes", p.get("workfile.bytes"));
		files.add(file);
		reply.put("message", "上传成功");
		reply.put("attachid", id + 1);
		return reply;
	}

	/**
	 * Hands in a homework: the text, or for a files homework the attachid of the user's upload. A
	 * homework already handed in can be handed in again only once its marking handed it back
	 * (status "1"); that submission then waits for marking again.
	 */
	static Object submit(Map<String, String> p) {
		JSONObject hw = homework(p);
		JSONObject user = account(p.get("uid"));
		if (hw == null || user == null || !user.getJSONArray("jids").contains(p.get("jid"))) {
			return reply("0", "参数错误！");
		}
		String content = p.getOrDefault("content", "");
		if ("files".equals(StubServer.str(hw, "type"))) {
			JSONObject file = attachment(content, p.get("uid"));
			if (file == null) {
				return reply("0", "请先上传文件!");
			}
			content = StubServer.str(file, "name");
		} else if (content.trim().isEmpty()) {
			return reply("0", "作业内容不能为空！");
		}
		JSONObject sub = submission(p);
		if (sub != null && !"1".equals(StubServer.str(sub, "status"))) {
			return reply("0", "作业已提交，不能重复提交！");
		}
		if (sub == null) {
			JSONArray subs = StubServer.data().getJSONArray("homework_submissions");
			int id = 0;
			for (int i = 0; i < subs.size(); i++) {
				id = Math.max(id, subs.getJSONObject(i).getIntValue("id"));
			}
			sub = new JSONObject(true);
			sub.put("id", id + 1);
			for (String k : new String[] { "pid", "chapterid", "uid", "jid" }) {
				sub.put(k, p.get(k));
			}
			subs.add(sub);
		}
		sub.put("content", content);
		sub.put("status", "0");
		for (String k : new String[] { "score", "comment", "checkusername", "asstime", "checkfile" }) {
			sub.put(k, "");
		}
		return reply("1", "提交成功！");
	}

	private static JSONObject homework(Map<String, String> p) {
		JSONArray all = StubServer.data().getJSONArray("homeworks");
		for (int i = 0; i < all.size(); i++) {
			JSONObject hw = all.getJSONObject(i);
			if (StubServer.str(hw, "pid").equals(p.get("pid")) && StubServer.str(hw, "chapterid").equals(p.get("chapterid"))) {
				return hw;
			}
		}
		return null;
	}

	private static JSONObject submission(Map<String, String> p) {
		JSONArray all = StubServer.data().getJSONArray("homework_submissions");
		for (int i = 0; i < all.size(); i++) {
			JSONObject s = all.getJSONObject(i);
			if (StubServer.str(s, "pid").equals(p.get("pid")) && StubServer.str(s, "chapterid").equals(p.get("chapterid"))
					&& StubServer.str(s, "uid").equals(p.get("uid"))) {
				return s;
			}
		}
		return null;
	}

	private static JSONObject attachment(String attachid, String uid) {
		JSONArray all = StubServer.data().getJSONArray("homework_attachments");
		for (int i = 0; i < all.size(); i++) {
			JSONObject f = all.getJSONObject(i);
			if (StubServer.str(f, "attachid").equals(attachid) && StubServer.str(f, "uid").equals(uid)) {
				return f;
			}
		}
		return null;
	}

	private static JSONObject reply(String issub, String message) {
		JSONObject reply = new JSONObject(true);
		reply.put("issub", issub);
		reply.put("message", message);
		return reply;
	}
}
