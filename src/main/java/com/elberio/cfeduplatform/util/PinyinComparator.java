package com.elberio.cfeduplatform.util;

import com.elberio.cfeduplatform.sqlitebean.User;

import java.util.Comparator;

/**
 * Orders users by their sort letter, A to Z, with "★" before all letters and "#" after them.
 */
public class PinyinComparator implements Comparator<User> {

	@Override
	public int compare(User o1, User o2) {
		return rank(o1.getSortLetters()) - rank(o2.getSortLetters());
	}

	private static int rank(String letter) {
		if ("★".equals(letter)) {
			return 0;
		}
		if (letter == null || letter.length() == 0 || "#".equals(letter)) {
			return 1000;
		}
		return letter.charAt(0);
	}
}
