package com.elberio.cfeduplatform.sqlitebean;

/**
 * A contact of a school (jid), stored in the local "user" table. isFriend is "1" for friends
 * and "0" otherwise; date is the time of the last pick in ChooseFriendActivity. sortLetters,
 * type, position, selection and checked are filled by the friend lists for display.
 */
public class User extends BaseDatabaseBean {

	private static final long serialVersionUID = 1L;

	private int uid;
	private String name;
	private String jid;
	private String pic;
	private String isFriend;
	private long date;
	private String sortLetters;
	private int type;
	private int position;
	private int selection;
	private boolean checked;

	public User() {
	}

	public User(int uid, String name, String jid, String pic, String isFriend) {
		this.uid = uid;
		this.name = name;
		this.jid = jid;
		this.pic = pic;
		this.isFriend = isFriend;
	}

	public int getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getJid() {
		return jid;
	}

	public String getPic() {
		return pic;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setSelection(int selection) {
		this.selection = selection;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
