/*
 * One reply on a ticket, holding its author, text, creation time, attachments and send state.
 */
package com.cyvelix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 工单的一条回复
 */
public class Comment {
	private String author_name;
	private String content;
	private String created_at;
	/**
	 * Starts as an empty list, so readers can iterate without a null check unless setList is
	 * handed null; setList stores the given list itself.
	 */
	private List<Attachment> list = new ArrayList<Attachment>();
	/** Comments from the server were sent; a local reply starts as SENDING. */
	private MessageStatu messageStatu = MessageStatu.SUCCESS;

	public String getAuthor_name() {
		return author_name;
	}

	public void setAuthor_name(String author_name) {
		this.author_name = author_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public List<Attachment> getList() {
		return list;
	}

	public void setList(List<Attachment> list) {
		this.list = list;
	}

	public MessageStatu getMessageStatu() {
		return messageStatu;
	}

	public void setMessageStatu(MessageStatu messageStatu) {
		this.messageStatu = messageStatu;
	}
}
