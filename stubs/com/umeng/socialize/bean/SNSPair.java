/*
 * Stand-in for the Umeng social SDK's SNSPair: a platform and the user's id on it (used only as a type).
 */
package com.umeng.socialize.bean;

public class SNSPair {
}
