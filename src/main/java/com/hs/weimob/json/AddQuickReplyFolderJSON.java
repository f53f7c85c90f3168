package com.hs.weimob.json;

/**
 * data: the new folder, {"Id","AId","CustomerServiceUserId","Details","Sort","AddTime"}.
 */
public class AddQuickReplyFolderJSON extends BaseJSON {

	public static int getId(String doc) {
		return data(doc).optInt("Id");
	}
}
