// Stand-in for the platform's update server: the "admin" controller (upVersion).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

class AdminActions {

	static void register() {
		StubServer.register("admin/upversion", AdminActions::upVersion);
	}

	/** Offers the latest release of app "id" when the asked "version" is older than it. */
	static Object upVersion(Map<String, String> p) {
		JSONObject releases = StubServer.data().getJSONObject("releases");
		JSONObject latest = releases == null ? null : releases.getJSONObject(p.getOrDefault("id", ""));
		JSONObject reply = new JSONObject(true);
		if (latest == null || compare(p.getOrDefault("version", ""), StubServer.str(latest, "version")) >= 0) {
			reply.put("update", "false");
			return reply;
		}
		reply.put("update", "true");
		reply.put("coercive", StubServer.str(latest, "coercive"));
		reply.put("appname", StubServer.str(latest, "appname"));
		// the package is served by this server; chcode is its size in bytes
		String apk = StubServer.str(latest, "apk");
		reply.put("chcode", String.valueOf(StubServer.data().getJSONObject("files").getString(apk).getBytes(StandardCharsets.UTF_8).length));
		reply.put("apkurl", "http://" + StubServer.host() + apk);
		return reply;
	}

	/** Compares versions such as "V1.2.008" by their numeric parts. */
	static int compare(String a, String b) {
		List<Long> x = numbers(a);
		List<Long> y = numbers(b);
		for (int i = 0; i < Math.max(x.size(), y.size()); i++) {
			long u = i < x.size() ? x.get(i) : 0;
			long v = i < y.size() ? y.get(i) : 0;
			if (u != v) {
				return Long.compare(u, v);
			}
		}
		return 0;
	}

	private static List<Long> numbers(String s) {
		List<Long> out = new ArrayList<>();
		for (String part : s.split("\\D+")) {
			if (!part.isEmpty()) {
				out.add(Long.parseLong(part));
			}
		}
		return out;
	}
}
