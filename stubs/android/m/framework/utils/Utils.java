/*
 * Stand-in for the m.framework utility library (shipped inside the ShareSDK jars), which no
 * registry serves: only the string check the app calls.
 */
package m.framework.utils;

public class Utils {

	/**
	 * True for null and for "".
	 */
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
