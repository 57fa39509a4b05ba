/*
 * Keeps a local SQLite table of cross-promotion entries (name, package name, icon) that is written
 * in bulk and read back either whole or one row at random. saveAds replaces the whole table inside
 * one transaction. getRandomAd and getAllAds skip rows whose package name matches the running app,
 * ignoring case. Every method reopens the database through the helper and stores it in the shared
 * db field, so a call made after saveAds, which closes it, gets a freshly opened handle.
 */
package com.briledor.freetech.tajmahalphoto.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.briledor.freetech.tajmahalphoto.model.AdItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class AdDatabase extends SQLiteOpenHelper {

    /**
     * Changing the version triggers onUpgrade, which drops the table, so stored ads are gone until
     * the next saveAds.
     */
    private static String DATABASE_NAME = "DB_history_data";
    private static int DATABASE_VERSION = 7;
    private static String TABLE_NAME = "tbl_local_ads";
    private String idColumn = "col_id";
    private String nameColumn = "name";
    private String packageColumn = "packageName";
    private String iconColumn = "icon";
    private SQLiteDatabase db;
    /**
     * Filled from the Context so that rows promoting this same app can be filtered out.
     */
    private String ownPackage = "";

    public AdDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        ownPackage = context.getPackageName();
    }

    /**
     * Returns a random row as an AdItem, or null when the table is empty or no usable row is
     * reached. A random index in [0, count) is picked and the cursor is walked to it. If that row
     * is this app's own package, the following row is used, or failing that the preceding one, and
     * that neighbour is returned as read.
     */
    public final AdItem getRandomAd() {
        db = getReadableDatabase();

        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
        if (c != null) {
            int count = c.getCount();
            if (count == 0) {
                c.close();
                return null;
            }
            Random random = new Random();
            int rnd = random.nextInt(count);
            if (c.moveToFirst()) {
                // Example: with count 3, rnd 2, and row 2 belonging to this app, moveToNext fails
                // past the end, so moveToPosition(1) supplies row 1. With count 1 and the only row
                // being this app, moveToPosition(-1) fails, the loop ends and null is returned.
                for (int i = 0; i < count; i++) {
                    if (i == rnd) {
                        AdItem adItem = new AdItem();
                        adItem.name = c.getString(c.getColumnIndex(nameColumn));
                        adItem.packageName = c.getString(c.getColumnIndex(packageColumn));
                        adItem.icon = c.getString(c.getColumnIndex(iconColumn));
                        if (!ownPackage.equalsIgnoreCase(adItem.packageName)) {
                            c.close();
                            return adItem;
                        } else {
                            if (c.moveToNext()) {
                                AdItem adItem1 = new AdItem();
                                adItem1.name = c.getString(c.getColumnIndex(nameColumn));
                                adItem1.packageName = c.getString(c.getColumnIndex(packageColumn));
                                adItem1.icon = c.getString(c.getColumnIndex(iconColumn));
                                c.close();
                                return adItem1;
                            } else if (c.moveToPosition(rnd - 1)) {
                                AdItem adItem2 = new AdItem();
                                adItem2.name = c.getString(c.getColumnIndex(nameColumn));
                                adItem2.packageName = c.getString(c.getColumnIndex(packageColumn));
                                adItem2.icon = c.getString(c.getColumnIndex(iconColumn));
                                c.close();
                                return adItem2;
                            }
                        }
                    }
                    // Advances in step with i, so the cursor sits on row i at the top of each
                    // pass.
                    c.moveToNext();
                }
            }
            c.close();
        }
        return null;
    }

    /**
     * Replaces the whole table with the given list. The delete and all inserts share one
     * transaction, so if any step throws, endTransaction without setTransactionSuccessful rolls
     * back and the previous rows survive. The handle is closed in both cases.
     */
    public final void saveAds(List<AdItem> items) {
        db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_NAME, null, null);
            for (int i = 0; i < items.size(); i++) {
                AdItem adItem = items.get(i);
                ContentValues values = new ContentValues();
                values.put(nameColumn, adItem.name);
                values.put(packageColumn, adItem.packageName);
                values.put(iconColumn, adItem.icon);
                db.insert(TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Builds the full list in cursor order, dropping rows whose package is this app. An empty
     * table yields an empty list, not null.
     */
    public final List<AdItem> getAllAds() {
        db = getReadableDatabase();
        List<AdItem> ads = new ArrayList<>();

        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    AdItem adItem = new AdItem();
                    adItem.name = c.getString(c.getColumnIndex(nameColumn));
                    adItem.packageName = c.getString(c.getColumnIndex(packageColumn));
                    adItem.icon = c.getString(c.getColumnIndex(iconColumn));
                    if (!ownPackage.equalsIgnoreCase(adItem.packageName))
                        ads.add(adItem);
                } while (c.moveToNext());
            }
            c.close();
        }
        return ads;
    }

    /**
     * Counts all rows, including any for this app's own package, unlike getAllAds.
     */
    public final int countAds() {
        int n = 0;
        db = getReadableDatabase();
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
        if (c != null) {
            n = c.getCount();
            c.close();
        }
        return n > 0 ? n : 0;
    }

    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_NAME + "(" + idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT," + nameColumn + " TEXT," + packageColumn + " TEXT," + iconColumn + " TEXT)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Upgrades discard data rather than migrate it, and the table is rebuilt empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(sqLiteDatabase);
    }
}
