package com.hs.weimob.url;

import java.util.List;

/**
 * Closes several customers at once, sending them the closing text when it is not empty.
 */
public class BatchRefusedURL {

	public static String generate(int aid, int id, String nickname, List<String> openids, String closeText) {
		return BaseURL.get("BatchRefused", "aid", aid, "id", id, "nickname", nickname, "openids",
				BaseURL.join(openids), "closetext", closeText);
	}
}
