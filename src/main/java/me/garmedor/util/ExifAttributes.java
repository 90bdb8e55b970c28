package me.garmedor.util;

import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ExifAttributes {
	
	/**
	 * Adds the EXIF rotation after the transforms already in m. m is left unchanged when there is
	 * no file, the file can't be read or the tag is missing (-1) or another value.
	 */
	public static void getImageOrientationForMatrix(Matrix m, String sourceImage) {
		
		if(sourceImage == null) {
			return;
		}
		ExifInterface exif;
		
		try {
			exif = new ExifInterface(sourceImage);
		} catch (IOException e) {
			return;
		}
		
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
		switch(orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				m.postRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				m.postRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				m.postRotate(270);
				break;
			default:
				break;
		}
	}
	
}
