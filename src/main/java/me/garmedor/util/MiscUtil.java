/*
 * Static helpers for pixel conversion, cycling shuffles, random pack images and capitalizing.
 */
package me.garmedor.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.garmedor.data.ImagePack;

public class MiscUtil {

	public static float dipsToPixels(Context context, int dips) {
		float scale = context.getResources().getDisplayMetrics().density;
		// The added 0.5 makes a later int cast round: 1 dip at density 2.75 gives 3.25, cast to 3.
		return (dips * scale) + 0.5f;
	}

	
	
	/**
	 * Draws without replacement and refills from values when the buffer empties, so each value
	 * appears once per pass. Three values and size 5 give one full permutation plus two distinct
	 * values; empty values give an empty list.
	 */
	public static List<String> shuffle(List<String> values, int size) {
		
		List<String> retVal = new ArrayList<String>();
		List<String> buffer = new ArrayList<String>();
		
		for(int x = 0 ; x < size ; x++) {

			if(buffer.size() == 0) {
				buffer.addAll(values);
			}
			
			if(buffer.size() != 0) {
				int randomPos = (int)(Math.random() * buffer.size());
				retVal.add(buffer.remove(randomPos));
			}
		}
		return retVal;
	}
	
	
	
	public static List<String> getRandomImages(Context context, int size) {
		
		List<ImagePack> imagePacks = ImagePack.getListOfLocalImagePacks(context, true);
		List<String> fullImagePaths = new ArrayList<String>();
		
		for(ImagePack imagePack : imagePacks) {

			List<String> images = imagePack.getListOfImages();
			for(String image : images) {
				fullImagePaths.add(imagePack.getImageFile(image).getPath());
			}
		}
		
		return shuffle(fullImagePaths, size);
	}
	
	
	
    public static String capitalize(String s) {
        if (s.length() == 0) return s;
        return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }
}
