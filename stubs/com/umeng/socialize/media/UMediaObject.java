/*
 * Stand-in for the Umeng social SDK's UMediaObject: a picture (or other media) that goes with a share.
 */
package com.umeng.socialize.media;

public interface UMediaObject {

	/** The media's address. */
	String toUrl();
}
