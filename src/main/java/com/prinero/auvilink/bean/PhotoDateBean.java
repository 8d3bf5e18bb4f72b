/*
 * Holds one list entry whose text is a path or a date, chosen by type, plus a selection flag.
 */
package com.prinero.auvilink.bean;

public class PhotoDateBean {
	public int type = 0;
	public boolean isSelect = false;
	public String pathOrDate;

	public PhotoDateBean(String pathOrDate, int type) {
		this.pathOrDate = pathOrDate;
		this.type = type;
	}
}
