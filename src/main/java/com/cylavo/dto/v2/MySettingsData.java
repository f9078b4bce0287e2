/*
 * Groups eight independent boolean toggles returned inside SettingsResponse, covering checkin,
 * homebook, homework, medicine, mentions, likes, comments and notices. Each flag has a plain
 * is/set pair, with no validation and no link between flags. Every flag is false on a newly built
 * instance.
 */
package com.cylavo.dto.v2;

public class MySettingsData {
	private boolean checkin;
	private boolean homebook;
	private boolean homework;
	private boolean medicine;
	private boolean mentionsUpdates;
	private boolean likesUpdates;
	/**
	 * Accessors follow each field name as written, so this one is
	 * isCommentUpdate/setCommentUpdate, next to the plural isMentionsUpdates and isLikesUpdates.
	 */
	private boolean commentUpdate;
	private boolean notice;

	public boolean isCheckin() {
		return checkin;
	}

	public void setCheckin(boolean checkin) {
		this.checkin = checkin;
	}

	public boolean isHomebook() {
		return homebook;
	}

	public void setHomebook(boolean homebook) {
		this.homebook = homebook;
	}

	public boolean isHomework() {
		return homework;
	}

	public void setHomework(boolean homework) {
		this.homework = homework;
	}

	public boolean isMedicine() {
		return medicine;
	}

	public void setMedicine(boolean medicine) {
		this.medicine = medicine;
	}

	public boolean isMentionsUpdates() {
		return mentionsUpdates;
	}

	public void setMentionsUpdates(boolean mentionsUpdates) {
		this.mentionsUpdates = mentionsUpdates;
	}

	public boolean isLikesUpdates() {
		return likesUpdates;
	}

	public void setLikesUpdates(boolean likesUpdates) {
		this.likesUpdates = likesUpdates;
	}

	public boolean isCommentUpdate() {
		return commentUpdate;
	}

	public void setCommentUpdate(boolean commentUpdate) {
		this.commentUpdate = commentUpdate;
	}

	public boolean isNotice() {
		return notice;
	}

	public void setNotice(boolean notice) {
		this.notice = notice;
	}

}
