/*
 * Stand-in for the EaseMob chat SDK's EMConnectionListener: told when the chat connection comes up
 * or is lost (error -1014: the account signed in on another device).
 */
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
