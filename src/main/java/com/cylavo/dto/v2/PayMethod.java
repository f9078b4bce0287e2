/*
 * Describes one payment option: a display name, an sdkType string, a payment URL and extra URL
 * parameters kept as one unparsed string. It only holds values through accessors, with no
 * validation, and every field is null until set.
 */
package com.cylavo.dto.v2;

import java.io.Serializable;

public class PayMethod implements Serializable {

	private String name;
	private String sdkType;
	private String paymentUrl;
	private String urlParams;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSdkType() {
		return sdkType;
	}

	public void setSdkType(String sdkType) {
		this.sdkType = sdkType;
	}

	public String getPaymentUrl() {
		return paymentUrl;
	}

	public void setPaymentUrl(String paymentUrl) {
		this.paymentUrl = paymentUrl;
	}

	public String getUrlParams() {
		return urlParams;
	}

	public void setUrlParams(String urlParams) {
		this.urlParams = urlParams;
	}

}
