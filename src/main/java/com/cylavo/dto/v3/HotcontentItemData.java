package com.cylavo.dto.v3;

import java.io.Serializable;

/** A hot content of the public board. */
public class HotcontentItemData implements Serializable {

	private static final long serialVersionUID = 1L;

}
