// Stand-in for the platform's server: the scoring actions of the "Freecourse" controller.
package stubserver;

import static stubserver.StubServer.reply;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * A training chapter (grade_chapters) holds scored items; the students of its groups (grade_groups)
 * score themselves and each other, a teacher scores them (grade_scores), and a student's grade of an
 * item is the mean of each kind of score given to them, a section's the sum of its items'. The
 * weights are percentages: xscore, the whole they apply to, is 100.
 */
class GradesActions {

	static void register() {
		StubServer.register("freecourse/getreald", GradesActions::grades);
		StubServer.register("freecourse/getblocuser", GradesActions::students);
		StubServer.register("freecourse/subreald", GradesActions::submit);
	}

	/** A training chapter's items with the user's grades, the weights, and the other members of the user's groups. */
	static Object grades(Map<String, String> p) {
		JSONObject chapter = chapter(p.get("chapterid"), p.get("pid"));
		if (chapter == null) {
			// the same action lists the field practices of a chapter that is not a training one
			return CoursesActions.fieldPractices(p);
		}
		String uid = p.getOrDefault("uid", "");
		JSONObject reply = new JSONObject(true);
		if (uid.isEmpty()) {
			for (String k : new String[] { "reald", "realdresult", "weight", "user" }) {
				reply.put(k, "");
			}
			return reply;
		}
		JSONArray reald = new JSONArray();
		JSONObject results = new JSONObject(true);
		for (Object o : chapter.getJSONArray("items")) {
			JSONObject item = (JSONObject) o;
			JSONObject row = new JSONObject(true);
			for (String k : new String[] { "id", "pid", "names", "score", "fallscore", "updtime" }) {
				row.put(k, StubServer.str(item, k));
			}
			row.put("vid", p.get("chapterid"));
			row.put("resscore", text(given(chapter, item, uid, uid, "3")));
			reald.add(row);
			JSONArray records = new JSONArray();
			for (String types : new String[] { "1", "2", "3" }) {
				Double score = given(chapter, item, uid, null, types);
				if (score != null) {
					JSONObject record = new JSONObject(true);
					record.put("id", item.getString("id") + "-" + types);
					record.put("rid", item.getString("id"));
					record.put("types", types);
					record.put("score", text(score));
					record.put("uid", uid);
					record.put("uid2", "");
					record.put("instime", "");
					record.put("xscore", "100");
					records.add(record);
				}
			}
			if (!records.isEmpty()) {
				results.put(item.getString("id"), records);
			}
		}
		JSONArray users = new JSONArray();
		for (JSONObject member : members(p.get("chapterid"), p.get("jid"))) {
			if (!uid.equals(member.getString("uid")) && inGroup(p.get("chapterid"), member.getString("classname"), uid)) {
				users.add(member);
			}
		}
		reply.put("reald", reald);
		reply.put("realdresult", results.isEmpty() ? "" : results);
		reply.put("weight", chapter.getJSONObject("weight"));
		reply.put("user", users);
		return reply;
	}

	/** Every student of the chapter's groups in the project, once a group; group_compl "1" once scored by all the group. */
	static Object students(Map<String, String> p) {
		JSONObject reply = new JSONObject(true);
		JSONArray users = new JSONArray();
		if (chapter(p.get("chapterid"), p.get("pid")) != null) {
			users.addAll(members(p.get("chapterid"), p.get("jid")));
		}
		reply.put("user", users);
		return reply;
	}

	/**
	 * Stores the scores in data (a JSON array of rid, uid, uid2, score, pid, types): a self score (3)
	 * or a group member's (2) of an item, between 0 and its full score. A section's score is its
	 * items' sum and is not stored. Nothing is stored if one is wrong or already given.
	 */
	static Object submit(Map<String, String> p) {
		JSONArray rows;
		try {
			rows = JSON.parseArray(p.getOrDefault("data", ""));
		} catch (RuntimeException e) {
			rows = null;
		}
		if (rows == null || rows.isEmpty()) {
			return reply("0", "参数错误！");
		}
		JSONArray scores = StubServer.data().getJSONArray("grade_scores");
		List<JSONObject> added = new ArrayList<>();
		boolean given = false;
		for (Object o : rows) {
			JSONObject row = o instanceof JSONObject ? (JSONObject) o : new JSONObject();
			String rid = StubServer.str(row, "rid"), uid = StubServer.str(row, "uid"), uid2 = StubServer.str(row, "uid2");
			String types = StubServer.str(row, "types");
			String chapterid = chapterOf(rid);
			JSONObject chapter = chapter(chapterid, StubServer.str(row, "pid"));
			JSONObject item = chapter == null ? null : item(chapter, rid);
			boolean self = "3".equals(types) && uid.equals(uid2);
			boolean group = "2".equals(types) && !uid.equals(uid2) && sameGroup(chapterid, uid, uid2);
			double score;
			try {
				score = Double.parseDouble(StubServer.str(row, "score"));
			} catch (NumberFormatException e) {
				score = -1;
			}
			if (item == null || uid.isEmpty() || !(self || group) || score < 0
					|| score > Double.parseDouble(StubServer.str(item, "score"))) {
				return reply("0", "参数错误！");
			}
			if ("0".equals(StubServer.str(item, "pid"))) {
				continue;
			}
			for (int i = 0; i < scores.size(); i++) {
				JSONObject s = scores.getJSONObject(i);
				given |= StubServer.str(s, "rid").equals(rid) && StubServer.str(s, "uid").equals(uid)
						&& StubServer.str(s, "uid2").equals(uid2) && StubServer.str(s, "types").equals(types);
			}
			JSONObject record = new JSONObject(true);
			record.put("rid", rid);
			record.put("uid", uid);
			record.put("uid2", uid2);
			record.put("types", types);
			record.put("score", StubServer.str(row, "score"));
			record.put("pid", StubServer.str(row, "pid"));
			record.put("instime", String.valueOf(System.currentTimeMillis() / 1000));
			added.add(record);
		}
		if (given) {
			return reply("0", "本实操已经有评分！");
		}
		for (JSONObject record : added) {
			record.put("id", String.valueOf(scores.size() + 1));
			scores.add(record);
		}
		return reply("1", "评分插入成功！");
	}

