package com.cyvelix.model;

/**
 * 附件：文件名、下载地址（本地待发送的附件为文件路径）、上传后得到的 token
 */
public class Attachment {
	private String name;
	private String content_url;
	/** Handed back by the attachment upload; a reply lists the tokens of its attachments. */
	private String token;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
