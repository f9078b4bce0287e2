package com.cylavo.dto.v2;

import com.cylavo.dto.v3.TimelineResponseData;

import java.util.List;

/** A moment as returned by a like, a works-wall post or the moment's detail (GET /Moment/{id}), with its comments. */
public class MomentDetailData extends TimelineResponseData {

	private static final long serialVersionUID = 1L;

	private List<MomentDetailCommentsItem> comments;

	public List<MomentDetailCommentsItem> getComments() {
		return comments;
	}

}
