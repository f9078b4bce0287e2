package com.cylavo.dto.v2;

import java.io.Serializable;

/**
 * A tile of a home board. target says what a tap opens (timeline, web, album, ...), parameters holds its URL or
 * query, permission "1" lets the user publish there; newMsgCount "-1" shows a dot only.
 */
public class HomeResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String pic;
	private String displayName;
	private String target;
	private String parameters;
	private String permission;
	private String newMsgCount;
	private LastMessage lastMessage;
	private String circleId;
	private String circleName;
	private boolean showTarget;

	public HomeResponseData() {
	}

	/** A tile as kept in the board cache. */
	public HomeResponseData(String id, String pic, String displayName, String target, String parameters,
			String permission, String newMsgCount, String lastMessageId, String lastMessage, String lastMessageDate) {
		this.id = id;
		this.pic = pic;
		this.displayName = displayName;
		this.target = target;
		this.parameters = parameters;
		this.permission = permission;
		this.newMsgCount = newMsgCount;
		this.lastMessage = new LastMessage(lastMessageId, lastMessage, lastMessageDate);
	}

	public String getId() {
		return id;
	}

	public String getPic() {
		return pic;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getTarget() {
		return target;
	}

	public String getParameters() {
		return parameters;
	}

	public String getPermission() {
		return permission;
	}

	public String getNewMsgCount() {
		return newMsgCount;
	}

	public void setNewMsgCount(String newMsgCount) {
		this.newMsgCount = newMsgCount;
	}

	public LastMessage getLastMessage() {
		return lastMessage;
	}

	public String getCircleId() {
		return circleId;
	}

	public String getCircleName() {
		return circleName;
	}

	public boolean isShowTarget() {
		return showTarget;
	}

}
