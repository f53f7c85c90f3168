package com.hs.weimob.json;

/**
 * Takes the JSON text out of a web service answer: the backend wraps its JSON as an XML string
 * (&lt;string xmlns="http://tempuri.org/"&gt;...escaped JSON...&lt;/string&gt;).
 */
public class JSONUtil {

	/**
	 * Returns the unescaped text of the string element, the trimmed input when it has no such
	 * element, and "" for null. Never throws.
	 */
	public static String XML2JSON(String xml) {
		if (xml == null) {
			return "";
		}
		String text = xml.trim();
		int start = text.indexOf("<string");
		if (start < 0) {
			return text;
		}
		int open = text.indexOf('>', start);
		if (open < 0 || text.charAt(open - 1) == '/') {
			return "";
		}
		int end = text.lastIndexOf("</string>");
		if (end < open) {
			end = text.length();
		}
		return unescape(text.substring(open + 1, end));
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi < 0) {
				sb.append(c);
				i++;
				continue;
			}
			String name = s.substring(i + 1, semi);
			if (name.equals("lt")) {
				sb.append('<');
			} else if (name.equals("gt")) {
				sb.append('>');
			} else if (name.equals("amp")) {
				sb.append('&');
			} else if (name.equals("quot")) {
				sb.append('"');
			} else if (name.equals("apos")) {
				sb.append('\'');
			} else if (name.startsWith("#")) {
				try {
					int cp = name.startsWith("#x") ? Integer.parseInt(name.substring(2), 16)
							: Integer.parseInt(name.substring(1));
					sb.appendCodePoint(cp);
				} catch (IllegalArgumentException e) {
					sb.append(c);
					i++;
					continue;
				}
			} else {
				sb.append(c);
				i++;
				continue;
			}
			i = semi + 1;
		}
		return sb.toString();
	}
}
