/*
 * Builds the transfer GET address, sending the customer, the current agent (id, userNickname) and
 * the target agent (toId, toNickname) each with its nickname.
 */
package com.hs.weimob.url;

/**
 * Transfers a customer from one agent to another.
 */
public class TransferCustomerUsersURL {

	public static String generate(int aid, String openid, String nickname, int id, String userNickname, int toId, String toNickname, String wsid) {
		return BaseURL.get("TransferCustomerUsers", "aid", aid, "openid", openid, "nickname", nickname, "id", id, "usernickname", userNickname, "toid", toId, "tonickname", toNickname, "wsid", wsid);
	}
}
