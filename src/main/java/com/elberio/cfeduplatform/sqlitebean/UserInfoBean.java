package com.elberio.cfeduplatform.sqlitebean;

/**
 * An account that logged in on this device, stored in the local "userinfobean" table for the
 * login history. password is empty unless isPd (remember password) was checked; date is the
 * time of the last login.
 */
public class UserInfoBean extends BaseDatabaseBean {

	private static final long serialVersionUID = 1L;

	private String name;
	private String password;
	private boolean isPd;
	private long date;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isPd() {
		return isPd;
	}

	public void setPd(boolean isPd) {
		this.isPd = isPd;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
