// Stand-in for the platform's server: the chat actions of the "Rongcloud" controller (token, a
// project's users, groups, adding a friend) and the "chat" controller that the chat SDK's stand-in
// (stubs/android/io/rong) uses to keep messages, conversations, unread counts and discussions.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The chat token that token() hands out is "user:" followed by the uid, and asUser turns it back
 * into that uid for every chat/ action, rejecting any other token. All state lives in
 * StubServer.data(): sends and discussion changes go through post(), which gives the message the
 * next id after the highest stored one and records it for each recipient. It also moves each
 * recipient's conversation to the end of their list, with one more unread unless they sent it. A
 * private conversation is keyed on the other party, and sync rewrites the target of each message
 * the same way.
 */
class ChatActions {

	private static final String TOKEN_PREFIX = "user:";
	// DiscussionNotificationMessage types of the chat SDK stand-in
	private static final int ADD_MEMBER = 1;
	private static final int RENAME = 3;
	private static final int REMOVE_MEMBER = 4;

	static void register() {
		StubServer.register("rongcloud/gettoken", ChatActions::token);
		StubServer.register("rongcloud/getalluser", ChatActions::users);
		StubServer.register("rongcloud/getallgroups", ChatActions::groups);
		StubServer.register("rongcloud/addfriend", ChatActions::addFriend);
		StubServer.register("chat/sync", p -> asUser(p, ChatActions::sync));
		StubServer.register("chat/send", p -> asUser(p, ChatActions::send));
		StubServer.register("chat/read", p -> asUser(p, ChatActions::read));
		StubServer.register("chat/remove", p -> asUser(p, ChatActions::remove));
		StubServer.register("chat/create", p -> asUser(p, ChatActions::create));
		StubServer.register("chat/discussion", p -> asUser(p, ChatActions::discussion));
		StubServer.register("chat/addmember", p -> asUser(p, ChatActions::addMember));
		StubServer.register("chat/removemember", p -> asUser(p, ChatActions::removeMember));
		StubServer.register("chat/rename", p -> asUser(p, ChatActions::rename));
		StubServer.register("chat/quit", p -> asUser(p, ChatActions::quit));
	}

	private interface UserAction {
		Object apply(String uid, Map<String, String> p);
	}

	// ---- the app's actions ----

	/** The chat token of a user of the project; "token" holds the chat server's reply. */
	static Object token(Map<String, String> p) {
		JSONObject user = user(p.get("uid"));
		JSONObject reply = new JSONObject(true);
		if (user == null || !jids(user).contains(p.getOrDefault("jid", ""))) {
			reply.put("message", "参数错误！");
			reply.put("token", "");
			return reply;
		}
		JSONObject token = new JSONObject(true);
		token.put("code", 200);
		token.put("userId", StubServer.str(user, "uid"));
		token.put("token", TOKEN_PREFIX + StubServer.str(user, "uid"));
		reply.put("message", "参数正确！");
		reply.put("token", token.toJSONString());
		return reply;
	}

	/** The users of a project (jid), in the order they were added. */
	static Object users(Map<String, String> p) {
		String jid = p.getOrDefault("jid", "");
		JSONArray rows = new JSONArray();
		for (Object o : StubServer.data().getJSONArray("accounts")) {
			JSONObject user = (JSONObject) o;
			if (jids(user).contains(jid)) {
				JSONObject row = new JSONObject(true);
				row.put("id", String.valueOf(rows.size() + 1));
				row.put("jid", jid);
				row.put("uid", StubServer.str(user, "uid"));
				row.put("rename", StubServer.name(user));
				row.put("status", "1");
				// the chat loads the picture by its full address
				row.put("userface", StubServer.address(StubServer.str(user, "pic")));
				rows.add(row);
			}
		}
		boolean known = IndexActions.findProject(jid) != null;
		// the microblog's friend picker reads status too
		return list(known ? "参数正确！" : "参数错误！", rows).fluentPut("status", known ? "1" : "0");
	}

