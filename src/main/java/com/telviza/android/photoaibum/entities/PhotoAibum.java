package com.telviza.android.photoaibum.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A photo album: its name, how many photos, its cover (MediaStore id and path) and its photos. */
public class PhotoAibum implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String count;
	private int bitmap;
	private String bitmapPath;
	private final List<PhotoItem> bitList = new ArrayList<PhotoItem>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public int getBitmap() {
		return bitmap;
	}

	public void setBitmap(int bitmap) {
		this.bitmap = bitmap;
	}

	public void setBitmapPath(String bitmapPath) {
		this.bitmapPath = bitmapPath;
	}

	public List<PhotoItem> getBitList() {
		return bitList;
	}
}
