package com.elberio.cfeduplatform.Activity.ClientHttpApi;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Keeps server replies (and drafts) as serialized files in the app's cache directory, one file
 * per key. An entry's age is the time since it was last saved. A maxAge of 0 or less means no age
 * limit, which is how the drafts saved by AppContext.savecon are read back.
 */
public class HttpApiCache {

	private static HttpApiCache instance;
	private final File dir;

	private HttpApiCache(Context context) {
		dir = new File(context.getCacheDir(), "httpapi");
		dir.mkdirs();
	}

	public static synchronized HttpApiCache getInstance(Context context) {
		if (instance == null) {
			instance = new HttpApiCache(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * True when an entry exists under key and is younger than maxAge milliseconds.
	 */
	public boolean isReadDataCache(String key, long maxAge) {
		File file = fileOf(key);
		return file.exists() && (maxAge <= 0 || System.currentTimeMillis() - file.lastModified() < maxAge);
	}

	/**
	 * The object saved under key if it is younger than maxAge milliseconds, else null. An entry
	 * that cannot be read back also gives null.
	 */
	public Object readObject(String key, long maxAge) {
		if (!isReadDataCache(key, maxAge)) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(fileOf(key)));
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Replaces the entry under key. A failed write is printed, and reading that entry back then
	 * gives null.
	 */
	public void saveObject(Serializable obj, String key) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(fileOf(key)));
			out.writeObject(obj);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * Drops the one entry stored under key.
	 */
	public void clearAppCachezhding(String key) {
		fileOf(key).delete();
	}

	/**
	 * Drops every entry whose key starts with prefix, e.g. "getLearnCircleList" clears all the
	 * cached feed pages.
	 */
	public void clearAppwenjian(String prefix) {
		String start = encode(prefix);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().startsWith(start)) {
					file.delete();
				}
			}
		}
	}

	// Encoding is character by character, so the name of a key's prefix is a prefix of its name.
	// A name past what a file system takes keeps its first 120 characters and the key's hash.
	private File fileOf(String key) {
		String name = encode(key);
		if (name.length() > 200) {
			name = name.substring(0, 120) + "~" + Integer.toHexString(key.hashCode());
		}
		return new File(dir, name);
	}

	private static String encode(String key) {
		try {
			return URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
