package com.cylavo.dto.v2;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The newest app version (GET /app/updates); returnCode "0" = no newer version. releaseDate is in milliseconds or
 * "yyyy-MM-dd[ HH:mm:ss]".
 */
public class Version implements Serializable {

	private static final long serialVersionUID = 1L;

	private String returnCode;
	private String versionName;
	private String versionUpdateNews;
	private String versionUpdateUrl;
	private String releaseDate;

	public String getReturnCode() {
		return returnCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getVersionUpdateNews() {
		return versionUpdateNews;
	}

	public String getVersionUpdateUrl() {
		return versionUpdateUrl;
	}

	/** The release date in milliseconds, 0 when unknown. */
	public long getReleaseDateFormatLong() {
		if (releaseDate == null || releaseDate.trim().length() == 0) {
			return 0;
		}
		String date = releaseDate.trim();
		if (date.matches("\\d+")) {
			return Long.parseLong(date);
		}
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern).parse(date).getTime();
			} catch (ParseException e) {
			}
		}
		return 0;
	}

}
