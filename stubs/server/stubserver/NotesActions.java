// Stand-in for the platform's server: the notes actions of the "myLearn" and "TaskLearn" controllers.
package stubserver;

import static stubserver.StubServer.missing;
import static stubserver.StubServer.page;
import static stubserver.StubServer.reply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class NotesActions {

	static void register() {
		StubServer.register("mylearn/mynotelist", NotesActions::myNotes);
		StubServer.register("tasklearn/notelist", NotesActions::videoNotes);
		StubServer.register("tasklearn/doaddnote", NotesActions::add);
		StubServer.register("mylearn/editnoteinfo", NotesActions::edit);
		StubServer.register("mylearn/delmynote", NotesActions::delete);
	}

	/** The user's notes in a project, newest first, each with its course's name from the course list. */
	static Object myNotes(Map<String, String> p) {
		JSONArray rows = new JSONArray();
		for (JSONObject n : page(p, matching(p, "uid", "jid"))) {
			JSONObject row = new JSONObject(true);
			row.put("id", n.getIntValue("id"));
			row.put("con", StubServer.str(n, "con"));
			row.put("ctime", StubServer.str(n, "ctime"));
			row.put("ctitle", StubServer.str(CoursesActions.course(StubServer.str(n, "cid"), null), "coursename"));
			rows.add(row);
		}
		return list(p, rows, "uid", "jid");
	}

	/** The user's notes on one video (cid, pid, vid), newest first. */
	static Object videoNotes(Map<String, String> p) {
		JSONArray rows = new JSONArray();
		for (JSONObject n : page(p, matching(p, "uid", "jid", "cid", "pid", "vid"))) {
			JSONObject row = new JSONObject(true);
			row.put("id", n.getIntValue("id"));
			row.put("comment", StubServer.str(n, "con"));
			row.put("ctime", StubServer.str(n, "ctime"));
			rows.add(row);
		}
		return list(p, rows, "uid", "jid", "vid");
	}

	/** Adds a note on a video; an empty note or one without user, project or video is refused. */
	static Object add(Map<String, String> p) {
		if (missing(p, "uid", "jid", "vid", "comment") || p.get("comment").trim().isEmpty()) {
			return reply("0", "参数错误！");
		}
		JSONArray notes = StubServer.data().getJSONArray("notes");
		int id = 0;
		for (int i = 0; i < notes.size(); i++) {
			id = Math.max(id, notes.getJSONObject(i).getIntValue("id"));
		}
		JSONObject note = new JSONObject(true);
		note.put("id", id + 1);
		for (String k : new String[] { "uid", "jid", "cid", "pid", "vid" }) {
			note.put(k, p.getOrDefault(k, ""));
		}
		note.put("con", p.get("comment"));
		note.put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		notes.add(note);
		return reply("1", "操作正确！");
	}

	static Object edit(Map<String, String> p) {
		JSONObject note = find(p.get("id"));
		if (note == null || p.getOrDefault("con", "").trim().isEmpty()) {
			return reply("0", "修改笔记失败！");
		}
		note.put("con", p.get("con"));
		return reply("1", "修改笔记成功！");
	}

	static Object delete(Map<String, String> p) {
		JSONObject note = find(p.get("id"));
		if (note == null) {
			return reply("0", "删除失败！");
		}
		StubServer.data().getJSONArray("notes").remove(note);
		return reply("1", "删除成功！");
	}

	/** The notes whose fields equal the given parameters, newest (highest id) first. */
	private static List<JSONObject> matching(Map<String, String> p, String... keys) {
		List<JSONObject> out = new ArrayList<>();
		JSONArray notes = StubServer.data().getJSONArray("notes");
		for (int i = 0; i < notes.size(); i++) {
			JSONObject n = notes.getJSONObject(i);
			boolean all = true;
			for (String k : keys) {
				all &= StubServer.str(n, k).equals(p.getOrDefault(k, ""));
			}
			if (all) {
				out.add(n);
			}
		}
		out.sort((a, b) -> b.getIntValue("id") - a.getIntValue("id"));
		return out;
	}

	/** The list reply: "list" is "" when nothing is left; a request without its keys is refused. */
	private static JSONObject list(Map<String, String> p, JSONArray rows, String... required) {
		JSONObject reply = new JSONObject(true);
		reply.put("message", missing(p, required) ? "参数错误！" : "参数正确！");
		reply.put("list", rows.isEmpty() ? "" : rows);
		return reply;
	}

	private static JSONObject find(String id) {
		return StubServer.byId("notes", id);
	}
}
