/*
 * Unlike the other address builders, a message travels in a form POST body: getUrl returns the
 * bare address and getPostParams lists the thirteen fields as name-value pairs in a fixed order.
 * Numbers become decimal strings; every other field is passed as given.
 */
package com.hs.weimob.url;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends a message to a customer: a form POST of getPostParams to getUrl. stream is the Base64
 * image or voice file and format its file type.
 */
public class SendMessageUrl {

	public static String getUrl() {
		// No query string is added here; all fields, including the possibly long Base64 stream, go
		// in the body from getPostParams.
		return BaseURL.server() + "SendMessage";
	}

	public static List<NameValuePair> getPostParams(int id, int aid, String openid, String msgType,
			int customerServiceId, String event, String eventKey, String content, String title,
			String description, String picUrl, String stream, String format) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("aid", String.valueOf(aid)));
		params.add(new BasicNameValuePair("openid", openid));
		params.add(new BasicNameValuePair("msgtype", msgType));
		params.add(new BasicNameValuePair("customerserviceid", String.valueOf(customerServiceId)));
		params.add(new BasicNameValuePair("event", event));
		params.add(new BasicNameValuePair("eventkey", eventKey));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("title", title));
		params.add(new BasicNameValuePair("description", description));
		params.add(new BasicNameValuePair("picurl", picUrl));
		params.add(new BasicNameValuePair("stream", stream));
		params.add(new BasicNameValuePair("format", format));
		return params;
	}
}
