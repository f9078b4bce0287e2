package com.cylavo.dto.v2;

import java.io.Serializable;
import java.util.List;

/** The week plan of a class; startTime is the first day of the week in seconds. */
public class CurriculumPlanData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int startTime;
	private List<CurriculumPlanItem> entries;

	public int getStartTime() {
		return startTime;
	}

	public List<CurriculumPlanItem> getEntries() {
		return entries;
	}

}
