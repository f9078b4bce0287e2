/*
 * Stand-in for the Umeng social SDK's UMComment: a comment of its comment service (used only as a type).
 */
package com.umeng.socialize.bean;

public class UMComment {
}
