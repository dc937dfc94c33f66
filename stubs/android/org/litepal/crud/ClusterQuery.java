/*
 * Stand-in for the LitePal ORM, which no registry serves: a query being built by
 * DataSupport.where(...) / order(...). Every where(...) adds its clause (joined with AND) and its
 * values as SQL parameters; order(...) sets the ORDER BY; find(Class) runs the query and maps the
 * rows back to model objects.
 */
package org.litepal.crud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClusterQuery {

	private final StringBuilder selection = new StringBuilder();
	private final List<String> args = new ArrayList<String>();
	private String orderBy;

	ClusterQuery() {
	}

	public ClusterQuery where(String... conditions) {
		if (conditions != null && conditions.length > 0 && conditions[0] != null) {
			if (selection.length() > 0) {
				selection.append(" AND ");
			}
			selection.append('(').append(conditions[0]).append(')');
			args.addAll(Arrays.asList(conditions).subList(1, conditions.length));
		}
		return this;
	}

	public ClusterQuery order(String column) {
		orderBy = column;
		return this;
	}

	public <T> List<T> find(Class<T> modelClass) {
		return DataSupport.query(modelClass, selection.length() > 0 ? selection.toString() : null,
				args.toArray(new String[0]), orderBy);
	}
}
