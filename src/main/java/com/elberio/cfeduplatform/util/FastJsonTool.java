package com.elberio.cfeduplatform.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps JSON text to entities with fastjson. Text that does not parse gives null for an object
 * and an empty list for a list.
 */
public class FastJsonTool {

	/**
	 * An object held as text in a String field keeps its keys in the server's order (a track's
	 * years, a chart's days).
	 */
	public static <T> T getObject(String json, Class<T> cls) {
		try {
			return JSON.parseObject(json, cls, Feature.OrderedField);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static <T> List<T> getObjects(String json, Class<T> cls) {
		List<T> list = null;
		try {
			list = JSON.parseArray(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list == null ? new ArrayList<T>() : list;
	}

	/**
	 * Escapes the raw line breaks, tabs and other control characters found inside the string
	 * values of json (such as the line breaks of a note's text), which would otherwise stop it
	 * from parsing. Whitespace between values is kept as it is.
	 */
	public static String string2Json(String json) {
		StringBuilder sb = new StringBuilder(json.length());
		boolean inString = false;
		boolean escaped = false;
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (inString && !escaped && c < ' ') {
				switch (c) {
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\t':
					sb.append("\\t");
					break;
				default:
					sb.append(String.format("\\u%04x", (int) c));
					break;
				}
				continue;
			}
			if (c == '"' && !escaped) {
				inString = !inString;
			}
			escaped = inString && c == '\\' && !escaped;
			sb.append(c);
		}
		return sb.toString();
	}
}
