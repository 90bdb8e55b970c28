/*
 * Models an image pack: either a downloaded pack in the app's files directory under packs/<id>/,
 * or the manual pack that merges the user's own .jpg files with stock image IDs kept in shared
 * preferences. A metadata file holding "name,included" marks a pack as local, and the static
 * loaders rebuild packs by scanning those directories and metadata files. removeItem deletes an
 * image's files, updates the stock list and the count, and removes the whole directory once the
 * count reaches zero. The object is parcelled without its Context, so setContext must run before
 * any path method on an unparcelled copy.
 */
package me.garmedor.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.garmedor.util.MiscUtil;

public class ImagePack implements Parcelable {
    private static final String imagePackDir = "packs";
    private static final String metaFileName = "_meta.dat";
    private static final String manualFolder = "_manual";
    private static final String zipUrl = "http://www.picture-packs.example/packs/android/%s.zip";
    private static final String thumbsUrl = "http://www.picture-packs.example/packs/android/%s.jpg";
    private static final String priceLabel = "$%.2f";
    private static final String freeLabel = "Free";
    private static final String purchaseLabel = "Purchase for $%.2f";
    private static final String downloadFreeLabel = "Download for FREE!";
    private static final String downloadPurchaseLabel = "Download for $%.2f";
    private static final String countLabel = "%d Images";
    /**
     * Key for the comma separated stock image IDs in default shared preferences. A missing key
     * means the default list was never seeded, while an empty string means every stock image was
     * removed.
     */
    private static final String PREF_STOCK_LIST = "stock_list";

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public int getNumberOfImages() {
        return count;
    }
    
    public boolean isIncluded()
    {
        return included;
    }
    
    public void Include()
    {
        setIncluded(true);
    }
    
    public void Exclude()
    {
        setIncluded(false);
    }
    
    /**
     * Rewrites the metadata file from scratch as "name,include", e.g. "Farm,true", creating the
     * pack directory if needed, so the file also makes isLocal true. The field changes only after
     * the write succeeds; on an IOException it is logged and the old value stays.
     */
    private void setIncluded(boolean include)
    {
        try {
            File metadata = getMetaFile();
            metadata.delete();
            
            metadata.getParentFile().mkdirs();
            metadata.createNewFile();
            FileOutputStream fos = new FileOutputStream(metadata);
            OutputStreamWriter metaOut = new OutputStreamWriter(fos);
            metaOut.append(getName());
            metaOut.append(',');
            metaOut.append(Boolean.toString(include));
            metaOut.flush();
            fos.flush();
            metaOut.close();
            fos.close(); 
            this.included = include;
        }catch (IOException e) {
            Log.d("wheresmomme", e.getLocalizedMessage(), e);
        }
    }
    
    public String getNumberOfImagesLabel() {
        return String.format(countLabel, getNumberOfImages());
    }

    public double getPrice() {
        return price;
    }
    
    public String getPurchaseLabel()
    {
        // isFree compares the price with zero exactly. A price of 1.5 gives "Purchase for $1.50",
        // formatted in the default locale.
        return isFree() ? freeLabel : String.format(purchaseLabel, price);
    }
    
    public String getPriceLabel()
    {
        return String.format(priceLabel, price);
    }
    
    public String getDownloadLabel()
    {
        return isFree() ? downloadFreeLabel : String.format(downloadPurchaseLabel, price);
    }
    
    public boolean isFree() {
        return price == 0;
    }
    
    public String getThumbnailsImageUrl()
    {
        return String.format(thumbsUrl, id);
    }

    public String getDownloadZipUrl()
    {
        return String.format(zipUrl, id);
    }

    public String getLocalFilePath()
    {
        // The path ends in a slash, e.g. <filesDir>/packs/farm/, and needs a Context, which is
        // null on a copy built from a Parcel until setContext runs.
        return context.getFilesDir() + "/" + imagePackDir + "/" + id + "/";
    }
    
    public String getCacheFilePath()
    {
        return context.getCacheDir() + "/" + imagePackDir + "/" + id + "/";
    }
    
    public File getImageFile(String imageId)
    {
        return new File(getLocalFilePath(), imageId);
    }
    
