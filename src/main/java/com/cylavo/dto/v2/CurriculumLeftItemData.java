package com.cylavo.dto.v2;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.Serializable;

/** A row (time slot) of the daily schedule; color is "#RRGGBB". */
public class CurriculumLeftItemData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String columnFlag;
	private String title;
	private String color;

	public String getColumnFlag() {
		return columnFlag;
	}

	public String getTitle() {
		return title;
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
