/*
 * One custom ticket field as a name and value pair; both stay null when the JSON lacks them.
 */
package com.cyvelix.model;

/**
 * 工单属性（自定义字段）：名称与值
 */
public class UserField {
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
