package com.bralanor.mobile.ui;

/**
 * Told when another organization is selected.
 */
public interface OrganizationSelectionListener {

	/**
	 * @param org id of the organization now selected
	 */
	void onOrganizationSelected(String org);
}
