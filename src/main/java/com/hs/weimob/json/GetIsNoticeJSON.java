package com.hs.weimob.json;

/**
 * data: {"IsNotice":boolean}, whether new messages of the customer are notified.
 */
public class GetIsNoticeJSON extends BaseJSON {

	public static boolean isNotice(String doc) {
		return data(doc).optBoolean("IsNotice");
	}
}
