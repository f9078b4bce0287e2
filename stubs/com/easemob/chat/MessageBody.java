/*
 * Stand-in for the EaseMob chat SDK's MessageBody: the common type of a message's content.
 */
package com.easemob.chat;

public abstract class MessageBody {
}
