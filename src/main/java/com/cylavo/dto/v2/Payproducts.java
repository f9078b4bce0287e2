package com.cylavo.dto.v2;

import java.io.Serializable;

/** A VIP product: list price, price and the points given with it. */
public class Payproducts implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String listPrice;
	private String price;
	private int payTqPoints;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getListPrice() {
		return listPrice;
	}

	public String getPrice() {
		return price;
	}

	public int getPayTqPoints() {
		return payTqPoints;
	}

}
