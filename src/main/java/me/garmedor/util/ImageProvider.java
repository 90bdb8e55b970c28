/*
 * Builds rounded, black-framed square thumbnails for ImageViews, and imports gallery pictures as
 * center-cropped JPEGs into the image pack. getThumbnail checks a soft-reference memory cache
 * first. On a miss it starts a loader thread, at most four at once, that tries the PNG disk cache,
 * or else loads and scales the image, builds the thumbnail and writes the disk cache on a further
 * thread. The result goes into the memory cache and is set on the UI thread only if the view's tag
 * still equals the image ID. With no pack, image IDs serve as file paths and cache names.
 */
package me.garmedor.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.garmedor.WMApplication;
import me.garmedor.data.ImagePack;

public class ImageProvider {

	/**
	 * Caps the loader threads counted in threadCount; the save threads started by saveToFileCache
	 * are not counted.
	 */
	private final static int threadCountMax = 4;
	private int threadCount = 0;
	private Context context;
	private ImagePack imagePack;
	/**
	 * IDs whose disk-cache write has been claimed; read and changed only under this object's lock.
	 */
	private List<String> imagesBeingSaved;
	
	/**
	 * Rounded-rectangle alpha masks: the first is the size of the image area, the second the size
	 * of the whole thumbnail.
	 */
	private Bitmap rounder;
	private Bitmap rounder2;
	private Paint xferPaint;
	private int thumbnailSize;
	private int imageSize;
	private int imageOffset;
	
	//Image Caching
	private Map<String, SoftReference<Bitmap>> mBitmapCache = null;
	
	
	
