package com.cylavo.dto.v2;

import java.io.Serializable;

/** An item of a childcare search result. */
public class ChildCareSearchItem implements Serializable {

	private static final long serialVersionUID = 1L;

}