	/** The projects of a user as chat groups (id, name). */
	static Object groups(Map<String, String> p) {
		JSONObject user = user(p.get("uid"));
		JSONArray rows = new JSONArray();
		for (String jid : user == null ? new ArrayList<String>() : jids(user)) {
			JSONObject project = IndexActions.findProject(jid);
			if (project != null) {
				JSONObject row = new JSONObject(true);
				row.put("id", jid);
				row.put("name", StubServer.str(project, "name"));
				rows.add(row);
			}
		}
		return list(user == null ? "参数错误！" : "参数正确！", rows);
	}

	/** data: {"uid": the user, "fid": the new friend}; both known, not the same, not friends yet. */
	static Object addFriend(Map<String, String> p) {
		JSONObject data = StubServer.object(p, "data");
		String uid = StubServer.str(data, "uid");
		String fid = StubServer.str(data, "fid");
		if (user(uid) == null || user(fid) == null || uid.equals(fid)) {
			return status("0", "参数错误！");
		}
		JSONArray friends = StubServer.data().getJSONArray("chat_friends");
		for (int i = 0; i < friends.size(); i++) {
			JSONObject f = friends.getJSONObject(i);
			if (uid.equals(f.getString("uid")) && fid.equals(f.getString("fid"))) {
				return status("0", "已是好友！");
			}
		}
		JSONObject friend = new JSONObject(true);
		friend.put("uid", uid);
		friend.put("fid", fid);
		friends.add(friend);
		return status("1", "添加成功！");
	}

	// ---- the chat client's actions ----

	private static Object asUser(Map<String, String> p, UserAction action) {
		String token = p.getOrDefault("token", "");
		JSONObject user = token.startsWith(TOKEN_PREFIX) ? user(token.substring(TOKEN_PREFIX.length())) : null;
		if (user == null) {
			return error("INVALID_PARAMETER", "token 无效");
		}
		return action.apply(StubServer.str(user, "uid"), p);
	}

	/** The user's messages after id "after" (as the user sees them), conversations and discussions. */
	static Object sync(String uid, Map<String, String> p) {
		long after = number(p.get("after"));
		JSONArray messages = new JSONArray();
		for (Object o : StubServer.data().getJSONArray("chat_messages")) {
			JSONObject m = (JSONObject) o;
			if (m.getLongValue("id") > after && m.getJSONArray("to").contains(uid)) {
				JSONObject row = new JSONObject(true);
				row.put("id", m.getLongValue("id"));
				row.put("type", m.getString("type"));
				boolean own = uid.equals(m.getString("sender"));
				row.put("target", "private".equals(m.getString("type")) && !own ? m.getString("sender") : m.getString("target"));
				row.put("sender", m.getString("sender"));
				row.put("content", m.getJSONObject("content"));
				row.put("time", m.getLongValue("time"));
				messages.add(row);
			}
		}
		JSONArray discussions = new JSONArray();
		for (Object o : StubServer.data().getJSONArray("chat_discussions")) {
			if (((JSONObject) o).getJSONArray("members").contains(uid)) {
				discussions.add(o);
			}
		}
		JSONObject reply = status("1", "");
		reply.put("uid", uid);
		reply.put("messages", messages);
		reply.put("conversations", conversations(uid));
		reply.put("discussions", discussions);
		return reply;
	}

	/** A message from the user to a user (private) or to a discussion the user is in. */
	static Object send(String uid, Map<String, String> p) {
		String type = p.getOrDefault("type", "");
		String target = p.getOrDefault("target", "");
		JSONObject content = StubServer.object(p, "content");
		if (content == null || content.getString("type") == null) {
			return error("INVALID_PARAMETER", "消息为空");
		}
		List<String> to;
		if ("private".equals(type)) {
			if (user(target) == null || target.equals(uid)) {
				return error("NOT_FOUND", "没有这个用户");
			}
			to = new ArrayList<>(Arrays.asList(uid, target));
		} else if ("discussion".equals(type)) {
			JSONObject d = findDiscussion(target);
			if (d == null || !d.getJSONArray("members").contains(uid)) {
				return error("NOT_FOUND", "不在讨论组中");
			}
			to = d.getJSONArray("members").toJavaList(String.class);
		} else {
			return error("INVALID_PARAMETER", "会话类型错误");
		}
		JSONObject reply = status("1", "");
		reply.put("sent", post(uid, type, target, content, to));
		return reply;
	}