	public ImageProvider(Context context, ImagePack imagePack) {
		
		this.context = context;
		this.imagePack = imagePack;
		this.imagesBeingSaved = new ArrayList<String>();
		// Loader threads write the cache while the UI thread reads it.
		mBitmapCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		
		thumbnailSize = WMApplication.getThumbnailSize(context);
		// The image area sits inside a border on every side. For example, a 100 px thumbnail with
		// a 5 px border gives a 90 px image at offset 5.
		imageSize = thumbnailSize-2*WMApplication.thumbnailSizeBorderSize;
		imageOffset=WMApplication.thumbnailSizeBorderSize;
		
		rounder = Bitmap.createBitmap(imageSize , imageSize, Bitmap.Config.ARGB_8888);
		rounder2 = Bitmap.createBitmap(thumbnailSize, thumbnailSize, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(rounder);
		Canvas c2 = new Canvas(rounder2);
		xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		xferPaint.setColor(0xffff0000); // The mask shape's color does not influence the result
		c.drawRoundRect(new RectF(0, 0, imageSize, imageSize), 20f, 20f, xferPaint);
		c2.drawRoundRect(new RectF(0, 0, thumbnailSize, thumbnailSize), 20f, 20f, xferPaint);
		// The mode is set only after the masks are drawn: with DST_IN already active, drawing into
		// the empty bitmaps would leave them transparent. Later draws with this paint keep the
		// destination only where the mask is opaque.
		xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}
	
	
	
	/**
	 * Creates a bitmap representation of image, then compresses and stores on disk
	 * @param imageUriString
	 * @return the name of the file saved or null if an error occurred
	 */
	public String addImageFromGallery(String imageUriString) {	//Returns filename generated
		
		Bitmap bmp = getRawImageFromGalleryImage(imageUriString, imageSize*2, imageSize*2);	//double for better quality
		
		if(bmp != null) {
			try {
				Uri imageUri = Uri.parse(imageUriString);
				
				// The name is the numeric last path segment, so a URI ending in /42 becomes
				// 42.jpg. A non-numeric segment throws NumberFormatException, which is caught and
				// gives null.
				String filename = "" + Integer.parseInt(imageUri.getLastPathSegment()) + ".jpg";
				File cachefile = imagePack.getImageFile(filename);
				
				if(cachefile.exists()) {
					return null;
				}

				cachefile.getParentFile().mkdirs();
				
				FileOutputStream fos = new FileOutputStream(cachefile.getPath());
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.close();
				return filename;
			} catch (Exception e) {
				Log.d("wheresmomme", e.getLocalizedMessage(), e);
			}
		}
		
		return null;
	}
	
	
	
	/**
	 * Decodes the image, crops it centered to the w:h aspect, scales it to about w by h and
	 * applies the EXIF rotation. Any failure, including a failed decode, yields null.
	 */
	private Bitmap getRawImageFromGalleryImage(String imageUriString, int w, int h) {
		
		Bitmap retVal = null;
		
		Uri imageUri = Uri.parse(imageUriString);
		InputStream in = null;
		
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			   opts.inPreferredConfig = Bitmap.Config.RGB_565;
			   opts.inPurgeable = true;
			   opts.inInputShareable = true;
			
			in = context.getContentResolver().openInputStream(imageUri);
			Bitmap orig = BitmapFactory.decodeStream(in, null, opts);
			int oWidth = orig.getWidth();
			int oHeight = orig.getHeight();
			
			float scaleWidth = ((float) w) / oWidth;
			float scaleHeight = ((float) h) / oHeight;
			
			float scale;
			int newx = 0;
			int newy = 0;
			
			//pick the larger scale factor so we get atleast w x h, and crop the rest
			if (scaleWidth < scaleHeight) {
				scale = scaleHeight;
				newx = Math.round((oWidth - w / scale) / 2);
				oWidth -= newx * 2;
			} else {
				// Example with w = h = 200 and a 400 by 800 source: scaleWidth 0.5 is not below
				// scaleHeight 0.25, so this branch runs. newy = round((800 - 400) / 2) = 200 and
				// oHeight becomes 400, a centered 400 by 400 crop scaled to 200 by 200.
				scale = scaleWidth;
				newy = Math.round((oHeight - h / scale) / 2);
				oHeight -= newy * 2;
			}
			
			// create a matrix for the scaling and add the scaling data
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			// ExifInterface exists from API level 5, so older devices skip the rotation.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
			{
				ExifAttributes.getImageOrientationForMatrix(matrix, getRealPathFromURI(context, imageUri));
			}
			//create a new bitmap from the original cropping and applying the scale
			retVal = Bitmap.createBitmap(orig, newx, newy, oWidth, oHeight, matrix, true);
	
			orig.recycle();
			
		}
		catch(Exception e) {
			
			e.printStackTrace();
		}
		finally {
			
			if(in != null) {
				try {
					in.close();
				} catch (Exception e) {}
			}
		}
		
		return retVal;
	}
	
	
	/**
	 * Returns the DATA column of the first row the query returns, or null when the provider has no
	 * such column or no row.
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        try {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        } finally {
            cursor.close();
        }
    }

	
	
	/**
	 * Stock images come from the drawable resource named after the text following the last slash.
	 * Other images are decoded from the pack's image file, or from imageID as a path when there is
	 * no pack. Both are stretched to exactly w by h without keeping the aspect ratio, and an
	 * undecodable file gives null.
	 */
	public Bitmap getRawImageFromLocal(String imageID, int w, int h) {
		
		Bitmap retVal;
		
		//If this is a stock imagePack or a stock graphic
		if((imagePack == null && ImagePack.isStock(imageID)) || (imagePack != null && imagePack.isStockImage(imageID))) {
			
			String s = ImagePack.isStock(imageID) ? imageID.substring(imageID.lastIndexOf("/")+1) : imageID;
			Resources res = context.getResources();
			int resId = res.getIdentifier(s, "drawable", context.getPackageName());
			Bitmap orig = BitmapFactory.decodeResource(res, resId);
			retVal = Bitmap.createScaledBitmap(orig, w, h, false);
			orig.recycle();
		}
		//else just return the file if it exist
		else {
			
			String file;
			if(imagePack == null) {
				file = imageID;
			}
			else {
				file = imagePack.getImageFile(imageID).getPath();
			}
			
			Bitmap orig = BitmapFactory.decodeFile(file);
			if(orig == null) {
				retVal = null;
			}
			else {
				retVal = Bitmap.createScaledBitmap(orig, w, h, false);
				orig.recycle();
			}
		}
		
		return retVal;
	}

	
	
