/*
 * Carries one chat message as a Serializable bean, so it can be put into an Intent or a Bundle. It
 * holds the sender and customer-service details, the media fields (picture, image, stream,
 * location and news) and the delivery state. Each field has a plain getter and setter with no
 * checks or conversion, and nothing here keeps fields in step with one another. Strings that were
 * never set stay null and numbers stay 0.
 */
package com.hs.weimob.entities;

import java.io.Serializable;

public class Chats implements Serializable {

	/**
	 * The version number stays fixed, so adding or removing fields does not make earlier
	 * serialized forms fail the version check; fields missing from the stream are left at their
	 * defaults.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * addtime is free text and timestamp is a separate long; setting one never changes the other,
	 * so a caller that needs both must set both.
	 */
	private String addtime;
	private int aid;
	private String bigPicUrl;
	private String content;
	private String customerServiceHeadUrl;
	private int customerServiceId;
	private String customerServiceName;
	private String event;
	private String eventKey;
	private String fansheadurl;
	private String format;
	private int id;
	private String imageUri;
	/**
	 * io_type, isauto, readflag, status and timeflag are plain ints with no range check; any value
	 * is stored and returned unchanged.
	 */
	private int io_type;
	private int isauto;
	private String label;
	/**
	 * The location coordinates are kept as strings and never parsed, so a malformed value passes
	 * through unchanged.
	 */
	private String loca_x;
	private String loca_y;
	private String msgtype;
	/**
	 * The news fields, picUrl, bigPicUrl and imageUri are independent of msgtype; setting msgtype
	 * neither clears nor requires any of them.
	 */
	private String news_description;
	private String news_image;
	private String news_title;
	private String openid;
	private String picUrl;
	private int readflag;
	private int replyuserid;
	private String replyyuername;
	private String scale;
	private int status;
	/**
	 * The stream is held as a string like the other media fields, with no conversion here.
	 */
	private String stream;
	private int timeflag;
	private long timestamp;

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public int getAid() {
		return aid;
	}

	public void setBigPicUrl(String bigPicUrl) {
		this.bigPicUrl = bigPicUrl;
	}

	public String getBigPicUrl() {
		return bigPicUrl;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public String getCustomerServiceHeadUrl() {
		return customerServiceHeadUrl;
	}

	public void setCustomerServiceHeadUrl(String customerServiceHeadUrl) {
		this.customerServiceHeadUrl = customerServiceHeadUrl;
	}

	public int getCustomerServiceId() {
		return customerServiceId;
	}

	public void setCustomerServiceId(int customerServiceId) {
		this.customerServiceId = customerServiceId;
	}

	public void setCustomerServiceName(String customerServiceName) {
		this.customerServiceName = customerServiceName;
	}

	public String getCustomerServiceName() {
		return customerServiceName;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public void setEventKey(String eventKey) {
		this.eventKey = eventKey;
	}

	public String getEventKey() {
		return eventKey;
	}

	public void setFansheadurl(String fansheadurl) {
		this.fansheadurl = fansheadurl;
	}

	public String getFansheadurl() {
		return fansheadurl;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getImageUri() {
		return imageUri;
	}

	public void setImageUri(String imageUri) {
		this.imageUri = imageUri;
	}

	public void setIo_type(int io_type) {
		this.io_type = io_type;
	}

	public int getIo_type() {
		return io_type;
	}

	public void setIsauto(int isauto) {
		this.isauto = isauto;
	}

	public int getIsauto() {
		return isauto;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setLoca_x(String loca_x) {
		this.loca_x = loca_x;
	}

	public String getLoca_x() {
		return loca_x;
	}

	public String getLoca_y() {
		return loca_y;
	}

	public void setLoca_y(String loca_y) {
		this.loca_y = loca_y;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public void setNews_description(String news_description) {
		this.news_description = news_description;
	}

	public String getNews_description() {
		return news_description;
	}

	public String getNews_image() {
		return news_image;
	}

	public void setNews_image(String news_image) {
		this.news_image = news_image;
	}

	public void setNews_title(String news_title) {
		this.news_title = news_title;
	}

	public String getNews_title() {
		return news_title;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getOpenid() {
		return openid;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public int getReadflag() {
		return readflag;
	}

	public void setReadflag(int readflag) {
		this.readflag = readflag;
	}

	public int getReplyuserid() {
		return replyuserid;
	}

	public void setReplyuserid(int replyuserid) {
		this.replyuserid = replyuserid;
	}

	public String getReplyyuername() {
		return replyyuername;
	}

	public void setReplyyuername(String replyyuername) {
		this.replyyuername = replyyuername;
	}

	public String getScale() {
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStream(String stream) {
		this.stream = stream;
	}

	public String getStream() {
		return stream;
	}

	public void setTimeflag(int timeflag) {
		this.timeflag = timeflag;
	}

	public int getTimeflag() {
		return timeflag;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