	/** Takes "count" (or, without it, every message) off the unread count of a conversation. */
	static Object read(String uid, Map<String, String> p) {
		JSONObject c = conversation(uid, p.getOrDefault("type", ""), p.getOrDefault("target", ""), false);
		if (c == null) {
			return error("NOT_FOUND", "没有这个会话");
		}
		long count = p.containsKey("count") ? number(p.get("count")) : c.getIntValue("unread");
		c.put("unread", Math.max(0, c.getIntValue("unread") - count));
		return status("1", "");
	}

	/** Drops a conversation from the user's list (the messages stay on the server). */
	static Object remove(String uid, Map<String, String> p) {
		JSONObject c = conversation(uid, p.getOrDefault("type", ""), p.getOrDefault("target", ""), false);
		if (c != null) {
			conversations(uid).remove(c);
		}
		return status("1", "");
	}

	/** A new discussion of the user and the given members (at least one other known user). */
	static Object create(String uid, Map<String, String> p) {
		List<String> members = new ArrayList<>();
		members.add(uid);
		for (String id : p.getOrDefault("members", "").split(",")) {
			if (!id.isEmpty() && !members.contains(id)) {
				if (user(id) == null) {
					return error("INVALID_PARAMETER", "没有这个用户");
				}
				members.add(id);
			}
		}
		String name = p.getOrDefault("name", "").trim();
		if (members.size() < 2 || name.isEmpty()) {
			return error("INVALID_PARAMETER", "参数错误");
		}
		JSONArray all = StubServer.data().getJSONArray("chat_discussions");
		long max = 0;
		for (Object o : all) {
			max = Math.max(max, number(((JSONObject) o).getString("id").substring(1)));
		}
		JSONObject d = new JSONObject(true);
		d.put("id", "d" + (max + 1));
		d.put("name", name);
		d.put("creator", uid);
		d.put("members", new JSONArray(new ArrayList<Object>(members)));
		all.add(d);
		notice(uid, d, ADD_MEMBER, String.join(",", members), members);
		JSONObject reply = status("1", "");
		reply.put("id", d.getString("id"));
		return reply;
	}

	static Object discussion(String uid, Map<String, String> p) {
		JSONObject d = memberOf(uid, p.get("id"));
		if (d == null) {
			return error("NOT_FOUND", "没有这个讨论组");
		}
		JSONObject reply = status("1", "");
		reply.putAll(d);
		return reply;
	}

	static Object addMember(String uid, Map<String, String> p) {
		JSONObject d = memberOf(uid, p.get("id"));
		if (d == null) {
			return error("NOT_FOUND", "没有这个讨论组");
		}
		JSONArray members = d.getJSONArray("members");
		List<String> added = new ArrayList<>();
		for (String id : p.getOrDefault("members", "").split(",")) {
			if (!id.isEmpty() && !members.contains(id) && !added.contains(id)) {
				if (user(id) == null) {
					return error("INVALID_PARAMETER", "没有这个用户");
				}
				added.add(id);
			}
		}
		members.addAll(added);
		if (!added.isEmpty()) {
			notice(uid, d, ADD_MEMBER, String.join(",", added), members.toJavaList(String.class));
		}
		return status("1", "");
	}

	/** Only the creator takes a member (not the creator) out; the member is told too. */
	static Object removeMember(String uid, Map<String, String> p) {
		JSONObject d = memberOf(uid, p.get("id"));
		String member = p.getOrDefault("member", "");
		if (d == null || !d.getJSONArray("members").contains(member)) {
			return error("NOT_FOUND", "没有这个成员");
		}
		if (!uid.equals(d.getString("creator")) || member.equals(uid)) {
			return error("INVALID_PARAMETER", "只有创建者可以删除成员");
		}
		List<String> to = d.getJSONArray("members").toJavaList(String.class);
		d.getJSONArray("members").remove(member);
		notice(uid, d, REMOVE_MEMBER, member, to);
		conversations(member).remove(conversation(member, "discussion", d.getString("id"), false));
		return status("1", "");
	}

