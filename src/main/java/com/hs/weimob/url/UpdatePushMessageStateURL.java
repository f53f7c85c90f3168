package com.hs.weimob.url;

/**
 * Answers an order notice with the event of one of its buttons.
 */
public class UpdatePushMessageStateURL {

	public static String generate(int aid, int id, String module, String moduleType, String orderId, String eventKey) {
		return BaseURL.get("UpdatePushMessageState", "aid", aid, "id", id, "module", module, "moduletype", moduleType, "orderid", orderId, "eventkey", eventKey);
	}
}
