/*
 * Parent profile built on UserClass, adding relation, guardian flag, free-text content, phone
 * binding, a principal list and education details. The fields are public and start as empty
 * strings or false, so unset text reads as empty rather than null. Only principals starts as null.
 */
package com.cylavo.dto.v2;

import java.util.List;

public class Parent extends UserClass {

	public String relation = "";
	/**
	 * Under JavaBeans naming, isGuarder/setGuarder expose this field as the property guarder,
	 * while the public field itself keeps the name isGuarder.
	 */
	public boolean isGuarder = false;
	public String content = "";
	public boolean bindPhone = false;
	/**
	 * Callers reading principals must handle null, since it is the only reference field here
	 * without a non-null default.
	 */
	public List<String> principals = null;
	public String eduBackground = "";
	public String englishLevel = "";
	public String graduatedSchool = "";
	public String status = "";

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public boolean isGuarder() {
		return isGuarder;
	}

	public void setGuarder(boolean isGuarder) {
		this.isGuarder = isGuarder;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isBindPhone() {
		return bindPhone;
	}

	public void setBindPhone(boolean bindPhone) {
		this.bindPhone = bindPhone;
	}

	public List<String> getPrincipals() {
		return principals;
	}

	public void setPrincipals(List<String> principals) {
		this.principals = principals;
	}

	public String getEduBackground() {
		return eduBackground;
	}

	public void setEduBackground(String eduBackground) {
		this.eduBackground = eduBackground;
	}

	public String getEnglishLevel() {
		return englishLevel;
	}

	public void setEnglishLevel(String englishLevel) {
		this.englishLevel = englishLevel;
	}

	public String getGraduatedSchool() {
		return graduatedSchool;
	}

	public void setGraduatedSchool(String graduatedSchool) {
		this.graduatedSchool = graduatedSchool;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
