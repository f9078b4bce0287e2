/*
 * Stand-in for the EaseMob chat SDK's ImageMessageBody: the picture file of an IMAGE message.
 */
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {
	private final String fileName;
	private final String localUrl;

	public ImageMessageBody(File file) {
		this.fileName = file.getName();
		this.localUrl = file.getAbsolutePath();
	}

	public String getFileName() {
		return fileName;
	}

	public String getLocalUrl() {
		return localUrl;
	}
}
