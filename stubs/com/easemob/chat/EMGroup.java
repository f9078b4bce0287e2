/*
 * Stand-in for the EaseMob chat SDK's EMGroup: a chat group, known by its group id, named by its nick.
 */
package com.easemob.chat;

public class EMGroup extends EMContact {

	public EMGroup(String groupId) {
		super(groupId);
	}

	public String getGroupId() {
		return username;
	}
}
