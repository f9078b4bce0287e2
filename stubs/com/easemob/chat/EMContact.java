/*
 * Stand-in for the EaseMob chat SDK's EMContact: a chat user name with a display nick.
 */
package com.easemob.chat;

public class EMContact {
	protected final String username;
	private String nick;

	public EMContact(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
