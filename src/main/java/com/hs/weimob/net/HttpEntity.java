package com.hs.weimob.net;

import com.hs.weimob.entities.Chats;

/**
 * A POST request: its address, the id of the message it carries, the message, and the answer.
 */
public class HttpEntity {

	private int id;
	private String url;
	private Chats chatItem;
	private String response;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Chats getChatItem() {
		return chatItem;
	}

	public void setChatItem(Chats chatItem) {
		this.chatItem = chatItem;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}
}
