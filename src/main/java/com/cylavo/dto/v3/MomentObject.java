package com.cylavo.dto.v3;

import com.cylavo.dto.v2.MomentObjectAttachment;
import com.cylavo.dto.v2.TimelineItemAttachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The content of a moment: text, link or media (mediaType "image/...", "video/...", "audio/...", "link", "text"),
 * its attachments and counters. Times are in seconds; priority "1" = important notice.
 */
public class MomentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String objectType;
	private String mediaType;
	private String title;
	private String content;
	private String url;
	private String thumbnail;
	private String likes;
	private String comments;
	private String views;
	private String play;
	private String priority;
	private String participants;
	private int startTime;
	private int endTime;
	private List<MomentObjectAttachment> attachments;
	private int selectAttachmentIndex;

	public void setId(String id) {
		this.id = id;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getLikes() {
		return likes;
	}

	public void setLikes(String likes) {
		this.likes = likes;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getPlay() {
		return play;
	}

	public String getPriority() {
		return priority;
	}

	public void setParticipants(String participants) {
		this.participants = participants;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public List<MomentObjectAttachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<MomentObjectAttachment> attachments) {
		this.attachments = attachments;
	}

	/** The attachment last shown or picked in a list item. */
	public void setSelectAttachmentIndex(int selectAttachmentIndex) {
		this.selectAttachmentIndex = selectAttachmentIndex;
	}

	/**
	 * The pictures and videos to show (thumbnail and source URL): the non-audio attachments, or the moment's own media
	 * when it has none. Never null.
	 */
	public List<TimelineItemAttachment> getAcctualAttachment() {
		List<TimelineItemAttachment> list = new ArrayList<TimelineItemAttachment>();
		if (attachments != null) {
			for (MomentObjectAttachment a : attachments) {
				if (a == null || a.getUrl() == null || isAudio(a.getMediaType())) {
					continue;
				}
				list.add(toItem(a.getThumbnail() != null ? a.getThumbnail() : a.getUrl(), a.getUrl()));
			}
		}
		if (list.isEmpty() && url != null && !isAudio(mediaType) && mediaType != null
				&& (mediaType.startsWith("image") || mediaType.startsWith("video"))) {
			list.add(toItem(thumbnail != null ? thumbnail : url, url));
		}
		return list;
	}

	/**
	 * The voice clip of the moment, or null: its URL is given as thumbailUrl (what the player plays) and its length in
	 * seconds as sourceUrl (what the button shows).
	 */
	public TimelineItemAttachment getAudioAttachment() {
		if (attachments != null) {
			for (MomentObjectAttachment a : attachments) {
				if (a != null && a.getUrl() != null && isAudio(a.getMediaType())) {
					return toItem(a.getUrl(), a.getDuration());
				}
			}
		}
		if (url != null && isAudio(mediaType)) {
			return toItem(url, null);
		}
		return null;
	}

	private static boolean isAudio(String type) {
		return type != null && type.startsWith("audio");
	}

	private static TimelineItemAttachment toItem(String thumbnailUrl, String sourceUrl) {
		TimelineItemAttachment item = new TimelineItemAttachment();
		item.setThumbailUrl(thumbnailUrl);
		item.setSourceUrl(sourceUrl);
		return item;
	}

}
