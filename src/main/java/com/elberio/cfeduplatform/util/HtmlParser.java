/*
 * Static helpers over jsoup. They parse HTML and pick elements by tag, then return outer HTML,
 * text, or an img src, and they strip literal "<br>" and "&nbsp;" from strings. Null or empty
 * input gives null rather than an exception.
 */
package com.elberio.cfeduplatform.util;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlParser {
	
	public static Elements getElementByTag(String html, String tag){
		if(html == null || "".equals(html) || tag == null){
			return null;
		}
		Document document =Jsoup.parse(html);
		return document.getElementsByTag(tag);
	}
	/**
	 * Only the exact lowercase "<br>" is removed, so "<br/>" stays. An empty string returns null,
	 * not "".
	 */
	public static String replaceTags(String str) {
		if (str == null || "".equals(str)) {
			return null;
		}
		if (str.contains("<br>")) {
			str = str.replaceAll("<br>", "");
		}
		if (str.contains("&nbsp;")) {
			str = str.replaceAll("&nbsp;", "");
		}
		return str;
	}
	public static String getOutHtml(Elements elements){
		if(elements == null ||  elements.size() <= 0){
			return null;
		}
		return elements.outerHtml();
	}
	public static String deleteSpanTag(Elements elements){
		if(elements == null ||  elements.size() <= 0){
			return null;
		}
		return elements.text();
	}
	public static String getImgUrl(Element element){
		if(element == null){
			return null;
		}
		// jsoup returns "" when there is no src attribute, so only a null element gives null.
		return element.attr("src");
	}
}
