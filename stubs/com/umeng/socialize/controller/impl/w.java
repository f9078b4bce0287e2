/*
 * Stand-in for an obfuscated class of the Umeng social SDK (its social service), with only the field the app's
 * decompiled unnamed.FollowTask reads: the entity being shared.
 */
package com.umeng.socialize.controller.impl;

import com.umeng.socialize.bean.SocializeEntity;

public class w {

	public SocializeEntity a_3;

	public w(SocializeEntity entity) {
		a_3 = entity;
	}
}
