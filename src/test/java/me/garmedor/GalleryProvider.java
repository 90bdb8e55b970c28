package me.garmedor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;

/**
 * Test stand-in for the MediaStore gallery: every URI is the one photo written by install(). A URI
 * under content://media/nopath/ has no file path to give, as some apps' providers do.
 */
public class GalleryProvider extends ContentProvider {
    static File photo;

    /** Writes a small JPEG into dir and registers this provider for the authority "media". */
    public static void install(File dir) throws Exception {
        photo = new File(dir, "photo.jpg");
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(photo);
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Robolectric.setupContentProvider(GalleryProvider.class, "media");
    }

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (uri.getPath().startsWith("/nopath/")) return new MatrixCursor(new String[0]);
        MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
        c.addRow(new Object[] { photo.getPath() });
        return c;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public String getType(Uri uri) { return "image/jpeg"; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
