/*
 * Stand-in for the LitePal ORM, which no registry serves: the base class of the stored models.
 * A model class maps to a table named after its simple class name in lower case, kept in the
 * SQLite database "litepal.db" of LitePalApplication.getContext(). The table is created on first
 * use with an auto-increment "id" column plus one column per non-static, non-transient field of
 * the model and its superclasses below DataSupport, named exactly like the field
 * (String -> TEXT; int, long, boolean -> INTEGER with booleans as 0/1; double, float -> REAL;
 * fields of other types are not stored). Columns missing from an existing table are added.
 * Conditions are an SQL clause followed by its values, which are always bound as parameters.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.litepal.LitePalApplication;

/**
 * Every operation goes through database(), which opens one shared helper on its first call and,
 * once per model class (tracked in sReadyTables), creates or widens that class's table before
 * handing back the writable database; save and query then map fields to columns through
 * columnFields, toValues and readField. Unlike LitePal, which reads the database name, version and
 * mapped classes from litepal.xml, this stub fixes the name and version 1 and builds a table for
 * whichever class is first used.
 */
public class DataSupport {

	private static final String DATABASE_NAME = "litepal.db";
	private static final String ID = "id";

	private static SQLiteOpenHelper sHelper;
	private static final Set<Class<?>> sReadyTables = new HashSet<Class<?>>();

	/** Row id of this object once saved, 0 before. */
	private long baseObjId;

	/** Inserts this object, or updates its row when it was saved or read before. */
	public boolean save() {
		Class<?> modelClass = getClass();
		SQLiteDatabase db = database(modelClass);
		ContentValues values = toValues(this);
		String table = tableName(modelClass);
		if (baseObjId > 0 && db.update(table, values, ID + " = ?",
				new String[] { String.valueOf(baseObjId) }) > 0) {
			return true;
		}
		long id = db.insert(table, null, values);
		if (id == -1) {
			return false;
		}
		baseObjId = id;
		return true;
	}

	public static <T extends DataSupport> void saveAll(Collection<T> collection) {
		if (collection == null || collection.isEmpty()) {
			return;
		}
		SQLiteDatabase db = database(collection.iterator().next().getClass());
		db.beginTransaction();
		try {
			for (T model : collection) {
				model.save();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery().where(conditions);
	}

	public static ClusterQuery order(String column) {
		return new ClusterQuery().order(column);
	}

	public static <T> List<T> findAll(Class<T> modelClass) {
		return query(modelClass, null, null, null);
	}

	public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
		ContentValues bound = new ContentValues(values);
		for (String key : values.keySet()) {
			Object v = values.get(key);
			if (v instanceof Boolean) {
				bound.put(key, ((Boolean) v) ? 1 : 0);
			}
		}
		return database(modelClass).update(tableName(modelClass), bound, clause(conditions),
				clauseArgs(conditions));
	}

	public static int deleteAll(Class<?> modelClass, String... conditions) {
		return database(modelClass).delete(tableName(modelClass), clause(conditions),
				clauseArgs(conditions));
	}

	static <T> List<T> query(Class<T> modelClass, String selection, String[] args, String orderBy) {
		List<T> result = new ArrayList<T>();
		Cursor cursor = database(modelClass).query(tableName(modelClass), null, selection,
				args, null, null, orderBy);
		try {
			List<Field> fields = columnFields(modelClass);
			Constructor<T> constructor = modelClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T model = constructor.newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0) {
						readField(cursor, index, field, model);
					}
				}
				if (model instanceof DataSupport) {
					((DataSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndex(ID));
				}
				result.add(model);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("cannot build " + modelClass.getName() + " from its table", e);
		} finally {
			cursor.close();
		}
		return result;
	}

	private static String clause(String[] conditions) {
		return conditions == null || conditions.length == 0 ? null : conditions[0];
	}

	private static String[] clauseArgs(String[] conditions) {
		return conditions == null || conditions.length < 2 ? null
				: Arrays.copyOfRange(conditions, 1, conditions.length);
	}

	private static String tableName(Class<?> modelClass) {
		return modelClass.getSimpleName().toLowerCase();
	}

	/** Opens the database and makes sure the model's table has all its columns. */
	private static synchronized SQLiteDatabase database(Class<?> modelClass) {
		if (sHelper == null) {
			Context context = LitePalApplication.getContext();
			if (context == null) {
				throw new IllegalStateException("no LitePalApplication is running");
			}
			// Both callbacks are empty and the version stays 1, so no upgrade step ever runs here,
			// whereas LitePal alters its tables when the version in litepal.xml is raised.
			sHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		SQLiteDatabase db = sHelper.getWritableDatabase();
		if (!sReadyTables.contains(modelClass)) {
			String table = tableName(modelClass);
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table)
					.append("\" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			List<Field> fields = columnFields(modelClass);
			for (Field field : fields) {
				sql.append(", \"").append(field.getName()).append("\" ").append(columnType(field.getType()));
			}
			db.execSQL(sql.append(')').toString());
			Set<String> existing = new HashSet<String>();
			Cursor info = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
			try {
				while (info.moveToNext()) {
					existing.add(info.getString(info.getColumnIndex("name")).toLowerCase());
				}
			} finally {
				info.close();
			}
			for (Field field : fields) {
				if (!existing.contains(field.getName().toLowerCase())) {
					db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + field.getName() + "\" "
							+ columnType(field.getType()));
				}
			}
			sReadyTables.add(modelClass);
		}
		return db;
	}

	/** Stored fields of the model and of its superclasses below DataSupport. */
	private static List<Field> columnFields(Class<?> modelClass) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
						|| columnType(field.getType()) == null) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static String columnType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == int.class || type == long.class || type == boolean.class) {
			return "INTEGER";
		}
		if (type == double.class || type == float.class) {
			return "REAL";
		}
		return null;
	}

	private static ContentValues toValues(Object model) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columnFields(model.getClass())) {
				Class<?> type = field.getType();
				String name = field.getName();
				if (type == String.class) {
					values.put(name, (String) field.get(model));
				} else if (type == int.class) {
					values.put(name, field.getInt(model));
				} else if (type == long.class) {
					values.put(name, field.getLong(model));
				} else if (type == boolean.class) {
					values.put(name, field.getBoolean(model) ? 1 : 0);
				} else if (type == double.class) {
					values.put(name, field.getDouble(model));
				} else if (type == float.class) {
					values.put(name, field.getFloat(model));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	private static void readField(Cursor cursor, int index, Field field, Object model)
			throws IllegalAccessException {
		Class<?> type = field.getType();
		if (type == String.class) {
			field.set(model, cursor.isNull(index) ? null : cursor.getString(index));
		} else if (type == int.class) {
			field.setInt(model, cursor.getInt(index));
		} else if (type == long.class) {
			field.setLong(model, cursor.getLong(index));
		} else if (type == boolean.class) {
			field.setBoolean(model, cursor.getInt(index) != 0);
		} else if (type == double.class) {
			field.setDouble(model, cursor.getDouble(index));
		} else if (type == float.class) {
			field.setFloat(model, cursor.getFloat(index));
		}
	}
}
