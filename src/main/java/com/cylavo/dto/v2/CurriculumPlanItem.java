package com.cylavo.dto.v2;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.Serializable;

/** A planned lesson: its day (rowIndex, 0 = Sunday), its time slot (columnFlag) and color "#RRGGBB". */
public class CurriculumPlanItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private CurriculumPlanCategory category;
	private String columnFlag;
	private int rowIndex;
	private String color;

	public CurriculumPlanCategory getCategory() {
		return category;
	}

	public String getColumnFlag() {
		return columnFlag;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	/** The color as an int; white when missing or malformed. */
	public int getIntColor() {
		if (!TextUtils.isEmpty(color)) {
			try {
				return Color.parseColor(color);
			} catch (IllegalArgumentException e) {
			}
		}
		return Color.WHITE;
	}

}