	public void getThumbnail(final String imageID, final ImageView view, final Activity activity) {
		
		Bitmap thumb = null;

		SoftReference<Bitmap> ref = mBitmapCache.get(imageID);
		if(ref != null) {
			thumb = ref.get();
			Log.d("wheresmomme", "MemCacheHit - imageID:" + imageID);
		}
		
		if(thumb == null) {

			// Blocks the calling thread, polling every 100 ms, until a loader slot is free. The
			// loader gives the slot back through threadDone on each of its two exits.
			waitForThreadAvailable();
			new Thread(new Runnable() {
				public void run() {
					
					Bitmap thumb = tryFromFileCacheFirst(imageID);
					if(thumb == null) {
						
						Bitmap source = getRawImageFromLocal(imageID, imageSize, imageSize);
						if(source == null) {
							Log.w("wheresmomme", "Could not load image, imageID:" + imageID + " viewTag:" + view.getTag());
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
								
									// A view re-tagged for another image in the meantime is left
									// as it is.
									if(view.getTag().equals(imageID)) {
										view.setVisibility(ImageView.GONE);
									}
								}
							});
							
							threadDone();
							return;
						}
						
						thumb = createThumbnail(source);
						source.recycle();
						// The disk write runs on its own thread while this thread carries on with
						// the bitmap.
						saveToFileCache(thumb, imageID);
						Log.d("wheresmomme", "CacheMiss - imageID:" + imageID);
					}
					else {
						Log.d("wheresmomme", "FileCacheHit - imageID:" + imageID);
					}
					final Bitmap newThumb = thumb;
					
					//Add to mem cache no matter where we got it from
					mBitmapCache.put(imageID, new SoftReference<Bitmap>(newThumb));

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
                            Log.d("wheresmomme", "imageID:" + imageID + " viewTag:" + view.getTag());
							if(view.getTag().equals(imageID)) {
								view.setImageBitmap(newThumb);
							}
						}
					});
					
					threadDone();
				}
			}).start();
		}
		else {
			// A memory hit is set at once on the calling thread, with no tag check.
			view.setImageBitmap(thumb);
		}
	}
	
	
	
	private synchronized boolean isThreadAvailable() {
		boolean available = false;
		if(threadCount < threadCountMax) {
			threadCount++;
			available = true;
		}
		return available;
	}

	
	
	private void waitForThreadAvailable() {
		while(!isThreadAvailable()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	
	
	private synchronized void threadDone() {
		if(threadCount > 0) {
			threadCount--;
		}
	}
	
	
	private synchronized boolean isCacheFileBeingSaved(String imageID) {
		return imagesBeingSaved.contains(imageID);
	}

	/**
	 * Only the first caller for an ID gets true and records the ID; later callers get false, so
	 * each ID is written at most once per provider. The ID stays listed, so isCacheFileBeingSaved
	 * keeps reporting it afterwards.
	 */
	private synchronized boolean isCacheFileOkToBeSaved(String imageID) {
		boolean ret = imagesBeingSaved.contains(imageID);
		if(!ret) {
			imagesBeingSaved.add(imageID);
		}
		return !ret;
	}

	
	
	private Bitmap tryFromFileCacheFirst(String imageID) {
		
		File image = null;
		if(imagePack == null) {
			image = new File(context.getCacheDir(), imageID);
		}
		else {
			image = imagePack.getCacheImageFile(imageID);
		}
		
		// A file whose save has been claimed is not read, so a partly written PNG is never decoded
		// here.
		if (!image.exists() || isCacheFileBeingSaved(imageID)) {
			return null;
		}
		else {
			return BitmapFactory.decodeFile(image.getPath());
		}
	}

	
	
	private void saveToFileCache(final Bitmap thumb, final String imageID) {
		
		new Thread(new Runnable() {
			public void run() {
				
				if(isCacheFileOkToBeSaved(imageID)) {

					File image = null;
					if(imagePack == null) {
						image = new File(context.getCacheDir(), imageID);
					}
					else {
						image = imagePack.getCacheImageFile(imageID);
					}
					
					try {
						image.getParentFile().mkdirs();
						image.createNewFile();
						FileOutputStream out = new FileOutputStream(image);
						// PNG keeps the transparent rounded corners; the quality argument has no
						// effect on PNG.
						thumb.compress(Bitmap.CompressFormat.PNG, 100, out);					
						out.close();
					} catch (Exception e) {
						Log.d("wheresmomme", e.getLocalizedMessage(), e);
					}
				}
			}
		}).start();
	}

	
	
	/**
	 * Draws the image-area-sized source at the top left and rounds its corners with the small
	 * mask. It then places the result at imageOffset on a black square and rounds the outer
	 * corners, leaving a black rounded frame imageOffset pixels wide.
	 */
	private Bitmap createThumbnail(Bitmap source) {

		Bitmap retVal = Bitmap.createBitmap(thumbnailSize, thumbnailSize, Bitmap.Config.ARGB_8888);
		Bitmap img = Bitmap.createBitmap(thumbnailSize, thumbnailSize, Bitmap.Config.ARGB_8888);
		Canvas c3;
		
		c3 = new Canvas(img);
		c3.drawBitmap(source, 0, 0, null);
		c3.drawBitmap(rounder, 0, 0, xferPaint);
		c3 = new Canvas(retVal);
		c3.drawColor(Color.BLACK);
		c3.drawBitmap(img, imageOffset, imageOffset, null);
		c3.drawBitmap(rounder2, 0, 0, xferPaint);
		
		return retVal;
	}
}
