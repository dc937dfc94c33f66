/*
 * Parses a JSON array into a list of cls with fastjson; any parse exception is printed and yields
 * null.
 */
package com.elberio.cfeduplatform.util;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 通用工具
 */
public class CommUtil {

	/**
	 * json数组转换为实体列表
	 * @return 解析失败或json为空时返回null
	 */
	public static <T> List<T> getListFromJson(String json, Class<T> cls) {
		try {
			return JSON.parseArray(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
