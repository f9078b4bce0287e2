/*
 * Holds a total and a list of student pages; total is stored apart from items and is not computed
 * from items.size().
 */
package com.cylavo.dto.v3;

import java.io.Serializable;
import java.util.List;

/** The students' pages of a contact book. */
public class HomeBookFeedbacks implements Serializable {

	private static final long serialVersionUID = 1L;

	private int total;
	private List<HomeBookFeedbackEntity> items;

	public int getTotal() {
		return total;
	}

	public List<HomeBookFeedbackEntity> getItems() {
		return items;
	}

}
