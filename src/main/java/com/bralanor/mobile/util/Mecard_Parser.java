/*
 * Fills a MECARD with the text that follows N:, TEL: and URL: in a raw string.
 */
package com.bralanor.mobile.util;

public class Mecard_Parser
{
	public static MECARD parseMeCard(String rawResult) {
		MECARD mecard = new MECARD();
		mecard.setN(extendContent(rawResult, "N:"));
		mecard.setTEL(extendContent(rawResult, "TEL:"));
		mecard.setURL(extendContent(rawResult, "URL:"));
		return mecard;
	}
	
	/**
	 * Takes the text after the first occurrence of the key up to the next semicolon, e.g.
	 * N:Ann;TEL:55; with TEL: gives 55; an absent key gives an empty string.
	 */
	private static String extendContent(String rawResult, String content){
		String name = "";
		String[] tels = rawResult.split(content);
		if(tels.length > 1)
		{
			tels = tels[1].split(";");
			name = tels[0];
		}
		return name;
	}

}
