package com.hs.weimob.json;

/**
 * data: {"PicUrl","BigPicUrl"}; for a voice message BigPicUrl is the voice file address.
 */
public class SendMessageJSON extends BaseJSON {

	public static String getPicUrl(String doc) {
		return data(doc).optString("PicUrl");
	}

	public static String getBigPicUrl(String doc) {
		return data(doc).optString("BigPicUrl");
	}
}
