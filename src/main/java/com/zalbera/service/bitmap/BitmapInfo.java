/*
 * Pairs an Android Bitmap with a modification time stored as a long. The class only stores what is
 * set, and toString prints both values, using the bitmap's own toString.
 */
package com.zalbera.service.bitmap;

import android.graphics.Bitmap;

import com.zalbera.service.entity.BaseEntity;

public class BitmapInfo extends BaseEntity<BitmapInfo> {
	private static final long serialVersionUID = -4314294696911863538L;
	private Bitmap bitmap;
	private long modifiedTime;
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public long getModifiedTime() {
		return modifiedTime;
	}
	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}
	@Override
	public String toString() {
		return "BitmapInfo [bitmap=" + bitmap + ", modifiedTime=" + modifiedTime
				+ "]";
	}
}
