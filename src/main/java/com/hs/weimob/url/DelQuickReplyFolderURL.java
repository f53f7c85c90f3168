package com.hs.weimob.url;

/**
 * Deletes a quick-reply folder with its phrases.
 */
public class DelQuickReplyFolderURL {

	public static String generate(int folderId, int aid) {
		return BaseURL.get("DelQuickReplyFolder", "folderid", folderId, "aid", aid);
	}
}
