// Stand-in for the platform's server: the exam centre ("Examlist") and a video list lesson's exam
// ("Video/getExam"), the surveys ("Dosurvey") and the answer to a question ("Answerlist/doaddbloccomment").
package stubserver;

import static stubserver.StubServer.missing;
import static stubserver.StubServer.page;
import static stubserver.StubServer.reply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class ExamsActions {

	/** The message of an exam whose attempts are used up; the app compares it with R.string.exam_2. */
	static final String NO_ATTEMPTS = "考试次数已用完";

	static void register() {
		StubServer.register("examlist/examlist", p -> examList(p, false));
		StubServer.register("examlist/examed", p -> examList(p, true));
		StubServer.register("examlist/getuserexam", ExamsActions::beginExam);
		StubServer.register("video/getexam", ExamsActions::lessonExam);
		StubServer.register("examlist/doexam", ExamsActions::submitExam);
		StubServer.register("examlist/querycredited", ExamsActions::score);
		StubServer.register("dosurvey/researchnew", ExamsActions::surveyList);
		StubServer.register("dosurvey/diaocha", ExamsActions::survey);
		StubServer.register("dosurvey/mainact", ExamsActions::submitSurvey);
		StubServer.register("answerlist/doaddbloccomment", ExamsActions::answer);
	}

	// ---- exams: "exams" holds one row per user, project and exam; "exam_papers" the papers by examid

	/** A user's exams in a project, passed ones (finished) or the others, page by page. */
	static Object examList(Map<String, String> p, boolean passed) {
		if (missing(p, "uid", "jid")) {
			return listReply("0", "参数错误！", new JSONArray());
		}
		List<JSONObject> all = select(rows("exams"), e -> same(e, p, "uid", "jid") && "1".equals(StubServer.str(e, "passed")) == passed);
		JSONArray list = new JSONArray();
		for (JSONObject e : page(p, all)) {
			JSONObject paper = paper(e);
			JSONObject row = new JSONObject(true);
			for (String k : new String[] { "id", "examid", "name", "stime", "etime", "credit", "e_big_exam", "exam_count" }) {
				row.put(k, e.get(k));
			}
			row.put("timeLimit", StubServer.str(paper, "dtime") + "分钟");
			if (!passed && usedUp(e)) {
				row.put("message", NO_ATTEMPTS);
			}
			list.add(row);
		}
		JSONObject reply = listReply("1", "参数正确！", list);
		reply.put("countexam", all.size());
		return reply;
	}

	/** Starts an exam: the paper without its answers, and a signature that the hand-in must bring back. */
	static Object beginExam(Map<String, String> p) {
		JSONObject e = userExam(p, p.get("cid"), p.get("exam"));
		if (e == null) {
			return reply("0", "参数错误！");
		}
		if (usedUp(e)) {
			return reply("0", NO_ATTEMPTS);
		}
		JSONObject paper = paper(e);
		e.put("signature", UUID.randomUUID().toString().replace("-", ""));
		e.put("started", String.valueOf(System.currentTimeMillis() / 1000));
		JSONObject shitiarr = new JSONObject(true);
		String[] sections = { "dan", "duo", "pan", "lunshu", "chuan" };
		for (String s : sections) {
			shitiarr.put(s, new JSONArray());
		}
		for (Object o : paper.getJSONArray("questions")) {
			JSONObject q = (JSONObject) o;
			JSONObject shown = new JSONObject(true);
			for (String k : new String[] { "qid", "qtype", "qfenshu", "questions" }) {
				shown.put(k, q.get(k));
			}
			JSONArray options = new JSONArray();
			for (Object text : q.getJSONArray("options")) {
				JSONObject option = new JSONObject();
				option.put("xuanzhe", text);
				options.add(option);
			}
			shown.put("qxuanxiang", options);
			shitiarr.getJSONArray(sections[q.getIntValue("qtype") - 1]).add(shown);
		}
		JSONObject reply = reply("1", "参数正确！");
		for (String k : new String[] { "ename", "fullscore", "efen", "dtime" }) {
			reply.put(k, paper.get(k));
		}
		reply.put("enumber", e.get("examid"));
		reply.put("sid", e.get("id"));
		reply.put("signature", e.get("signature"));
		reply.put("stime", e.get("started"));
		reply.put("shitiarr", shitiarr);
		return reply;
	}

	/**
	 * Starts the exam of a video list's lesson (fc_videos: its course cid, sid and exam) as beginExam
	 * does; the user's row of exams for it (id the lesson's sid, no limit of attempts) is made at the
	 * first start.
	 */
	static Object lessonExam(Map<String, String> p) {
		if (missing(p, "uid", "jid", "sid", "exam") || first(rows("fc_videos"), v -> same(v, p, "cid", "sid", "exam")) == null) {
			return reply("0", "参数错误！");
		}
		Map<String, String> exam = new HashMap<>(p);
		exam.put("cid", p.get("sid"));
		if (userExam(p, p.get("sid"), p.get("exam")) == null) {
			JSONObject e = new JSONObject(true);
			for (String[] kv : new String[][] { { "id", p.get("sid") }, { "uid", p.get("uid") }, { "jid", p.get("jid") },
					{ "examid", p.get("exam") }, { "credit", "" }, { "passed", "0" } }) {
				e.put(kv[0], kv[1]);
			}
			e.put("name", paper(e).get("ename"));
			e.put("e_big_exam", -1);
			e.put("exam_count", 0);
			rows("exams").add(e);
		}
		return beginExam(exam);
	}

	/**
	 * Marks a hand-in: xuan maps each question id to the answer (single and true/false: the 1-based
	 * option; multiple: [{"1":1},{"3":1}]); a question scores its points only when answered exactly.
	 * The hand-in must carry the signature its start gave out, once.
	 */
	static Object submitExam(Map<String, String> p) {
		JSONObject e = userExam(p, p.get("sid"), p.get("enumber"));
		if (e == null || StubServer.str(e, "signature").isEmpty() || !StubServer.str(e, "signature").equals(p.get("signature"))) {
			return reply("0", "参数错误！");
		}
		JSONObject xuan;
		try {
			xuan = JSON.parseObject(p.getOrDefault("xuan", ""));
		} catch (RuntimeException bad) {
			return reply("0", "参数错误！");
		}
		JSONObject paper = paper(e);
		double score = 0;
		for (Object o : paper.getJSONArray("questions")) {
			JSONObject q = (JSONObject) o;
			Object given = xuan == null ? null : xuan.get(q.getString("qid"));
			if (given != null && chosen(given).equals(chosen(q.getString("answer")))) {
				score += q.getDoubleValue("qfenshu");
			}
		}
		String fenshu = String.format("%.2f", score);
		e.put("signature", "");
		e.put("exam_count", e.getIntValue("exam_count") + 1);
		e.put("answers", xuan);
		if (e.getString("credit") == null || e.getString("credit").isEmpty() || score > e.getDoubleValue("credit")) {
			e.put("credit", fenshu);
		}
		if (score >= paper.getDoubleValue("efen")) {
			e.put("passed", "1");
		}
		JSONObject reply = reply("1", "操作正确！");
		reply.put("fenshu", fenshu);
		reply.put("efen", paper.get("efen"));
		reply.put("e_display_cj", paper.get("e_display_cj"));
		return reply;
	}

	/** The best score of one of the user's exams. */
	static Object score(Map<String, String> p) {
		JSONObject e = first(rows("exams"), x -> !missing(p, "uid") && same(x, p, "uid") && StubServer.str(x, "id").equals(p.get("id")));
		if (e == null) {
			return reply("0", "参数错误！");
		}
		JSONObject reply = reply("1", "参数正确！");
		reply.put("credit", StubServer.str(e, "credit"));
		return reply;
	}

	/** The chosen options of an answer as a set of 1-based numbers ("1|3", 2, [{"1":1}]), or its text. */
	private static Object chosen(Object answer) {
		TreeSet<String> set = new TreeSet<>();
		if (answer instanceof JSONArray) {
			for (Object o : (JSONArray) answer) {
				set.addAll(((JSONObject) o).keySet());
			}
		} else {
			for (String s : String.valueOf(answer).split("\\|")) {
				set.add(s.trim());
			}
		}
		return set;
	}

	private static JSONObject paper(JSONObject exam) {
		return StubServer.data().getJSONObject("exam_papers").getJSONObject(StubServer.str(exam, "examid"));
	}

	/** e_big_exam is the number of attempts allowed (-1: no limit), exam_count the attempts made. */
	private static boolean usedUp(JSONObject exam) {
		int allowed = exam.getIntValue("e_big_exam");
		return allowed != -1 && exam.getIntValue("exam_count") >= allowed;
	}

	// ---- surveys: "surveys" of a project, each with groups of questions; "survey_answers" one a user

	/** type 1: the project's surveys the user has not answered; type 2: those answered. */
	static Object surveyList(Map<String, String> p) {
		String type = p.getOrDefault("type", "");
		if (missing(p, "uid", "jid") || !(type.equals("1") || type.equals("2"))) {
			JSONObject refused = listReply("0", "参数错误！", new JSONArray());
			refused.put("type", type);
			return refused;
		}
		List<JSONObject> all = select(rows("surveys"), s -> same(s, p, "jid") && (answers(s, p.get("uid")) != null) == type.equals("2"));
		JSONArray list = new JSONArray();
		for (JSONObject s : page(p, all)) {
			JSONObject row = new JSONObject(true);
			for (String k : new String[] { "id", "names", "btime", "etime" }) {
				row.put(k, StubServer.str(s, k));
			}
			list.add(row);
		}
		JSONObject reply = listReply("1", "参数正确！", list);
		reply.put("type", type);
		return reply;
	}

	/**
	 * One survey: its plan, and its questions (allques) while the user has not answered it, or the
	 * questions with the user's choices and text (askdet) once answered.
	 */
	static Object survey(Map<String, String> p) {
		JSONObject s = first(rows("surveys"), x -> same(x, p, "jid") && StubServer.str(x, "id").equals(p.get("pid")));
		if (s == null || missing(p, "uid")) {
			return reply("0", "参数错误！");
		}
		JSONObject plan = new JSONObject(true);
		for (String k : new String[] { "id", "jid", "names", "btime", "etime", "viewres" }) {
			plan.put(k, StubServer.str(s, k));
		}
		JSONObject given = answers(s, p.get("uid"));
		JSONArray groups = new JSONArray();
		for (Object g : s.getJSONArray("groups")) {
			JSONObject group = new JSONObject(true);
			group.put("names", ((JSONObject) g).getString("names"));
			JSONArray ques = new JSONArray();
			for (Object o : ((JSONObject) g).getJSONArray("ques")) {
				JSONObject q = (JSONObject) o;
				JSONObject shown = new JSONObject(true);
				for (String k : new String[] { "id", "names", "types", "ifmust" }) {
					shown.put(k, q.getString(k));
				}
				Object mine = given == null ? null : given.get(q.getString("id"));
				JSONArray items = new JSONArray();
				for (Object i : q.getJSONArray("items")) {
					JSONObject item = new JSONObject(true);
					String id = ((JSONObject) i).getString("id");
					item.put("id", id);
					item.put("dname", ((JSONObject) i).getString("dname"));
					item.put("checked", mine instanceof JSONArray && ((JSONArray) mine).contains(id) ? "1" : "0");
					if (mine instanceof String && items.isEmpty()) {
						item.put("askdet", mine);
					}
					items.add(item);
				}
				shown.put("allitem", items);
				ques.add(shown);
			}
			group.put("ques", ques);
			groups.add(group);
		}
		JSONObject reply = new JSONObject(true);
		reply.put("ready", given == null ? "0" : "1");
		reply.put("statisplan", plan);
		reply.put(given == null ? "allques" : "askdet", groups);
		return reply;
	}

	/**
	 * Takes a filled-in survey, data = {"pid","uid","jid","xuan":{question id: answer}} with the
	 * option id of a single choice, {"0":id,...} for a multiple one and the text of an open question.
	 * Every required question must be answered, with options of that question; a survey is answered
	 * once.
	 */
	static Object submitSurvey(Map<String, String> p) {
		JSONObject data = StubServer.object(p, "data");
		if (data == null || StubServer.str(data, "uid").isEmpty() || !(data.get("xuan") instanceof JSONObject)) {
			return reply("0", "参数错误！");
		}
		JSONObject d = data;
		JSONObject s = first(rows("surveys"), x -> StubServer.str(x, "jid").equals(StubServer.str(d, "jid"))
				&& StubServer.str(x, "id").equals(StubServer.str(d, "pid")));
		if (s == null) {
			return reply("0", "参数错误！");
		}
		if (answers(s, d.getString("uid")) != null) {
			return reply("0", "您已经参与过该调查！");
		}
		JSONObject xuan = data.getJSONObject("xuan");
		JSONObject kept = new JSONObject(true);
		for (Object g : s.getJSONArray("groups")) {
			for (Object o : ((JSONObject) g).getJSONArray("ques")) {
				JSONObject q = (JSONObject) o;
				Object a = xuan.get(q.getString("id"));
				List<String> options = new ArrayList<>();
				for (Object i : q.getJSONArray("items")) {
					options.add(((JSONObject) i).getString("id"));
				}
				Object answer;
				if ("3".equals(q.getString("types"))) {
					answer = a == null || String.valueOf(a).trim().isEmpty() ? null : String.valueOf(a);
				} else {
					JSONArray ids = new JSONArray();
					for (Object id : a instanceof JSONObject ? ((JSONObject) a).values() : a == null ? new JSONArray() : List.of(a)) {
						if (!options.contains(String.valueOf(id))) {
							return reply("0", "参数错误！");
						}
						ids.add(String.valueOf(id));
					}
					answer = ids.isEmpty() ? null : ids;
				}
				if (answer == null && !"0".equals(q.getString("ifmust"))) {
					return reply("0", "存在必答题未填写!");
				}
				if (answer != null) {
					kept.put(q.getString("id"), answer);
				}
			}
		}
		JSONObject row = new JSONObject(true);
		row.put("pid", s.getString("id"));
		row.put("uid", data.getString("uid"));
		row.put("xuan", kept);
		StubServer.data().getJSONArray("survey_answers").add(row);
		return reply("1", "提交成功！");
	}

	/** The user's answers to a survey, by question id, or null when not answered. */
	private static JSONObject answers(JSONObject survey, String uid) {
		JSONObject a = first(rows("survey_answers"), x -> StubServer.str(x, "pid").equals(StubServer.str(survey, "id"))
				&& StubServer.str(x, "uid").equals(uid));
		return a == null ? null : a.getJSONObject("xuan");
	}

	// ---- answering a question of the project's Q&A: the answer joins the question's answers (qa_faqs, QaActions)

	static Object answer(Map<String, String> p) {
		JSONObject reply = new JSONObject(true);
		JSONObject q = QaActions.find(p.get("fid"));
		if (q == null || !"0".equals(StubServer.str(q, "fid")) || !same(q, p, "jid") || missing(p, "uid")
				|| p.getOrDefault("comment", "").trim().isEmpty()) {
			reply.put("message", "回复失败！");
			reply.put("newfaq", "");
			return reply;
		}
		int id = QaActions.insert(p.get("uid"), p.get("jid"), StubServer.str(q, "id"), StubServer.str(q, "title"),
				p.get("comment"), StubServer.str(q, "vid"));
		reply.put("message", "回复成功！");
		reply.put("newfaq", String.valueOf(id));
		return reply;
	}

	// ---- helpers

	/** The user's row of exams (uid and jid of p) with that id and exam, or null. */
	private static JSONObject userExam(Map<String, String> p, String id, String exam) {
		return first(rows("exams"), x -> same(x, p, "uid", "jid") && StubServer.str(x, "id").equals(id)
				&& StubServer.str(x, "examid").equals(exam));
	}

	private static JSONArray rows(String key) {
		return StubServer.data().getJSONArray(key);
	}

	private static List<JSONObject> select(JSONArray rows, Predicate<JSONObject> keep) {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < rows.size(); i++) {
			if (keep.test(rows.getJSONObject(i))) {
				out.add(rows.getJSONObject(i));
			}
		}
		return out;
	}

	private static JSONObject first(JSONArray rows, Predicate<JSONObject> keep) {
		List<JSONObject> all = select(rows, keep);
		return all.isEmpty() ? null : all.get(0);
	}

	/** Whether the row's fields equal the given parameters. */
	private static boolean same(JSONObject row, Map<String, String> p, String... keys) {
		for (String k : keys) {
			if (!StubServer.str(row, k).equals(p.getOrDefault(k, ""))) {
				return false;
			}
		}
		return true;
	}

	/** A list reply; "list" is "" when there is nothing. */
	private static JSONObject listReply(String status, String message, JSONArray list) {
		JSONObject reply = reply(status, message);
		reply.put("list", list.isEmpty() ? "" : list);
		return reply;
	}
}
