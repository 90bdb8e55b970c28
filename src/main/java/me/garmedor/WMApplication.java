/*
 * Sets up shared app state when the process starts: default preferences, two typefaces loaded from
 * assets, an analytics tracker and a purchase database, which the rest of the app reads through
 * getters. If the "wm_images" preference is set and external storage is mounted, onCreate starts a
 * background thread that re-adds each listed picture through ImageProvider. That thread then
 * copies any matching .3gp recording from the WMommy folder into the pack's audio file and finally
 * removes the preference. onTerminate flushes and stops the tracker and closes the database.
 */
package me.garmedor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import me.garmedor.analytics.Tracker;
import me.garmedor.billing.PurchaseDatabase;
import me.garmedor.data.ImagePack;
import me.garmedor.util.ImageProvider;

import org.json.JSONArray;

public class WMApplication extends Application {
    public static final String LOG_TAG = "wheresmomme";
    public SharedPreferences prefs;
	private Typeface tf_standard, tf_bold;
	private Tracker analytics;
	public static final int thumbnailSizeBorderSize = 2;
	private static final int thumbnailSize = 99;
	private PurchaseDatabase mPurchaseDatabase;
	
	
	/**
	 * Scales the base size by display density, and the cast truncates: at density 1.5, 99 * 1.5 =
	 * 148.5 gives 148 pixels.
	 */
	public static int getThumbnailSize(Context context) {
		Resources r = context.getResources();
		return (int)(thumbnailSize * r.getDisplayMetrics().density);
	}
	
	
	@Override
	public void onCreate () {
	    super.onCreate();
	    prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    
	    tf_standard = Typeface.createFromAsset(getAssets(), "fonts/helvetica_standard.ttf");
	    tf_bold = Typeface.createFromAsset(getAssets(), "fonts/helvetica_bold.ttf");
        
        analytics = new Tracker(this, prefs);
        mPurchaseDatabase = new PurchaseDatabase(this);
        
	    // The restore needs both a stored list and mounted external storage; it runs on its own
	    // thread so onCreate does not wait on file copying.
	    if(prefs.getString("wm_images", null) != null && Environment.getExternalStorageState().equals("mounted")) {
	    	// need to restore images
	    	Thread t = new Thread() {
	    		public void run() {
	    			restoreImages();
	    		}
	    	};
	    	t.start();
	    }
	}
	
	public void dispatchTracker() {
		analytics.dispatch();
	}
	
	public void trackDownload(ImagePack pack) {
		analytics.trackDownload(pack);
	}
	
    /**
     * Pending analytics are dispatched before the tracker is stopped, so queued events are sent
     * first.
     */
    @Override
    public void onTerminate() {
    	analytics.dispatch();
    	analytics.stop();
        mPurchaseDatabase.close();
        super.onTerminate();
    }
    
	@Override
	public void onLowMemory() {
	    super.onLowMemory();
	    // nothing to release here
	}

	

	/**
	 * Reads the product ids of all purchased items from the purchase database.
	 */
	private void doInitializeOwnedItems() {
	    Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
	    if (cursor == null) {
	        return;
	    }
	    Set<String> mOwnedItems = new HashSet<String>();
	    try {
	        // getColumnIndexOrThrow throws if there is no "_id" column; the finally block still
	        // closes the cursor.
	        int productIdCol = cursor.getColumnIndexOrThrow("_id");
	        while (cursor.moveToNext()) {
	            String productId = cursor.getString(productIdCol);
	            mOwnedItems.add(productId);
	        }
	    } finally {
	        cursor.close();
	    }
	}

	
	public Typeface getStandardTypeFace() {
		return tf_standard;
	}
	
	public Typeface getBoldTypeFace() {
		return tf_bold;
	}
	
	/**
	 * The grid size is kept as a string resource, so a non-numeric value makes parseInt throw
	 * NumberFormatException.
	 */
	public int getRows() {
		return Integer.parseInt(getString(R.string.rows));
	}

	public int getCols() {
		return Integer.parseInt(getString(R.string.cols));
	}
	
	// restores the images and recordings listed in the "wm_images" preference
	private void restoreImages() {
    	// The images are re-added to the pack that holds manually added images.
    	ImagePack pack = ImagePack.getManuallyAddedImagePack(this);
    	ImageProvider iprovider = new ImageProvider(this, pack);

    	String stored = prefs.getString("wm_images", null);
    	if(stored != null) {
    		try {
    			JSONArray jarr = new JSONArray(stored);
    			for(int x = 0; x < jarr.length(); x++) {
    				String id = jarr.getString(x);
    				String oldid = id;
    				
    				// Stock ids are kept unchanged, and their recording is looked up under the
    				// full id.
    				if(!pack.isStockImage(id)) {
    					// Keeps the text after the last "/" (the media id) to name the old
    					// recording; with no "/", lastIndexOf gives -1 and the whole id is kept.
    					oldid = id.substring(id.lastIndexOf("/") + 1);
    					id = iprovider.addImageFromGallery(id);
    					// A picture that can't be added is skipped, and the rest are still restored.
    					if(id == null) {
    						continue;
    					}
    				}

    				// also need to restore audio

					String filename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WMommy/" + oldid + ".3gp";
					
					File src = new File(filename);
					if(src.exists()) {
						// found an audio file to restore
						try {
							File copy = pack.getAudioFile(id);
							// Parent folders are created first, so createNewFile does not fail
							// when a folder is missing.
							copy.getParentFile().mkdirs();
							copy.createNewFile();
			                 
		                    InputStream in = new FileInputStream(src);
		                    OutputStream out = new FileOutputStream(copy);
		                   

		                    // Copies in 1 KB chunks until read returns -1 at the end of the
		                    // stream.
		                    byte[] buf = new byte[1024];
		                    int len;
		                    while ((len = in.read(buf)) > 0) {
		                        out.write(buf, 0, len);
		                    }
		                    in.close();
		                    out.close();

		                    // The source file is only marked for deletion and is removed when the
		                    // VM exits normally.
		                    src.deleteOnExit();
						} catch(FileNotFoundException fnfe) {
							
						} catch(IOException ioe) {
							
						}
					}
    			}

    			// clear the old; a list that fails to parse stays for the next start
    			prefs.edit().remove("wm_images").commit();
    		} catch(Exception e) {
    		}
    	}
    }

}
