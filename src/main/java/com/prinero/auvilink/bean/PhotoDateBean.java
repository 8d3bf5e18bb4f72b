package com.prinero.auvilink.bean;

/**
 * Row entry holding one string and a type code; isSelect starts false.
 */
public class PhotoDateBean {
	public int type = 0;
	public boolean isSelect = false;
	public String pathOrdate;

	public PhotoDateBean(String pathOrdate, int type) {
		this.pathOrdate = pathOrdate;
		this.type = type;
	}
}
