package com.bralanor.home.activity;

import com.cylavo.dto.v2.MomentDetailCommentsItem;

/**
 * Told which comment of a moment was tapped (MomentDetailAdapter), so that the moment detail screen can offer to
 * delete it.
 */
public interface IRemoveCommentListener {

	void onClick(MomentDetailCommentsItem comment);
}