	static Object rename(String uid, Map<String, String> p) {
		JSONObject d = memberOf(uid, p.get("id"));
		String name = p.getOrDefault("name", "").trim();
		if (d == null) {
			return error("NOT_FOUND", "没有这个讨论组");
		}
		if (name.isEmpty()) {
			return error("INVALID_PARAMETER", "名称不能为空");
		}
		d.put("name", name);
		notice(uid, d, RENAME, name, d.getJSONArray("members").toJavaList(String.class));
		return status("1", "");
	}

	static Object quit(String uid, Map<String, String> p) {
		JSONObject d = memberOf(uid, p.get("id"));
		if (d == null) {
			return error("NOT_FOUND", "没有这个讨论组");
		}
		d.getJSONArray("members").remove(uid);
		conversations(uid).remove(conversation(uid, "discussion", d.getString("id"), false));
		return status("1", "");
	}

	// ---- data ----

	/** Stores a message for the users in "to"; each has the conversation moved last, unread + 1 but the sender's. */
	private static long post(String sender, String type, String target, JSONObject content, List<String> to) {
		JSONArray messages = StubServer.data().getJSONArray("chat_messages");
		long id = 0;
		for (Object o : messages) {
			id = Math.max(id, ((JSONObject) o).getLongValue("id"));
		}
		JSONObject m = new JSONObject(true);
		m.put("id", id + 1);
		m.put("type", type);
		m.put("target", target);
		m.put("sender", sender);
		m.put("content", content);
		m.put("time", System.currentTimeMillis());
		m.put("to", new JSONArray(new ArrayList<Object>(to)));
		messages.add(m);
		for (String uid : to) {
			String seen = "private".equals(type) && !uid.equals(sender) ? sender : target;
			JSONObject c = conversation(uid, type, seen, true);
			conversations(uid).remove(c);
			conversations(uid).add(c);
			if (!uid.equals(sender)) {
				c.put("unread", c.getIntValue("unread") + 1);
			}
		}
		return id + 1;
	}

	private static void notice(String sender, JSONObject d, int type, String extension, List<String> to) {
		JSONObject values = new JSONObject(true);
		values.put("type", type);
		values.put("extension", extension);
		JSONObject content = new JSONObject(true);
		content.put("type", "io.rong.message.DiscussionNotificationMessage");
		content.put("values", values);
		post(sender, "discussion", d.getString("id"), content, to);
	}

	/** The user's conversations, least recently active first: type, target, unread. */
	private static JSONArray conversations(String uid) {
		JSONObject all = StubServer.data().getJSONObject("chat_conversations");
		if (!all.containsKey(uid)) {
			all.put(uid, new JSONArray());
		}
		return all.getJSONArray(uid);
	}

	private static JSONObject conversation(String uid, String type, String target, boolean create) {
		for (Object o : conversations(uid)) {
			JSONObject c = (JSONObject) o;
			if (type.equals(c.getString("type")) && target.equals(c.getString("target"))) {
				return c;
			}
		}
		if (!create) {
			return null;
		}
		JSONObject c = new JSONObject(true);
		c.put("type", type);
		c.put("target", target);
		c.put("unread", 0);
		conversations(uid).add(c);
		return c;
	}

	private static JSONObject findDiscussion(String id) {
		for (Object o : StubServer.data().getJSONArray("chat_discussions")) {
			if (((JSONObject) o).getString("id").equals(id)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static JSONObject memberOf(String uid, String id) {
		JSONObject d = findDiscussion(id == null ? "" : id);
		return d != null && d.getJSONArray("members").contains(uid) ? d : null;
	}

	private static JSONObject user(String uid) {
		return StubServer.account(uid);
	}

	private static List<String> jids(JSONObject user) {
		return user.getJSONArray("jids").toJavaList(String.class);
	}

	private static JSONObject list(String message, JSONArray rows) {
		JSONObject reply = new JSONObject(true);
		reply.put("message", message);
		reply.put("list", rows.isEmpty() ? "" : rows);
		return reply;
	}

	private static JSONObject status(String status, String message) {
		JSONObject reply = new JSONObject(true);
		reply.put("status", status);
		reply.put("message", message);
		return reply;
	}

	private static JSONObject error(String code, String message) {
		JSONObject reply = status("0", message);
		reply.put("error", code);
		return reply;
	}

	private static long number(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
