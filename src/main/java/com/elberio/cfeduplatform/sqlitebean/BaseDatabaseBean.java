/*
 * Base for LitePal records that also makes them Serializable and comparable with User; compareTo
 * returns 0 for any argument.
 */
package com.elberio.cfeduplatform.sqlitebean;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class BaseDatabaseBean extends DataSupport implements Serializable,Comparable<User> {

	private static final long serialVersionUID = 8298932682041620130L;

	@Override
	public int compareTo(User another) {
		return 0;
	}

}
