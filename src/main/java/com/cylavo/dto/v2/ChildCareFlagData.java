/*
 * Holds a list of ChildCareFlag entries with string fields for a version, rc, redirect, error text
 * and server time. All are kept as raw strings with no parsing or validation. Because the class is
 * Serializable, Java serialization of an instance with a non-empty list also requires the
 * ChildCareFlag elements to be serializable.
 */
package com.cylavo.dto.v2;

import java.io.Serializable;
import java.util.ArrayList;

public class ChildCareFlagData implements Serializable {
	private ArrayList<ChildCareFlag> list;
	private String ccdVersion;
	private String rc;
	private String redirect;
	private String errorInfo;
	private String serverTime;
	
	public ArrayList<ChildCareFlag> getList() {
		return list;
	}
	public void setList(ArrayList<ChildCareFlag> list) {
		this.list = list;
	}
	public String getCcdVersion() {
		return ccdVersion;
	}
	public void setCcdVersion(String ccdVersion) {
		this.ccdVersion = ccdVersion;
	}
	public String getRc() {
		return rc;
	}
	public void setRc(String rc) {
		this.rc = rc;
	}
	public String getRedirect() {
		return redirect;
	}
	public void setRedirect(String redirect) {
		this.redirect = redirect;
	}
	public String getErrorInfo() {
		return errorInfo;
	}
	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
	public String getServerTime() {
		return serverTime;
	}
	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}
	
}
