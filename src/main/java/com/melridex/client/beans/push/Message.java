package com.melridex.client.beans.push;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Date;

/**
 * 推送消息。send_time 为毫秒时间戳。
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uuid;

	private String title;

	private String sender;

	private String content;

	@SerializedName("send_time")
	private Date sendTime;

	public String getUuid() {
		return uuid;
	}

	public String getTitle() {
		return title;
	}

	public String getSender() {
		return sender;
	}

	public String getContent() {
		return content;
	}

	public Date getSendTime() {
		return sendTime;
	}

}
