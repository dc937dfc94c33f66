// Stand-in for the platform's server: a free course chapter's exam and survey ("Freecourse"
// controller).
package stubserver;

import static stubserver.StubServer.missing;
import static stubserver.StubServer.reply;

import java.util.Map;
import java.util.TreeSet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class FreeexamActions {

	/** Question types 1 to 5 and the section of the paper that holds them. */
	private static final String[] SECTIONS = { "dan", "duo", "pan", "lunshu", "shangchuan" };

	static void register() {
		StubServer.register("freecourse/getuseranswertest", FreeexamActions::examState);
		StubServer.register("freecourse/gettest", FreeexamActions::paper);
		StubServer.register("freecourse/subtest", FreeexamActions::submitPaper);
		StubServer.register("freecourse/getcompletetest", FreeexamActions::markedPaper);
		StubServer.register("freecourse/completesurvey", FreeexamActions::surveyState);
		StubServer.register("freecourse/notattendsurvey", FreeexamActions::survey);
		StubServer.register("freecourse/subsurvey", FreeexamActions::submitSurvey);
		StubServer.register("freecourse/attendsurvey", FreeexamActions::surveyResult);
	}

	/** isanswer "1" when the user has handed in the chapter's paper, else "0". */
	static Object examState(Map<String, String> p) {
		JSONObject test = find("freeexam_tests", "pid", p.get("pid"), "chapterid", p.get("chapterid"));
		if (test == null || missing(p, "uid")) {
			return reply("", test == null ? "该章节没有考试！" : "参数错误！");
		}
		JSONObject out = reply("1", "参数正确！");
		out.put("isanswer", answer(test, p.get("uid")) == null ? "0" : "1");
		return out;
	}

	/**
	 * The paper without its answers; stime is when it was handed out, sent back on submission. A
	 * paper past its etime (seconds) is no longer handed out.
	 */
	static Object paper(Map<String, String> p) {
		JSONObject test = find("freeexam_tests", "pid", p.get("pid"), "chapterid", p.get("chapterid"));
		if (test == null) {
			return reply("", "该章节没有考试！");
		}
		long now = System.currentTimeMillis() / 1000;
		if (test.containsKey("etime") && now > test.getLongValue("etime")) {
			return reply("", "考试已经结束！");
		}
		JSONObject out = head(test);
		out.put("score", total(test));
		out.put("stime", String.valueOf(now));
		out.put("testlist", sections(test, null));
		return out;
	}

	/** Marks the answers (xuan: question id to answer) against qdaan and keeps the paper. */
	static Object submitPaper(Map<String, String> p) {
		JSONObject test = find("freeexam_tests", "id", p.get("tid"), "chapterid", p.get("chapterid"));
		JSONObject xuan = StubServer.object(p, "xuan"); // not a JSON object: refused below
		if (test == null || missing(p, "uid") || xuan == null) {
			return added("0", "参数错误！");
		}
		if (answer(test, p.get("uid")) != null) {
			return added("0", "您已经交过卷了！");
		}
		JSONObject answers = new JSONObject(true);
		double score = 0;
		JSONArray questions = test.getJSONArray("questions");
		for (int i = 0; i < questions.size(); i++) {
			JSONObject q = questions.getJSONObject(i);
			Object given = xuan.get(q.getString("qid"));
			if (given == null) {
				continue;
			}
			String choose;
			String letters = null;
			switch (q.getIntValue("qtype")) {
			case 1:
			case 3:
				// the option's number from 1 (for true/false: 1 true, 2 false)
				choose = String.valueOf(given);
				letters = letter(Integer.parseInt(choose));
				break;
			case 2:
				// [{"1":1},{"3":1}]: the chosen options' numbers as keys
				TreeSet<Integer> picked = new TreeSet<>();
				for (Object o : (JSONArray) JSON.toJSON(given)) {
					for (String k : ((JSONObject) o).keySet()) {
						picked.add(Integer.parseInt(k));
					}
				}
				JSONObject set = new JSONObject(true);
				StringBuilder joined = new StringBuilder();
				for (int n : picked) {
					set.put(String.valueOf(n), 1);
					joined.append(joined.length() == 0 ? "" : "|").append(letter(n));
				}
				choose = set.toJSONString();
				letters = joined.toString();
				break;
			default:
				// written answers and uploads are kept for the teacher to mark
				choose = String.valueOf(given);
			}
			answers.put(q.getString("qid"), choose);
			if (letters != null && letters.equals(q.getString("qdaan"))) {
				score += q.getDoubleValue("score");
			}
		}
		JSONObject paper = new JSONObject(true);
		paper.put("tid", test.getString("id"));
		for (String k : new String[] { "uid", "jid", "cid", "stime" }) {
			paper.put(k, p.getOrDefault(k, ""));
		}
		paper.put("score", number(score));
		paper.put("answers", answers);
		StubServer.data().getJSONArray("freeexam_answers").add(paper);
		JSONObject out = added("1", "交卷成功！");
		out.put("score", number(score));
		return out;
	}

	/** The handed-in paper: total and own score, every question with its key and the user's answer. */
	static Object markedPaper(Map<String, String> p) {
		JSONObject test = find("freeexam_tests", "pid", p.get("pid"), "chapterid", p.get("chapterid"));
		JSONObject paper = test == null ? null : answer(test, p.get("uid"));
		if (paper == null) {
			return reply("", "您还没有参加该考试！");
		}
		JSONObject out = head(test);
		out.put("sumscore", total(test));
		out.put("score", paper.getString("score"));
		out.put("isanswer", "1");
		out.put("testlist", sections(test, paper.getJSONObject("answers")));
		return out;
	}

	/** completeSurveys "1" when the user has answered the chapter's survey, else "0". */
	static Object surveyState(Map<String, String> p) {
		JSONObject survey = find("freeexam_surveys", "pid", p.get("pid"), "chapterid", p.get("chapterid"));
		if (survey == null || missing(p, "uid")) {
			return reply("", survey == null ? "该章节没有调查！" : "参数错误！");
		}
		JSONObject out = reply("1", "参数正确！");
		out.put("completeSurveys", surveyAnswer(survey, p.get("uid")) == null ? "0" : "1");
		return out;
	}

	/** The survey's questions and options, without counts. */
	static Object survey(Map<String, String> p) {
		JSONObject survey = find("freeexam_surveys", "chapterid", p.get("chapterid"));
		if (survey == null) {
			return reply("", "该章节没有调查！");
		}
		return surveyReply(survey, null);
	}

	/**
	 * data: npid, cid, chapterid, jid, uid and each question's answer under its id (an option id,
	 * an object of option ids, or text). Refused when a required question is unanswered or an option
	 * is not the question's; else each chosen option's num goes up by one.
	 */
	static Object submitSurvey(Map<String, String> p) {
		JSONObject data = StubServer.object(p, "data");
		JSONObject survey = data == null ? null : find("freeexam_surveys", "pid", data.getString("npid"), "chapterid", data.getString("chapterid"));
		if (survey == null || StubServer.str(data, "uid").isEmpty()) {
			return submitted("0", "参数错误！");
		}
		if (surveyAnswer(survey, data.getString("uid")) != null) {
			return submitted("0", "您已经参加过该调查！");
		}
		JSONObject answers = new JSONObject(true);
		JSONArray groups = survey.getJSONArray("allques");
		for (int g = 0; g < groups.size(); g++) {
			JSONArray ques = groups.getJSONObject(g).getJSONArray("ques");
			for (int i = 0; i < ques.size(); i++) {
				JSONObject q = ques.getJSONObject(i);
				Object given = data.get(q.getString("id"));
				JSONArray ids = new JSONArray();
				if (given instanceof JSONObject) {
					ids.addAll(((JSONObject) given).values());
				} else if (given != null && !"3".equals(q.getString("types"))) {
					ids.add(given);
				}
				String text = "3".equals(q.getString("types")) && given != null ? String.valueOf(given).trim() : "";
				if ("1".equals(q.getString("ifmust")) && ids.isEmpty() && text.isEmpty()) {
					return submitted("0", "存在必答题未填写！");
				}
				for (Object id : ids) {
					if (item(q, String.valueOf(id)) == null) {
						return submitted("0", "选项不存在！");
					}
				}
				if (!text.isEmpty()) {
					answers.put(q.getString("id"), text);
				} else if (!ids.isEmpty()) {
					JSONArray chosen = new JSONArray();
					for (Object id : ids) {
						chosen.add(String.valueOf(id));
					}
					answers.put(q.getString("id"), chosen);
				}
			}
		}
		for (Map.Entry<String, Object> e : answers.entrySet()) {
			if (e.getValue() instanceof JSONArray) {
				JSONObject q = question(survey, e.getKey());
				for (Object id : (JSONArray) e.getValue()) {
					JSONObject item = item(q, (String) id);
					item.put("num", String.valueOf(item.getIntValue("num") + 1));
				}
			}
		}
		JSONObject record = new JSONObject(true);
		record.put("sid", survey.getString("id"));
		record.put("uid", data.getString("uid"));
		record.put("jid", StubServer.str(data, "jid"));
		record.put("answers", answers);
		StubServer.data().getJSONArray("freeexam_survey_answers").add(record);
		return submitted("1", "提交成功！");
	}

	/** The survey with each option's count and whether the user chose it. */
	static Object surveyResult(Map<String, String> p) {
		JSONObject survey = find("freeexam_surveys", "pid", p.get("pid"), "chapterid", p.get("chapterid"));
		if (survey == null || missing(p, "uid")) {
			return reply("", survey == null ? "该章节没有调查！" : "参数错误！");
		}
		JSONObject own = surveyAnswer(survey, p.get("uid"));
		return surveyReply(survey, own == null ? new JSONObject() : own.getJSONObject("answers"));
	}

	private static JSONObject head(JSONObject test) {
		JSONObject out = reply("1", "参数正确！");
		for (String k : new String[] { "id", "testname", "passscore", "elapse" }) {
			out.put(k, test.getString(k));
		}
		return out;
	}

	/** The questions by section; with answers (the user's paper) each carries qdaan and userchoose. */
	private static JSONObject sections(JSONObject test, JSONObject answers) {
		JSONObject list = new JSONObject(true);
		JSONArray questions = test.getJSONArray("questions");
		for (int i = 0; i < questions.size(); i++) {
			JSONObject q = questions.getJSONObject(i);
			JSONObject row = new JSONObject(true);
			for (String k : new String[] { "qid", "qtype", "questions", "score", "qxuanxiang" }) {
				if (q.containsKey(k)) {
					row.put(k, q.get(k));
				}
			}
			if (answers != null) {
				row.put("qdaan", q.getString("qdaan"));
				String choose = answers.getString(q.getString("qid"));
				row.put("userchoose", choose != null ? choose : "2".equals(q.getString("qtype")) ? "{}" : "");
			}
			String section = SECTIONS[q.getIntValue("qtype") - 1];
			if (!list.containsKey(section)) {
				list.put(section, new JSONArray());
			}
			list.getJSONArray(section).add(row);
		}
		return list;
	}

	private static JSONObject surveyReply(JSONObject survey, JSONObject answers) {
		JSONObject out = reply("1", "参数正确！");
		for (String k : new String[] { "surveyname", "stime", "etime", "viewres" }) {
			out.put(k, survey.getString(k));
		}
		JSONArray groups = new JSONArray();
		for (Object g : survey.getJSONArray("allques")) {
			JSONObject group = new JSONObject(true);
			group.put("names", ((JSONObject) g).getString("names"));
			JSONArray ques = new JSONArray();
			for (Object o : ((JSONObject) g).getJSONArray("ques")) {
				JSONObject q = (JSONObject) ((JSONObject) o).clone();
				JSONArray items = new JSONArray();
				Object own = answers == null ? null : answers.get(q.getString("id"));
				for (Object i : q.getJSONArray("allitem")) {
					JSONObject item = new JSONObject(true);
					item.put("id", ((JSONObject) i).getString("id"));
					item.put("dname", ((JSONObject) i).getString("dname"));
					if (answers != null) {
						item.put("num", ((JSONObject) i).getString("num"));
						item.put("checked", own instanceof JSONArray && ((JSONArray) own).contains(item.getString("id")) ? "1" : "0");
					}
					items.add(item);
				}
				q.put("allitem", items);
				ques.add(q);
			}
			group.put("ques", ques);
			groups.add(group);
		}
		out.put("allques", groups);
		return out;
	}

	/** The first row of the data set's list whose fields equal the given pairs. */
	private static JSONObject find(String list, String... pairs) {
		JSONArray rows = StubServer.data().getJSONArray(list);
		for (int i = 0; i < rows.size(); i++) {
			boolean all = true;
			for (int k = 0; k < pairs.length; k += 2) {
				all &= StubServer.str(rows.getJSONObject(i), pairs[k]).equals(pairs[k + 1] == null ? "" : pairs[k + 1]);
			}
			if (all) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject answer(JSONObject test, String uid) {
		return find("freeexam_answers", "tid", test.getString("id"), "uid", uid);
	}

	private static JSONObject surveyAnswer(JSONObject survey, String uid) {
		return find("freeexam_survey_answers", "sid", survey.getString("id"), "uid", uid);
	}

	private static JSONObject question(JSONObject survey, String id) {
		for (Object g : survey.getJSONArray("allques")) {
			for (Object q : ((JSONObject) g).getJSONArray("ques")) {
				if (id.equals(((JSONObject) q).getString("id"))) {
					return (JSONObject) q;
				}
			}
		}
		return null;
	}

	private static JSONObject item(JSONObject question, String id) {
		for (Object i : question.getJSONArray("allitem")) {
			if (id.equals(((JSONObject) i).getString("id"))) {
				return (JSONObject) i;
			}
		}
		return null;
	}

	private static String total(JSONObject test) {
		double sum = 0;
		for (Object q : test.getJSONArray("questions")) {
			sum += ((JSONObject) q).getDoubleValue("score");
		}
		return number(sum);
	}

	/** Option number n (from 1) as its letter: 1 is "A". */
	private static String letter(int n) {
		return n < 1 || n > 26 ? "" : String.valueOf((char) ('A' + n - 1));
	}

	private static String number(double d) {
		return d == Math.floor(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	private static JSONObject added(String isadd, String message) {
		JSONObject out = reply(isadd, message);
		out.put("isadd", isadd);
		return out;
	}

	private static JSONObject submitted(String issub, String message) {
		JSONObject out = reply(issub, message);
		out.put("issub", issub);
		return out;
	}
}
