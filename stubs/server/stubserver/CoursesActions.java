// Stand-in for the platform's server: the course actions of the "learn", "Learn", "Freecourse",
// "Freecourselog", "video" and "Trajectory" controllers.
package stubserver;

import static stubserver.StubServer.missing;
import static stubserver.StubServer.number;
import static stubserver.StubServer.page;
import static stubserver.StubServer.reply;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class CoursesActions {

	static final String NO_COURSES = "你没有可学的课程！(计划过期或者已学完)";

	/** The kinds of chapter by content_type, as the catalogue and the statistics name them (flash: an interactive course). */
	private static final JSONObject KINDS = JSON.parseObject("{'video': '视频', 'richtext': '图文', "
			+ "'doc': '文档', 'hdresource': '互动资源', 'discuss': '讨论', 'survey': '调查', 'works': '作业', "
			+ "'sysdeal': '系统操作', 'sitenow': '现场实践', 'tests': '测验', 'flash': '互动课程', 'scorm': 'SCORM', "
			+ "'files': '文件', 'folder': '文件夹'}");

	static void register() {
		StubServer.register("learn/getcourselist", CoursesActions::courseList);
		StubServer.register("learn/learnerinfo", CoursesActions::learnerInfo);
		StubServer.register("learn/learncourse", CoursesActions::chapters);
		StubServer.register("learn/hudongindex", CoursesActions::hudong);
		StubServer.register("freecourse/getdocview", CoursesActions::doc);
		StubServer.register("video/coursestudy", CoursesActions::mayStudy);
		StubServer.register("video/timecontrol", CoursesActions::studyTime);
		StubServer.register("trajectory/index", CoursesActions::track);
		StubServer.register("trajectory/userdetail", CoursesActions::trackStats);
	}

	/**
	 * The user's courses in a project, page by page: type 0 the ones being learnt, 1 the history;
	 * ctype 1 required, 2 elective, 3 the history whatever the type; category and planlist narrow
	 * them unless 0. The project's categories and plans come along for the filters.
	 */
	static Object courseList(Map<String, String> p) {
		String uid = p.getOrDefault("uid", "");
		String jid = p.getOrDefault("jid", "");
		JSONObject reply = new JSONObject(true);
		if (uid.isEmpty() || jid.isEmpty()) {
			reply.put("status", 0);
			reply.put("message", "参数错误！");
			return reply;
		}
		boolean history = "1".equals(p.get("type")) || "3".equals(p.get("ctype"));
		int ctype = number(p.get("ctype"), 1);
		int category = number(p.get("category"), 0);
		int plan = number(p.get("planlist"), 0);
		List<JSONObject> found = new ArrayList<>();
		JSONArray courses = StubServer.data().getJSONArray("courses");
		for (int i = 0; i < courses.size(); i++) {
			JSONObject c = courses.getJSONObject(i);
			JSONObject learner = c.getJSONObject("learners").getJSONObject(uid);
			if (!jid.equals(c.getString("jid")) || learner == null || learner.getBooleanValue("history") != history
					|| (ctype != 3 && c.getIntValue("ctype") != ctype)
					|| (category != 0 && c.getIntValue("category") != category)
					|| (plan != 0 && c.getIntValue("planid") != plan)) {
				continue;
			}
			JSONObject row = new JSONObject(true);
			for (String k : new String[] { "planid", "courseid", "coursename", "coursetype", "coverimages", "socre",
					"viewcount", "commentcount" }) {
				row.put(k, c.get(k));
			}
			row.put("cjd", learner.getIntValue("cjd"));
			found.add(row);
		}
		List<JSONObject> rows = page(p, found, "page", "pagerows", 20);
		reply.put("status", 1);
		reply.put("message", found.isEmpty() ? NO_COURSES : "参数正确！");
		reply.put("list", rows.isEmpty() ? "" : new JSONArray(new ArrayList<Object>(rows)));
		reply.put("category", orEmpty(StubServer.data().getJSONObject("course_categories").getJSONArray(jid)));
		reply.put("planlist", orEmpty(StubServer.data().getJSONObject("course_plans").getJSONArray(jid)));
		return reply;
	}

	/**
	 * The job card of a learner of the project (an account of it), under "timlist": their name and
	 * picture, a learner's label and their post there (learner_info), and under "list" the hours of
	 * their closed study logs in the project by day.
	 */
	static Object learnerInfo(Map<String, String> p) {
		JSONObject account = StubServer.account(p.get("uid"));
		JSONObject info = null;
		if (account != null && account.getJSONArray("jids").contains(p.get("jid"))) {
			info = new JSONObject(true);
			info.put("uname", StubServer.name(account));
			info.put("pic", StubServer.str(account, "pic"));
			info.put("reason", "学员");
			info.put("vftitle", "");
			info.put("vfpic", "");
			JSONObject post = StubServer.data().getJSONObject("learner_info").getJSONObject(key(p));
			if (post != null) {
				info.putAll(post);
			}
			JSONObject days = new JSONObject(true);
			for (JSONObject log : studyLogs(p)) {
				if (!StubServer.str(log, "etime").isEmpty()) {
					days.merge(log.getString("stime").substring(0, 10), seconds(log) / 3600.0, (a, b) -> (Double) a + (Double) b);
				}
			}
			days.replaceAll((day, hours) -> Math.round((Double) hours * 100) / 100.0);
			info.put("list", days);
		}
		JSONObject reply = new JSONObject(true);
		reply.put("status", info == null ? 0 : 1);
		reply.put("message", info == null ? "参数错误！" : "参数正确！");
		reply.put("timlist", info == null ? "" : info);
		return reply;
	}

	/** The chapters of a course the user learns, as "detaillist"; "" for a course not theirs. */
	static Object chapters(Map<String, String> p) {
		JSONObject course = course(p.get("cid"), p.get("pid"));
		JSONArray rows = new JSONArray();
		if (course != null && course.getJSONObject("learners").containsKey(p.getOrDefault("uid", ""))
				&& course.getString("jid").equals(p.get("jid"))) {
			JSONArray chapters = course.getJSONArray("chapters");
			for (int i = 0; i < chapters.size(); i++) {
				JSONObject row = new JSONObject(true);
				row.put("coursedetailid", chapters.getString(i));
				rows.add(row);
			}
		}
		JSONObject reply = new JSONObject(true);
		reply.put("message", rows.isEmpty() ? NO_COURSES : "参数正确！");
		reply.put("detaillist", rows.isEmpty() ? "" : rows);
		return reply;
	}

	/** An interactive course's page index: data holds the names of its pages (the app's assets). */
	static Object hudong(Map<String, String> p) {
		JSONArray pages = StubServer.data().getJSONObject("hudong_pages").getJSONArray(p.getOrDefault("cid", ""));
		JSONArray names = new JSONArray();
		for (int i = 0; pages != null && i < pages.size(); i++) {
			names.add(new JSONObject().fluentPut("name", pages.getString(i)));
		}
		return new JSONObject().fluentPut("data", names.isEmpty() ? "" : names.toJSONString());
	}

	/** Field practice courses of a chapter and plan, a bare array, 20 to a page. */
	static Object fieldPractices(Map<String, String> p) {
		List<JSONObject> found = new ArrayList<>();
		JSONArray all = StubServer.data().getJSONArray("field_practices");
		for (int i = 0; i < all.size(); i++) {
			JSONObject f = all.getJSONObject(i);
			if (f.getString("chapterid").equals(p.get("chapterid")) && f.getString("pid").equals(p.get("pid"))) {
				JSONObject row = new JSONObject(true);
				for (String k : new String[] { "id", "coursename", "courseinfo", "pid" }) {
					row.put(k, f.getString(k));
				}
				found.add(row);
			}
		}
		return new JSONArray(new ArrayList<Object>(page(p, found, "page", null, 20)));
	}

	/** Where a material's document is viewed; "" when it was deleted or never existed. */
	static Object doc(Map<String, String> p) {
		String path = StubServer.data().getJSONObject("docs").getString(p.getOrDefault("rid", ""));
		JSONObject reply = new JSONObject(true);
		reply.put("view_path", path == null || path.isEmpty() ? "" : "http://" + StubServer.host() + path);
		return reply;
	}

	/** Whether the user may study the course of a video: "course" is "" when not. */
	static Object mayStudy(Map<String, String> p) {
		JSONObject course = course(p.get("cid"), p.get("pid"));
		boolean learns = course != null && course.getJSONObject("learners").containsKey(p.getOrDefault("uid", ""));
		JSONObject reply = reply(learns ? "1" : "0", learns ? "操作正确！" : "你没有学习该课程的权限！");
		reply.put("course", learns ? course.getString("coursename") : "");
		return reply;
	}

	/** Counts one more minute of study of a video; "course" is "" when the user does not learn it. */
	static Object studyTime(Map<String, String> p) {
		JSONObject course = course(p.get("cid"), p.get("pid"));
		if (missing(p, "uid", "vid") || course == null || !course.getJSONObject("learners").containsKey(p.get("uid"))) {
			JSONObject reply = reply("0", "你没有学习该课程的权限！");
			reply.put("course", "");
			return reply;
		}
		JSONArray times = StubServer.data().getJSONArray("study_time");
		JSONObject row = null;
		for (int i = 0; i < times.size(); i++) {
			JSONObject t = times.getJSONObject(i);
			if (t.getString("uid").equals(p.get("uid")) && t.getString("vid").equals(p.get("vid"))) {
				row = t;
			}
		}
		if (row == null) {
			row = new JSONObject(true);
			row.put("uid", p.get("uid"));
			row.put("cid", p.get("cid"));
			row.put("vid", p.get("vid"));
			row.put("minutes", 0);
			times.add(row);
		}
		row.put("minutes", row.getIntValue("minutes") + 1);
		JSONObject reply = reply("1", "操作正确！");
		reply.put("course", course.getString("coursename"));
		return reply;
	}

	/**
	 * Where the user has learnt in a project, from the study logs: by year (oldest first) under
	 * "rear", each course with a kind of chapter studied in it; "" when nowhere yet.
	 */
	static Object track(Map<String, String> p) {
		JSONObject rear = new JSONObject(true);
		for (JSONObject log : studyLogs(p)) {
			JSONObject entry = new JSONObject(true);
			JSONObject practice = practice(log);
			entry.put("name", StubServer.str(practice != null ? practice : course(log.getString("cid"), null), "coursename"));
			entry.put("type", StubServer.str(KINDS, kind(log)));
			JSONArray year = (JSONArray) rear.computeIfAbsent(log.getString("stime").substring(0, 4), y -> new JSONArray());
			if (!year.contains(entry)) {
				year.add(entry);
			}
		}
		JSONObject reply = new JSONObject(true);
		reply.put("rear", rear.isEmpty() ? "" : rear);
		return reply;
	}

	/** The user's study statistics in a project from the same logs: time of the closed ones, courses, chapters by kind. */
	static Object trackStats(Map<String, String> p) {
		JSONObject account = StubServer.account(p.get("uid"));
		if (account == null || missing(p, "jid")) {
			return reply("0", "参数错误！");
		}
		long seconds = 0;
		Set<String> courses = new HashSet<>();
		Set<String> chapters = new HashSet<>();
		JSONObject counts = new JSONObject(true);
		for (String k : new String[] { "tests", "works", "survey", "discuss", "sitenow", "sysdeal", "flash" }) {
			counts.put(k, 0);
		}
		String date = "";
		for (JSONObject log : studyLogs(p)) {
			String kind = kind(log);
			if (practice(log) == null) {
				courses.add(log.getString("cid"));
			}
			if (chapters.add(log.getString("cid") + "/" + log.getString("chapterid")) && counts.containsKey(kind)) {
				counts.put(kind, counts.getIntValue(kind) + 1);
			}
			seconds += seconds(log);
			date = log.getString("stime").substring(0, 10);
		}
		JSONObject length = new JSONObject(true);
		length.put("day", String.valueOf(seconds / 86400));
		length.put("hour", String.valueOf(seconds % 86400 / 3600));
		length.put("minute", String.valueOf(seconds % 3600 / 60));
		JSONObject stats = new JSONObject(true);
		stats.put("studylen", length);
		stats.put("date", date);
		stats.put("rename", StubServer.str(account, "realname"));
		stats.put("sumcourse", String.valueOf(courses.size()));
		stats.put("chaptertypecount", counts);
		return stats;
	}

	/** The user's study logs in a project (startstudy/endstudy's, and the seed's earlier ones), oldest first. */
	private static List<JSONObject> studyLogs(Map<String, String> p) {
		List<JSONObject> out = new ArrayList<>();
		JSONArray logs = StubServer.data().getJSONArray("study_logs");
		for (int i = 0; i < logs.size(); i++) {
			JSONObject log = logs.getJSONObject(i);
			if (StubServer.str(log, "uid").equals(p.getOrDefault("uid", ""))
					&& StubServer.str(log, "jid").equals(p.getOrDefault("jid", ""))) {
				out.add(log);
			}
		}
		out.sort((a, b) -> a.getString("stime").compareTo(b.getString("stime")));
		return out;
	}

	/** The field practice that a log studied (its id the log's chapterid, in the log's plan pid), or null. */
	private static JSONObject practice(JSONObject log) {
		JSONObject practice = StubServer.byId("field_practices", log.getString("chapterid"));
		return practice != null && practice.getString("pid").equals(StubServer.str(log, "pid")) ? practice : null;
	}

	/**
	 * A logged chapter's kind: a field practice's (sitenow), its free course entry's content_type, else an
	 * interactive course's page (2107) or a video.
	 */
	private static String kind(JSONObject log) {
		if (practice(log) != null) {
			return "sitenow";
		}
		JSONObject chapter = StubServer.byId("fc_chapters", log.getString("chapterid"));
		if (chapter != null && StubServer.str(chapter, "cid").equals(log.getString("cid"))) {
			return StubServer.str(chapter, "content_type");
		}
		return "2107".equals(StubServer.str(course(log.getString("cid"), null), "coursetype")) ? "flash" : "video";
	}

	/** How long a study log ran: 0 while it is open (no etime). */
	private static long seconds(JSONObject log) {
		String end = StubServer.str(log, "etime");
		return end.isEmpty() ? 0 : Duration.between(time(log.getString("stime")), time(end)).getSeconds();
	}

	private static LocalDateTime time(String text) {
		return LocalDateTime.parse(text.replace(' ', 'T'));
	}

	private static String key(Map<String, String> p) {
		return p.getOrDefault("jid", "") + "_" + p.getOrDefault("uid", "");
	}

	/** The course cid of the course list (in plan pid unless pid is null), or null. */
	static JSONObject course(String cid, String pid) {
		JSONArray courses = StubServer.data().getJSONArray("courses");
		for (int i = 0; i < courses.size(); i++) {
			JSONObject c = courses.getJSONObject(i);
			if (c.getString("courseid").equals(cid) && (pid == null || c.getString("planid").equals(pid))) {
				return c;
			}
		}
		return null;
	}

	private static Object orEmpty(JSONArray array) {
		return array == null ? "" : array;
	}
}
