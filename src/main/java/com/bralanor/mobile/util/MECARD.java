/*
 * Plain mutable holder for three strings, tel, n and url, each read and written only through its
 * own getter and setter; all start as null.
 */
package com.bralanor.mobile.util;

public class MECARD
{
	private String tel;
	private String n;
	private String url;

	public String getTEL()
	{
		return tel;
	}

	public void setTEL(String tel)
	{
		this.tel = tel;
	}

	public String getN()
	{
		return n;
	}

	public void setN(String n)
	{
		this.n = n;
	}

	public String getURL()
	{
		return url;
	}

	public void setURL(String url)
	{
		this.url = url;
	}
}
