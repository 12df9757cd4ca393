package com.telviza.android.photoaibum.entities;

import java.io.Serializable;

/** A photo of an album: its MediaStore id, its path, and whether it is picked. */
public class PhotoItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int photoID;
	private final String path;
	private boolean select;

	public PhotoItem(int photoID, String path) {
		this.photoID = photoID;
		this.path = path;
	}

	public int getPhotoID() {
		return photoID;
	}

	public String getPath() {
		return path;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
