/*
 * Write-only error report: setters fill the app, device and exception fields, and nothing in the
 * class reads them back, so the values leave only through serialization of the whole object. Every
 * field is a string, errorTime included, and any field left unset stays null.
 */
package com.cylavo.dto.v3;

import java.io.Serializable;

/** An error report sent to the server. */
public class Recordclientlogs implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appName;
	private String appVersion;
	private String machineName;
	private String userAgent;
	private String errorTime;
	private String exceptionName;
	private String message;
	private String methodName;
	private String sourceFileName;
	/**
	 * The whole stack text as one string; its length is not bounded here.
	 */
	private String stackMessage;

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setMachineName(String machineName) {
		this.machineName = machineName;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void setErrorTime(String errorTime) {
		this.errorTime = errorTime;
	}

	public void setExceptionName(String exceptionName) {
		this.exceptionName = exceptionName;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public void setSourceFileName(String sourceFileName) {
		this.sourceFileName = sourceFileName;
	}

	public void setStackMessage(String stackMessage) {
		this.stackMessage = stackMessage;
	}

}
