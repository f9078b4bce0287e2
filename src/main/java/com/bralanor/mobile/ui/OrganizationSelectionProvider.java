package com.bralanor.mobile.ui;

/**
 * Holds the selected organization and tells its listeners when the selection changes.
 */
public interface OrganizationSelectionProvider {

	/**
	 * Adds a listener.
	 *
	 * @return id of the organization selected now
	 */
	String addListener(OrganizationSelectionListener listener);

	/**
	 * Removes a listener.
	 */
	void removeListener(OrganizationSelectionListener listener);
}
