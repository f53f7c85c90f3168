package com.hs.weimob.url;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * The one base address of the backend. It points at this machine; the Java system property
 * weimob.server overrides it.
 */
public class BaseURL {

	public static final String DEFAULT_SERVER = "http://127.0.0.1:8090/";

	public static String server() {
		String server = System.getProperty("weimob.server", DEFAULT_SERVER);
		return server.endsWith("/") ? server : server + "/";
	}

	/**
	 * The address of a GET on the given path with the pairs name, value as its query, each value
	 * URL-encoded.
	 */
	public static String get(String path, Object... pairs) {
		StringBuilder sb = new StringBuilder(server()).append(path);
		for (int i = 0; i < pairs.length; i += 2) {
			sb.append(i == 0 ? '?' : '&').append(pairs[i]).append('=').append(encode(String.valueOf(pairs[i + 1])));
		}
		return sb.toString();
	}

	static String join(List<String> values) {
		StringBuilder sb = new StringBuilder();
		for (String value : values) {
			sb.append(sb.length() == 0 ? "" : ",").append(value);
		}
		return sb.toString();
	}

	static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
