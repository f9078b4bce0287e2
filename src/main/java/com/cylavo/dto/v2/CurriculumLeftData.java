package com.cylavo.dto.v2;

import java.io.Serializable;
import java.util.List;

/** The daily schedule of a school: its rows (time slots). */
public class CurriculumLeftData implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<CurriculumLeftItemData> entries;

	public List<CurriculumLeftItemData> getEntries() {
		return entries;
	}

}
