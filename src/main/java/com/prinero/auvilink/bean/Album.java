package com.prinero.auvilink.bean;

/**
 * A media folder: its name, its count as shown, and its path.
 */
public class Album {
    public String mName;
    public String mNum;
    public String mCoverUrl;
}
