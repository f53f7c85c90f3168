/*
 * Builds the GET address that renames a folder, folder id first in the query.
 */
package com.hs.weimob.url;

/**
 * Renames a quick-reply folder.
 */
public class ChangeQuickReplyFolderURL {

	public static String generate(int folderId, int aid, String details) {
		return BaseURL.get("ChangeQuickReplyFolder", "folderid", folderId, "aid", aid, "details", details);
	}
}
