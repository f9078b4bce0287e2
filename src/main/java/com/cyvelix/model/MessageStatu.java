/*
 * Send state of one reply held by Comment: sent, in progress or failed.
 */
package com.cyvelix.model;

/**
 * 回复的发送状态
 */
public enum MessageStatu {
	SUCCESS, SENDING, FAILED
}
