// Stand-in for the platform's server: the course actions of the "learn", "Learn", "Freecourse",
// "Freecourselog", "video" and "Trajectory" controllers.
package stubserver;

import static stubserver.StubServer.missing;
import static stubserver.StubServer.number;
import static stubserver.StubServer.page;
import static stubserver.StubServer.reply;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class CoursesActions {

	static final String NO_COURSES = "你没有可学的课程！(计划过期或者已学完)";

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

	/** The user's job card on a project: picture, labels and study hours by day, under "timlist". */
	static Object learnerInfo(Map<String, String> p) {
		JSONObject info = StubServer.data().getJSONObject("learner_info").getJSONObject(key(p));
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

	/** Where the user has learnt, by year, under "rear"; "" when nowhere yet. */
	static Object track(Map<String, String> p) {
		JSONObject rear = StubServer.data().getJSONObject("tracks").getJSONObject(key(p));
		JSONObject reply = new JSONObject(true);
		reply.put("rear", rear == null ? "" : rear);
		return reply;
	}

	/** The user's study statistics: time, courses and counts by kind of material. */
	static Object trackStats(Map<String, String> p) {
		JSONObject stats = StubServer.data().getJSONObject("track_stats").getJSONObject(key(p));
		return stats == null ? reply("0", "参数错误！") : stats;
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
