/*
 * Holds a city's display name and pinyin spelling, with the pinyin's first character cached for
 * sorting; the two-argument constructor needs non-null, non-empty pinyin, or substring throws.
 */
package com.velriro.city;

public class City {
	public String name;
	public String pinyin;
	public String firstChar;

	public City(String name, String pinyin) {
		this.name = name;
		this.pinyin = pinyin;
		this.firstChar = pinyin.substring(0, 1);
	}

	public City() {
	}
};
