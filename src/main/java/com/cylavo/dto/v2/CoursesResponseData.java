package com.cylavo.dto.v2;

import java.io.Serializable;

/** The course feedbacks of a school (GET /{schoolId}/feedbacks). */
public class CoursesResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

}
