// Stand-in for the platform's server: the "index" controller (login).
package stubserver;

import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class IndexActions {

	private static final String[] USER_KEYS = { "ctime", "idcard", "location", "pic", "realname", "sex", "uid", "uname" };
	private static final String[] PROJECT_KEYS = { "topic", "jid", "logo", "phone", "stime", "about", "type", "ctime",
			"etime", "email", "name", "jtcoursenum", "maxuser", "realname", "score" };

	static void register() {
		StubServer.register("index/login", IndexActions::login);
	}

	/** Looks the account up by email or phone and checks the password. */
	static Object login(Map<String, String> p) {
		String name = p.getOrDefault("name", "");
		String passwd = p.getOrDefault("passwd", "");
		JSONObject account = findAccount(name);
		if (name.isEmpty() || passwd.isEmpty() || account == null || !passwd.equals(StubServer.str(account, "passwd"))) {
			JSONObject fail = new JSONObject(true);
			fail.put("status", "0");
			fail.put("message", "用户名或者密码错误");
			return fail;
		}
		JSONObject userinfo = new JSONObject(true);
		for (String k : USER_KEYS) {
			userinfo.put(k, StubServer.str(account, k));
		}
		JSONArray jidarr = new JSONArray();
		JSONArray jids = account.getJSONArray("jids");
		if (jids != null) {
			for (Object jid : jids) {
				JSONObject project = findProject(String.valueOf(jid));
				if (project != null) {
					JSONObject row = new JSONObject(true);
					for (String k : PROJECT_KEYS) {
						row.put(k, StubServer.str(project, k));
					}
					row.put("logo", StubServer.address(row.getString("logo")));
					jidarr.add(row);
				}
			}
		}
		JSONObject ok = new JSONObject(true);
		ok.put("status", "1");
		ok.put("message", "登录成功");
		ok.put("userinfo", userinfo);
		ok.put("jidarr", jidarr);
		return ok;
	}

	static JSONObject findAccount(String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		JSONArray accounts = StubServer.data().getJSONArray("accounts");
		for (int i = 0; accounts != null && i < accounts.size(); i++) {
			JSONObject a = accounts.getJSONObject(i);
			if (name.equalsIgnoreCase(StubServer.str(a, "email")) || name.equals(StubServer.str(a, "phone"))) {
				return a;
			}
		}
		return null;
	}

	static JSONObject findProject(String jid) {
		JSONArray projects = StubServer.data().getJSONArray("projects");
		for (int i = 0; projects != null && i < projects.size(); i++) {
			JSONObject pr = projects.getJSONObject(i);
			if (jid.equals(StubServer.str(pr, "jid"))) {
				return pr;
			}
		}
		return null;
	}
}
