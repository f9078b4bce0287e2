package com.cylavo.dto.v2;

import java.io.Serializable;

/** The result of a profile update. */
public class UpdataUserResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

}
