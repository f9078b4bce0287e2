package com.cylavo.dto.v2;

/** The number of unread notices (GET /me/notices/count). */
public class NoticesCountResponse extends APIResponse {

	private static final long serialVersionUID = 1L;

}
