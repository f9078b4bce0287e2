/*
 * Pairs the id of a help center entry, held in key, with its title, held in value.
 */
package com.cyvelix.model;

/**
 * 帮助中心列表项：key 为分类、专辑或文章的 id，value 为其标题
 */
public class HelpCenterItem {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
