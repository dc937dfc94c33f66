// Stand-in for the platform's server: the free course actions ("Freecourse", "Freecourselog",
// "Video" and the course Q&A list and learnt mark that the free course screens call).
package stubserver;

import static stubserver.StubServer.missing;
import static stubserver.StubServer.reply;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class FreeCourseActions {

	static void register() {
		StubServer.register("freecourse/gettopchapter", FreeCourseActions::catalogue);
		StubServer.register("freecourse/getchapter", FreeCourseActions::chapter);
		StubServer.register("freecourse/getrichtext", FreeCourseActions::richText);
		StubServer.register("freecourse/getfile", FreeCourseActions::file);
		StubServer.register("freecourse/getfolder", FreeCourseActions::folder);
		StubServer.register("freecourselog/startstudy", FreeCourseActions::startStudy);
		StubServer.register("freecourselog/endstudy", FreeCourseActions::endStudy);
		StubServer.register("learn/chapterclick", FreeCourseActions::learnt);
		StubServer.register("video/videoinfo", FreeCourseActions::videoInfo);
		StubServer.register("video/videochapterlist", FreeCourseActions::videoList);
	}

	/**
	 * A course's catalogue: its top chapters (pid "0"), or for a MOOC course (type 2109) every
	 * chapter, section and lesson, in order.
	 */
	static Object catalogue(Map<String, String> p) {
		JSONObject course = course(p.get("cid"));
		if (course == null) {
			return reply("0", "参数错误！");
		}
		boolean all = "2109".equals(StubServer.str(course, "type"));
		JSONArray list = new JSONArray();
		for (JSONObject c : entries(p.get("cid"))) {
			if (all || "0".equals(StubServer.str(c, "pid"))) {
				list.add(listed(c));
			}
		}
		JSONObject reply = reply("1", "参数正确！");
		reply.put("chapterlist", list);
		return reply;
	}

	/** A chapter followed by everything below it, in order. */
	static Object chapter(Map<String, String> p) {
		JSONObject top = entry(p.get("chapterid"));
		if (top == null || !StubServer.str(top, "cid").equals(p.getOrDefault("cid", ""))) {
			return reply("0", "参数错误！");
		}
		JSONArray list = new JSONArray();
		list.add(listed(top));
		addBelow(p.get("cid"), StubServer.str(top, "id"), list);
		JSONObject reply = reply("1", "参数正确！");
		reply.put("chapterlist", list);
		return reply;
	}

	private static void addBelow(String cid, String id, JSONArray into) {
		for (JSONObject c : entries(cid)) {
			if (id.equals(StubServer.str(c, "pid"))) {
				into.add(listed(c));
				addBelow(cid, StubServer.str(c, "id"), into);
			}
		}
	}

	/**
	 * The lesson's rich text; its html goes url-encoded in "other", as the app decodes it, a
	 * picture's path ("/...") as its address on this server.
	 */
	static Object richText(Map<String, String> p) {
		JSONObject c = entry(p.get("chapterid"));
		if (c == null || !"richtext".equals(StubServer.str(c, "content_type"))) {
			return reply("0", "参数错误！");
		}
		JSONObject text = (JSONObject) c.clone();
		String html = StubServer.str(c, "html").replace("src=\"/", "src=\"http://" + StubServer.host() + "/");
		text.put("other", URLEncoder.encode(html, StandardCharsets.UTF_8));
		text.remove("html");
		JSONObject reply = reply("1", "参数正确！");
		reply.put("richtext", text);
		return reply;
	}

	/** The address of a "files" entry's file. */
	static Object file(Map<String, String> p) {
		JSONObject c = entry(p.get("chapterid"));
		if (c == null || !"files".equals(StubServer.str(c, "content_type"))) {
			return reply("0", "文件不存在！");
		}
		JSONObject reply = reply("1", "参数正确！");
		reply.put("filepath", StubServer.address(StubServer.str(c, "path")));
		return reply;
	}

	/** The files of a "folder" entry; "folder" is "" when it has none. */
	static Object folder(Map<String, String> p) {
		JSONArray files = new JSONArray();
		JSONArray all = StubServer.data().getJSONArray("fc_folder_files");
		for (int i = 0; i < all.size(); i++) {
			JSONObject f = all.getJSONObject(i);
			if (StubServer.str(f, "chapterid").equals(p.getOrDefault("chapterid", ""))) {
				JSONObject row = new JSONObject(true);
				row.put("fileName", StubServer.str(f, "fileName"));
				row.put("filePath", StubServer.address(StubServer.str(f, "filePath")));
				files.add(row);
			}
		}
		JSONObject reply = reply("1", entry(p.get("chapterid")) == null ? "参数错误！" : "参数正确！");
		reply.put("folder", files.isEmpty() ? "" : files);
		return reply;
	}

	/** Opens a study log of a user on a chapter; its id comes back as studylogid. */
	static Object startStudy(Map<String, String> p) {
		if (missing(p, "uid", "jid", "chapterid", "cid")) {
			return reply("0", "参数错误！");
		}
		JSONArray logs = StubServer.data().getJSONArray("study_logs");
		JSONObject log = new JSONObject(true);
		log.put("id", String.valueOf(logs.size() + 1));
		for (String k : new String[] { "uid", "jid", "chapterid", "pid", "cid" }) {
			log.put(k, p.getOrDefault(k, ""));
		}
		log.put("stime", now());
		log.put("etime", "");
		logs.add(log);
		JSONObject reply = reply("1", "参数正确！");
		reply.put("studylogid", log.getString("id"));
		return reply;
	}

	/** Closes a study log; one already closed or unknown is refused. */
	static Object endStudy(Map<String, String> p) {
		JSONArray logs = StubServer.data().getJSONArray("study_logs");
		for (int i = 0; i < logs.size(); i++) {
			JSONObject log = logs.getJSONObject(i);
			if (StubServer.str(log, "id").equals(p.getOrDefault("id", "")) && StubServer.str(log, "etime").isEmpty()) {
				log.put("etime", now());
				return reply("1", "操作正确！");
			}
		}
		return reply("0", "参数错误！");
	}

	/** Marks a lesson (vid) of a course as learnt by the user. */
	static Object learnt(Map<String, String> p) {
		if (missing(p, "uid", "jid", "cid", "vid")) {
			return reply("0", "修改失败！");
		}
		JSONObject mark = new JSONObject(true);
		for (String k : new String[] { "uid", "jid", "cid", "pid", "vid" }) {
			mark.put(k, p.getOrDefault(k, ""));
		}
		StubServer.data().getJSONArray("learnt").add(mark);
		return reply("1", "修改成功！");
	}

	/** A video course's introduction, with the user's progress (videos passed, in percent). */
	static Object videoInfo(Map<String, String> p) {
		JSONObject course = course(p.get("cid"));
		if (course == null || missing(p, "uid")) {
			return reply("0", "参数错误！");
		}
		List<JSONObject> videos = videos(p.get("cid"));
		int passed = 0;
		for (JSONObject v : videos) {
			passed += "1".equals(pass(p.get("uid"), v)) ? 1 : 0;
		}
		JSONObject info = new JSONObject(true);
		info.put("coursename", StubServer.str(course, "name"));
		info.put("courseinfo", StubServer.str(course, "info"));
		info.put("speaker", StubServer.str(course, "speaker"));
		info.put("coverimages", StubServer.address(StubServer.str(course, "cover")));
		info.put("examid", StubServer.str(course, "examid"));
		info.put("complete", String.valueOf(videos.isEmpty() ? 0 : passed * 100 / videos.size()));
		info.put("alltime", StubServer.str(course, "alltime"));
		JSONObject reply = reply("1", "参数正确！");
		reply.put("couinfo", info);
		return reply;
	}

	/**
	 * A video course's videos with the user's state of each ("pass": "1" passed, "2" its exam is
	 * due, "3" too little time yet, "" not started); "vid" is the first one not passed. A lesson's
	 * "url" that is a path goes as its address on this server; a text lesson's (2106) html goes
	 * url-encoded in its place, as the app decodes it.
	 */
	static Object videoList(Map<String, String> p) {
		if (course(p.get("cid")) == null || missing(p, "uid")) {
			return reply("0", "参数错误！");
		}
		JSONArray list = new JSONArray();
		String current = "";
		for (JSONObject v : videos(p.get("cid"))) {
			JSONObject row = new JSONObject(true);
			for (String k : new String[] { "id", "title", "etime", "url", "ctime", "sid", "exam" }) {
				row.put(k, StubServer.str(v, k));
			}
			row.put("url", v.containsKey("html") ? URLEncoder.encode(StubServer.str(v, "html"), StandardCharsets.UTF_8)
					: StubServer.address(row.getString("url")));
			row.put("pass", pass(p.get("uid"), v));
			if (current.isEmpty() && !"1".equals(row.getString("pass"))) {
				current = row.getString("id");
			}
			list.add(row);
		}
		JSONObject reply = reply("1", "参数正确！");
		reply.put("vid", current);
		reply.put("list", list);
		return reply;
	}

	/** A catalogue entry as it is listed: its file's or video's path as its address on this server. */
	private static JSONObject listed(JSONObject c) {
		JSONObject row = (JSONObject) c.clone();
		if (row.containsKey("path")) {
			row.put("path", StubServer.address(StubServer.str(c, "path")));
		}
		return row;
	}

	/**
	 * The user's state of a lesson from what the app reports of their study of it: the minutes of it
	 * (study_time, under its etime) against its length (ctime, in seconds), then its exam when it has
	 * one (the user's row of exams for the lesson's sid and exam, passed). The seed's fc_video_pass
	 * states are earlier records: "1" passed, "2" its time studied, "3" some of it.
	 */
	private static String pass(String uid, JSONObject video) {
		JSONObject states = StubServer.data().getJSONObject("fc_video_pass").getJSONObject(uid);
		String earlier = StubServer.str(states, StubServer.str(video, "id"));
		int minutes = 0;
		JSONArray times = StubServer.data().getJSONArray("study_time");
		for (int i = 0; i < times.size(); i++) {
			JSONObject t = times.getJSONObject(i);
			if (StubServer.str(t, "uid").equals(uid) && StubServer.str(t, "vid").equals(StubServer.str(video, "etime"))) {
				minutes += t.getIntValue("minutes");
			}
		}
		if ("1".equals(earlier)) {
			return "1";
		}
		if (!"2".equals(earlier) && minutes * 60 < StubServer.number(StubServer.str(video, "ctime"), 0)) {
			return minutes > 0 || "3".equals(earlier) ? "3" : "";
		}
		JSONArray exams = StubServer.data().getJSONArray("exams");
		for (int i = 0; i < exams.size(); i++) {
			JSONObject e = exams.getJSONObject(i);
			if (StubServer.str(e, "uid").equals(uid) && StubServer.str(e, "id").equals(StubServer.str(video, "sid"))
					&& StubServer.str(e, "examid").equals(StubServer.str(video, "exam")) && "1".equals(StubServer.str(e, "passed"))) {
				return "1";
			}
		}
		return StubServer.str(video, "exam").isEmpty() ? "1" : "2";
	}

	private static List<JSONObject> videos(String cid) {
		List<JSONObject> out = new ArrayList<>();
		JSONArray all = StubServer.data().getJSONArray("fc_videos");
		for (int i = 0; i < all.size(); i++) {
			if (StubServer.str(all.getJSONObject(i), "cid").equals(cid)) {
				out.add(all.getJSONObject(i));
			}
		}
		return out;
	}

	private static JSONObject course(String cid) {
		return cid == null ? null : StubServer.data().getJSONObject("fc_courses").getJSONObject(cid);
	}

	private static List<JSONObject> entries(String cid) {
		List<JSONObject> out = new ArrayList<>();
		JSONArray all = StubServer.data().getJSONArray("fc_chapters");
		for (int i = 0; i < all.size(); i++) {
			if (StubServer.str(all.getJSONObject(i), "cid").equals(cid)) {
				out.add(all.getJSONObject(i));
			}
		}
		return out;
	}

	private static JSONObject entry(String id) {
		return StubServer.byId("fc_chapters", id);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
