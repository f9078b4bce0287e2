package com.cylavo.dto.v2;

import java.io.Serializable;

/** A publishing function offered to the user. */
public class NewTopicFunctionData implements Serializable {

	private static final long serialVersionUID = 1L;

}
