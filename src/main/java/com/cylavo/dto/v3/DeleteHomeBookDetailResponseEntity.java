package com.cylavo.dto.v3;

import com.cylavo.dto.v2.APIResponse;

/** The result of deleting a contact book. */
public class DeleteHomeBookDetailResponseEntity extends APIResponse {

	private static final long serialVersionUID = 1L;

}
