/*
 * One day's entry in a MenusResponse: the day label, its list of MenusData items and a nutrient
 * string, all stored as given with no parsing.
 */
package com.cylavo.dto.v2;

import java.io.Serializable;
import java.util.List;

public class MenusResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String day;

	private List<MenusData> menus;

	private String nutrient;

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public List<MenusData> getMenus() {
		return menus;
	}

	public void setMenus(List<MenusData> menus) {
		this.menus = menus;
	}

	public String getNutrient() {
		return nutrient;
	}

	public void setNutrient(String nutrient) {
		this.nutrient = nutrient;
	}

	/**
	 * Static accessor for the serialization constant, not tied to any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
