package com.elberio.cfeduplatform.Activity;

import android.content.Context;

import com.elberio.cfeduplatform.sqlitebean.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

/**
 * In-memory store of the chat data: the RongCloud user infos, the members of each group (jid)
 * and the chat groups. AppContext calls init once at startup; getInstance is null before that.
 */
public class DemoContext {

	private static DemoContext instance;

	private final HashMap<String, UserInfo> userInfos = new HashMap<String, UserInfo>();
	private final HashMap<String, List<User>> usersOnJid = new HashMap<String, List<User>>();
	private HashMap<String, Group> groupMap;

	/**
	 * Starts with empty stores; nothing is read from context.
	 */
	public static void init(Context context) {
		instance = new DemoContext();
	}

	public static DemoContext getInstance() {
		return instance;
	}

	/**
	 * Adds the infos to those already held; an info with a known user id replaces the old one.
	 */
	public synchronized void setUserInfos(List<UserInfo> infos) {
		for (UserInfo info : infos) {
			userInfos.put(info.getUserId(), info);
		}
	}

	public synchronized UserInfo getUserInfoById(String userId) {
		return userInfos.get(userId);
	}

	/**
	 * Null when the user is unknown.
	 */
	public synchronized String getUserNameByUserId(String userId) {
		UserInfo info = userInfos.get(userId);
		return info == null ? null : info.getName();
	}

	/**
	 * Replaces the members kept for jid. RongClient loads them from the group's member list, where
	 * every member counts as a friend (isFriend "1").
	 */
	public synchronized void setUsersOnJid(String jid, List<User> users) {
		usersOnJid.put(jid, new ArrayList<User>(users));
	}

	/**
	 * A copy of the members kept for jid when isFriend is "1". Null when nothing is kept for jid,
	 * and for any other isFriend, since only friends are kept here; callers then read the
	 * database.
	 */
	public synchronized List<User> getFriendsList(String jid, String isFriend) {
		List<User> users = usersOnJid.get(jid);
		if (users == null || !"1".equals(isFriend)) {
			return null;
		}
		return new ArrayList<User>(users);
	}

	public synchronized HashMap<String, Group> getGroupMap() {
		return groupMap;
	}

	public synchronized void setGroupMap(HashMap<String, Group> groupMap) {
		this.groupMap = groupMap;
	}

	/**
	 * The groups as an ArrayList, or null before the first addGroup and after setGroupMap(null).
	 */
	public synchronized List<Group> getGroups() {
		return groupMap == null ? null : new ArrayList<Group>(groupMap.values());
	}

	public synchronized void addGroup(Group group) {
		if (groupMap == null) {
			groupMap = new HashMap<String, Group>();
		}
		groupMap.put(group.getId(), group);
	}

	public synchronized void removeGroup(String groupId) {
		if (groupMap != null) {
			groupMap.remove(groupId);
		}
	}
}
