/*
 * Pulls the JSON text out of a server XML reply. It takes the first return element, with or
 * without a namespace prefix or attributes, decodes its XML entities and returns the result. It
 * returns null when no return element is found.
 */
package com.example.auto.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析服务器返回的XML，取出return节点中的JSON文本
 */
public class Parser {

	/**
	 * The lazy .*? with DOTALL stops at the first closing return tag and spans line breaks.
	 */
	private static final Pattern RETURN = Pattern.compile(
			"<(?:[\\w.-]+:)?return(?:\\s[^>]*)?>(.*?)</(?:[\\w.-]+:)?return>", Pattern.DOTALL);
	private static final Pattern ENTITY = Pattern.compile("&(lt|gt|quot|apos|amp|#\\d+|#x[0-9a-fA-F]+);");

	public static String parse(String xml) {
		Matcher m = RETURN.matcher(xml);
		if (!m.find()) {
			return null;
		}
		Matcher e = ENTITY.matcher(m.group(1));
		StringBuffer json = new StringBuffer();
		while (e.find()) {
			// quoteReplacement keeps a decoded $ or \ from being read as a group reference. For
			// example, &quot;a&quot; becomes "a".
			e.appendReplacement(json, Matcher.quoteReplacement(unescape(e.group(1))));
		}
		e.appendTail(json);
		return json.toString();
	}

	private static String unescape(String name) {
		if ("lt".equals(name)) {
			return "<";
		} else if ("gt".equals(name)) {
			return ">";
		} else if ("quot".equals(name)) {
			return "\"";
		} else if ("apos".equals(name)) {
			return "'";
		} else if ("amp".equals(name)) {
			return "&";
		} else if (name.startsWith("#x")) {
			// &#x41; and &#65; both give A; toChars turns a code point above the BMP into a
			// surrogate pair.
			return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
		}
		return new String(Character.toChars(Integer.parseInt(name.substring(1))));
	}
}