    public File getCacheImageFile(String imageId)
    {
        return new File(getCacheFilePath(), imageId);
    }
    
    public File getAudioFile(String imageId)
    {
        // Every ".jpg" in the ID becomes ".mp3", so "cow.jpg" maps to "cow.mp3" in the same
        // folder.
        return new File(getLocalFilePath(), imageId.replace(".jpg", ".mp3"));
    }
    
    public boolean hasAudio(String imageId)
    {
        // Stock images count as having audio even when no .mp3 file exists.
        return isStockImage(imageId) || getAudioFile(imageId).exists();
    }
    
    private File getMetaFile()
    {
        return new File(getLocalFilePath(), metaFileName);
    }
    
    /**
     * Deletes the image and its audio if they exist and, for stock IDs, removes the ID from the
     * stored stock list.
     */
    public void removeItem(String imageId)
    {
        File file = getImageFile(imageId);
        if (file.exists()) {
            file.delete();
        }
        file = getAudioFile(imageId);
        if (file.exists())
        {
            file.delete();
        }
        
        if (isStockImage(imageId))
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String stockList = prefs.getString(PREF_STOCK_LIST, null);
            if (stockList != null)
            {
                // The stock list is comma separated. The three replacements cover a middle, a
                // first and a last entry. Removing "b" from "a,b,c" gives "a,c", "a" gives "b,c",
                // and "c" gives "a,b". Removing the only entry leaves the list empty.
                stockList = stockList.replace("," + imageId + ",", ",");
                stockList = stockList.replace(imageId + ",", "");
                stockList = stockList.replace("," + imageId, "");               
                if (stockList.equals(imageId))
                    stockList = "";
                SharedPreferences.Editor e = prefs.edit().putString(PREF_STOCK_LIST, stockList);
                e.commit();
            }
        }
            
        
        // The count drops even when no file was found, because stock images in the manual pack
        // have no file of their own.
        --this.count;
        
