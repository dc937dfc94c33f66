/*
 * Helpers for rich-text strings. resolveHtml pulls the paragraph text out of HTML markup.
 * encodeUTF8 wraps plain content in a paragraph behind a fixed stylesheet and URL-encodes the
 * whole string, the form that RichText.RichTextByWebview decodes again.
 */
package com.elberio.cfeduplatform.util.freeCourse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class Tools {
	
    public static final String CSS_STYLE = "<style>* {font-size:16px; "
            + "font-family:#5d5d5d;} p {color:#5d5d5d;} a {color:#5d5d5d;} "
            + "img {max-width:310px;} "
            + "pre {font-size:9pt;line-height:12pt;font-family:Courier New,Arial;"
            + "border:1px solid #5d5d5d;border-left:5px solid #6CE26C;"
            + "background:#f6f6f6;padding:5px;}</style>";
    
	 /**
	  * Input containing "<" or ">" is parsed, and the text of all its p elements is returned
	  * joined. If there is no such text, or the input has no markup, the input is returned
	  * unchanged.
	  */
	 public static String resolveHtml(String html) {
		 String text = "";
		 if (html.contains("<") || html.contains(">")) {
	        	org.jsoup.nodes.Document doc = Jsoup.parse(html);
	            Elements elements = doc.getElementsByTag("p");
	            text = elements.text();
	        }
		 if (!text.equals("")) {
			 return text;
		 } else {
			 return html;
		 }
	 }
	
	
    /**
     * Null is returned as is. If encoding fails, the wrapped but unencoded paragraph is returned
     * without the stylesheet.
     */
    public static String encodeUTF8(String content) {
        if (content != null) {
            try {
            	content = "<p>"+ content + "</p>";
                content = URLEncoder.encode((CSS_STYLE + content),"utf-8");
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }
        return content;
    }
}
