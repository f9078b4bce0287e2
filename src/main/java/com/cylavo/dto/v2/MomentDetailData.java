package com.cylavo.dto.v2;

import java.io.Serializable;

/** A moment as returned by a like or a works-wall post. */
public class MomentDetailData implements Serializable {

	private static final long serialVersionUID = 1L;

}
