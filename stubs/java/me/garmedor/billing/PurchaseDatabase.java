// Plain stand-in for the in-app billing service's local store of owned products, not the real
// service: one SQLite table whose "_id" column holds the product ids.
package me.garmedor.billing;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PurchaseDatabase {
    private static final String DATABASE_NAME = "purchase.db";
    private static final int DATABASE_VERSION = 1;
    private static final String PURCHASED_ITEMS_TABLE = "purchased";

    private final SQLiteOpenHelper mHelper;

    public PurchaseDatabase(Context context) {
        mHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE + " (_id TEXT PRIMARY KEY)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Records that the product is owned; recording it again changes nothing. */
    public void insertPurchasedItem(String productId) {
        mHelper.getWritableDatabase().execSQL(
                "INSERT OR IGNORE INTO " + PURCHASED_ITEMS_TABLE + " (_id) VALUES (?)",
                new Object[] { productId });
    }

    public Cursor queryAllPurchasedItems() {
        return mHelper.getReadableDatabase().rawQuery(
                "SELECT _id FROM " + PURCHASED_ITEMS_TABLE, null);
    }

    public void close() {
        mHelper.close();
    }
}