	/**
	 * The mean of the scores of one kind given to uid on an item (by uid2 only, unless null); for a
	 * section the sum over its items that have one; null when there is none.
	 */
	private static Double given(JSONObject chapter, JSONObject item, String uid, String uid2, String types) {
		String id = item.getString("id");
		Double sum = null;
		if ("0".equals(StubServer.str(item, "pid"))) {
			for (Object o : chapter.getJSONArray("items")) {
				JSONObject child = (JSONObject) o;
				Double s = id.equals(StubServer.str(child, "pid")) ? given(chapter, child, uid, uid2, types) : null;
				if (s != null) {
					sum = (sum == null ? 0 : sum) + s;
				}
			}
			return sum;
		}
		int n = 0;
		JSONArray scores = StubServer.data().getJSONArray("grade_scores");
		for (int i = 0; i < scores.size(); i++) {
			JSONObject s = scores.getJSONObject(i);
			if (StubServer.str(s, "rid").equals(id) && StubServer.str(s, "uid").equals(uid)
					&& StubServer.str(s, "types").equals(types) && (uid2 == null || StubServer.str(s, "uid2").equals(uid2))) {
				sum = (sum == null ? 0 : sum) + Double.parseDouble(StubServer.str(s, "score"));
				n++;
			}
		}
		return sum == null ? null : sum / n;
	}

	/** The students of the chapter's groups in project jid, one row a group membership. */
	private static List<JSONObject> members(String chapterid, String jid) {
		List<JSONObject> out = new ArrayList<>();
		JSONArray groups = StubServer.data().getJSONArray("grade_groups");
		for (int i = 0; i < groups.size(); i++) {
			JSONObject group = groups.getJSONObject(i);
			if (!StubServer.str(group, "chapterid").equals(chapterid) || !StubServer.str(group, "jid").equals(jid)) {
				continue;
			}
			for (Object uid : group.getJSONArray("uids")) {
				JSONObject user = new JSONObject(true);
				user.put("id", uid);
				user.put("uid", uid);
				user.put("rename", StubServer.name(StubServer.account(String.valueOf(uid))));
				user.put("classname", StubServer.str(group, "classname"));
				user.put("group_compl", groupScored(chapterid, group, String.valueOf(uid)) ? "1" : "0");
				out.add(user);
			}
		}
		return out;
	}

	private static boolean inGroup(String chapterid, String classname, String uid) {
		JSONArray groups = StubServer.data().getJSONArray("grade_groups");
		for (int i = 0; i < groups.size(); i++) {
			JSONObject group = groups.getJSONObject(i);
			if (StubServer.str(group, "chapterid").equals(chapterid) && StubServer.str(group, "classname").equals(classname)
					&& group.getJSONArray("uids").contains(uid)) {
				return true;
			}
		}
		return false;
	}

	private static boolean sameGroup(String chapterid, String uid, String uid2) {
		JSONArray groups = StubServer.data().getJSONArray("grade_groups");
		for (int i = 0; i < groups.size(); i++) {
			JSONObject group = groups.getJSONObject(i);
			if (StubServer.str(group, "chapterid").equals(chapterid) && group.getJSONArray("uids").contains(uid)
					&& group.getJSONArray("uids").contains(uid2)) {
				return true;
			}
		}
		return false;
	}

	/** Whether every other member of the group has given uid a group score in the chapter. */
	private static boolean groupScored(String chapterid, JSONObject group, String uid) {
		JSONArray scores = StubServer.data().getJSONArray("grade_scores");
		boolean all = group.getJSONArray("uids").size() > 1;
		for (Object member : group.getJSONArray("uids")) {
			boolean given = uid.equals(member);
			for (int i = 0; i < scores.size() && !given; i++) {
				JSONObject s = scores.getJSONObject(i);
				given = "2".equals(StubServer.str(s, "types")) && StubServer.str(s, "uid").equals(uid)
						&& StubServer.str(s, "uid2").equals(member) && chapterid.equals(chapterOf(StubServer.str(s, "rid")));
			}
			all &= given;
		}
		return all;
	}

	/** The chapter, if it is in plan pid. */
	private static JSONObject chapter(String chapterid, String pid) {
		JSONObject chapter = chapterid == null ? null : StubServer.data().getJSONObject("grade_chapters").getJSONObject(chapterid);
		return chapter != null && StubServer.str(chapter, "pid").equals(pid) ? chapter : null;
	}

	private static String chapterOf(String rid) {
		JSONObject chapters = StubServer.data().getJSONObject("grade_chapters");
		for (String id : chapters.keySet()) {
			if (item(chapters.getJSONObject(id), rid) != null) {
				return id;
			}
		}
		return null;
	}

	private static JSONObject item(JSONObject chapter, String rid) {
		for (Object o : chapter.getJSONArray("items")) {
			if (StubServer.str((JSONObject) o, "id").equals(rid)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** 8.0 as "8", 8.5 as "8.5"; null as "". */
	private static String text(Double d) {
		return d == null ? "" : BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
	}
}