        if (this.count == 0)
        {
            // Removing the directory also deletes the metadata file, so isLocal turns false
            // afterwards.
            deleteImagePack();
        }
    }

    private void deleteImagePack()
    {
        deleteDirRecursively(new File(getLocalFilePath()));
    }

    /**
     * Children are deleted before their directory because File.delete does not remove a directory
     * that still has entries.
     */
    private void deleteDirRecursively(File f)
    {
        if (f.isDirectory())
        {
            for (File c : f.listFiles())
                deleteDirRecursively(c);
        }
        f.delete();
    }

    public ImagePack(String name, String id, int count, double price, Context context)
    {
        this.name = name;
        this.id = id;
        this.count = count;
        this.price = price;
        // Packs built this way start as not included until Include writes the metadata.
        this.included = false;
        this.context = context;
    }
    
    public ImagePack(String name, String id, int count, double price, boolean included, Context context)
    {
        this.name = name;
        this.id = id;
        this.count = count;
        this.price = price;
        this.included = included;
        this.context = context;
    }
    
    /**
     * Used only by CREATOR; context stays null until setContext is called.
     */
    private ImagePack(String name, String id, int count, double price, boolean included)
    {
        this.name = name;
        this.id = id;
        this.count = count;
        this.price = price;
        this.included = included;
    }
    
    public void setContext(Context context)
    {
        this.context = context;
    }
    
    public boolean isLocal()
    {
        // Local means the metadata file exists, whether or not any images are present.
        return getMetaFile().exists();
    }

    /**
     * Builds the manual pack from three sources: the included flag in its metadata file, the .jpg
     * files in its folder and the stored stock list. Its count is the number of stock IDs plus
     * files, e.g. the 13 default IDs and 2 user images give 15.
     */
    public static ImagePack getManuallyAddedImagePack(Context context)
    {
        ImagePack imagePack = new ImagePack("My Image Collection", manualFolder, 0, 0, context);
        
        File metaFile = imagePack.getMetaFile();
        if (metaFile.exists()) {
            try
            {
                Reader in = new FileReader(metaFile);
                StringBuilder output = new StringBuilder();
                char[] data = new char[1024];
                for(;;)
                {
                    int count = in.read(data);
                    if (count == -1)
                       break;
                    output.append(data, 0, count);
                }
                in.close();
                String[] stringData = output.toString().split(",");
                boolean included = false;

                // Metadata with no comma leaves included false.
                if (stringData.length > 1) {
                    included = Boolean.parseBoolean(stringData[1]);
                }
                
                imagePack.included = included;
            } catch (IOException e) {
                Log.d("wheresmomme", e.getLocalizedMessage(), e);
            }
        }
        
        int numOfImages = 0; 
        File imageDir = new File(imagePack.getLocalFilePath());
        if (imageDir.exists())
        {
            File[] imgs = imageDir.listFiles();
            for (File img : imgs)
            {
                if (img.isFile())
                {
                    String imgName = img.getName();
                    // The match is case sensitive, so a file named "x.JPG" is not counted.
                    if (!imgName.equals("") && imgName.endsWith(".jpg"))
                        ++numOfImages;
                }
            }
        }
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String stockList = prefs.getString(PREF_STOCK_LIST, null);
        // The default list is stored on first use so later removals persist and are not undone by
        // a fresh default.
        if (stockList == null)
        {
            stockList = "a_dog,a_duck,a_fish,a_horse,a_kangaroo,a_monkey,a_penguin,a_rhino,a_seagull,a_sheep,a_snail,a_turtle,a_zebra";
            SharedPreferences.Editor e = prefs.edit().putString(PREF_STOCK_LIST, stockList);
            e.commit();
        }
        
        // Splitting an empty string would yield one empty entry, so an empty list is mapped to
        // zero IDs instead.
        String[] stockListArray = stockList.isEmpty() ? new String[0] : stockList.split(",");
        imagePack.count = stockListArray.length + numOfImages;
        
        return imagePack;
    }
    
    public boolean isManual(){
        return id.equals(manualFolder);
    }
    
    public boolean isStockImage(String imageID)
    {
        // The "a_" prefix marks stock images only in the manual pack, while "dp_" marks them in
        // any pack.
        return (isManual() && imageID.startsWith("a_")) || imageID.startsWith("dp_");
    }
    
    public static boolean isStock(String imagePath)
    {
        // Works on full paths, so "/a_" or "/dp_" matches where a file name segment starts with
        // that prefix.
        return imagePath.contains("/a_") || imagePath.contains("/dp_");
    }
    
    /**
     * Stock IDs in the manual pack lose the "a_" prefix, e.g. "a_dog" becomes "dog", and other
     * manual images are all called "Image". In other packs ".jpg" is dropped, e.g. "baby_goat.jpg"
     * becomes "baby goat". Underscores become spaces before capitalizing.
     */
    public String getFriendlyImageName(String imageID)
    {
        String s;
        if (isManual())
        {
            if (isStockImage(imageID))
                s = imageID.replace("a_", "");
            else
                return "Image";
        }
        else
            s = imageID.replace(".jpg", "");
        return MiscUtil.capitalize(s.replace('_', ' '));         
    }
    
    /**
     * Returns the .jpg file names in directory listing order; for the manual pack the stock IDs,
     * which carry no extension, follow them.
     */
    public List<String> getListOfImages()
    {
        List<String> images = new ArrayList<String>();
        
        String idir = getLocalFilePath();
        File imageDir = new File(idir);
        if (imageDir.exists())
        {
            File[] imgs = imageDir.listFiles();
            for (File img : imgs)
            {
                if (img.isFile())
                {
                    String imgName = img.getName();
                    if (!imgName.equals("") && imgName.endsWith(".jpg"))
                        images.add(imgName);
                }
            }
        }
        
        if (isManual())
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String stockList = prefs.getString(PREF_STOCK_LIST, null);
            if (stockList == null)
            {
                stockList = "a_dog,a_duck,a_fish,a_horse,a_kangaroo,a_monkey,a_penguin,a_rhino,a_seagull,a_sheep,a_snail,a_turtle,a_zebra";
                SharedPreferences.Editor e = prefs.edit().putString(PREF_STOCK_LIST, stockList);
                e.commit();
            }
            
            String[] stockListArray = stockList.isEmpty() ? new String[0] : stockList.split(",");
            images.addAll(Arrays.asList(stockListArray));
        }
            
        return images;
    }
    
    public static String getMetaFileName(){
        return metaFileName;
    }
    
    /**
     * Puts the manual pack first, then one pack for each directory under packs/ that has a
     * metadata file, and filters on the included flag when includedOnly is set.
     */
    public static List<ImagePack> getListOfLocalImagePacks(Context context, boolean includedOnly)
    {
        List<ImagePack> imagePacks = new ArrayList<ImagePack>();
        
        ImagePack manualPack = getManuallyAddedImagePack(context);
        if (!includedOnly || manualPack.isIncluded())
            imagePacks.add(manualPack);
        
        String dir = context.getFilesDir() + "/" + imagePackDir + "/";
        File parentDir = new File(dir);
        if (parentDir.exists())
        {
            File[] dirs = parentDir.listFiles();                        
            for (File imageDir : dirs)
            {
                if (imageDir.isDirectory())
                {
                    try{
                        String path = imageDir.getPath();
                        // The manual folder is skipped here because the manual pack was already
                        // added above with its stock images.
                        if (!path.endsWith("/" + manualFolder))
                        {
                            // The ID is the last path segment, e.g. ".../packs/farm" gives "farm".
                            String id = path.substring(path.lastIndexOf("/") + 1, path.length());
                            File metaFile = new File(imageDir, metaFileName);
                            if (metaFile.exists())
                            {
                                
                                Reader in = new FileReader(metaFile);
                                StringBuilder output = new StringBuilder();
                                char[] data = new char[1024];
                                for(;;)
                                {
                                    int count = in.read(data);
                                    if (count == -1)
                                       break;
                                    output.append(data, 0, count);
                                }
                                in.close();
                                
                                String[] stringData = output.toString().split(",");
                                String name = "";
                                boolean included = false;

                                if (stringData.length > 0)
                                    name = stringData[0];
                                // The name is the first metadata field and the included flag the
                                // second; with no second field the pack counts as not included.
                                if (stringData.length > 1)
                                    included = Boolean.parseBoolean(stringData[1]); 
                                
                                int numOfImages = 0;
                                File[] imgs = imageDir.listFiles();                                
                                for (File img : imgs)
                                {
                                    if (img.isFile())
                                    {
                                        String imgName = img.getName();
                                        if (!imgName.equals("") && imgName.endsWith(".jpg"))
                                            ++numOfImages;
                                    }
                                }
                                
                                if (!includedOnly || included)
                                {
                                    // The metadata holds no price, so every pack loaded here has
                                    // price 0 and isFree returns true.
                                    ImagePack imagePack = new ImagePack(name, id, numOfImages, 0, included, context);
                                    imagePacks.add(imagePack);
                                }                            
                            }
                        }
                    } catch (FileNotFoundException e) {
                        Log.d("wheresmomme", e.getLocalizedMessage(), e);
                    } catch (IOException e) {
                        Log.d("wheresmomme", e.getLocalizedMessage(), e);
                    }
                }
            }
        }
        
        // When nothing passes the filter, the manual pack is added even if excluded, so the result
        // is never empty.
        if (imagePacks.size() == 0)
        {
            imagePacks.add(manualPack);
        }

        return imagePacks;
    }
    
    private Context context;
    private String name;
    private String id;
    private int count;
    private double price;
    private boolean included;

    @Override
    public String toString()
    {
        // A pack named "Farm" with 12 images prints as "Farm (12)".
        return String.format("%s (%d)", getName(), getNumberOfImages());
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order createFromParcel reads them, and included goes out as a
        // string. The Context is not written.
        dest.writeString(name);
        dest.writeString(id);
        dest.writeInt(count);
        dest.writeDouble(price);
        dest.writeString(Boolean.toString(included));
    }
    
    public static final Parcelable.Creator<ImagePack> CREATOR = new Parcelable.Creator<ImagePack>() {
        public ImagePack createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, which matches the write order of name,
            // id, count, price and included.
            return new ImagePack(in.readString(), in.readString(), in.readInt(), in.readDouble(), Boolean.parseBoolean(in.readString()));
        }

        @Override
        public ImagePack[] newArray(int size) {
            throw new UnsupportedOperationException();
        }
    };
}
