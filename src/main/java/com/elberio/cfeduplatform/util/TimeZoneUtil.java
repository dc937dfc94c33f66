package com.elberio.cfeduplatform.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化工具
 */
public class TimeZoneUtil {

	/**
	 * 把秒级时间戳字符串按格式转换为本地时间，如 "86400","yyyy-MM-dd" 在东八区为 "1970-01-02"
	 * @param timeStack 秒级时间戳
	 * @param format SimpleDateFormat格式
	 * @return 空或不是数字时返回""
	 */
	public static String timeSatck2Date(String timeStack, String format) {
		if (timeStack == null || "".equals(timeStack.trim())) {
			return "";
		}
		try {
			long time = Long.parseLong(timeStack.trim());
			return new SimpleDateFormat(format).format(new Date(time * 1000));
		} catch (NumberFormatException e) {
			return "";
		}
	}
}
