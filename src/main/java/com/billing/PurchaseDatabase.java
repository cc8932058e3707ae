/*
 * Keeps the set of owned product ids in a one-column SQLite table. The constructor opens a
 * writable database at once, so each instance holds a connection until close. updatePurchase
 * inserts the id for PURCHASED, deletes it for any other state, and reports a quantity of 1 or 0.
 */
package com.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.billing.Consts.PurchaseState;

/**
 * The items this device owns, kept in SQLite.
 */
public class PurchaseDatabase {
    private static final String DATABASE_NAME = "purchase.db";
    private static final int DATABASE_VERSION = 1;
    private static final String PURCHASED_ITEMS_TABLE_NAME = "purchased";
    private static final String PURCHASED_PRODUCT_ID_COL = "_id";

    private final DatabaseHelper mDatabaseHelper;
    private final SQLiteDatabase mDb;

    public PurchaseDatabase(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);
        mDb = mDatabaseHelper.getWritableDatabase();
    }

    public void close() {
        mDatabaseHelper.close();
    }

    /**
     * Records the item as owned (PURCHASED) or not, and returns how many of it are owned.
     */
    public synchronized int updatePurchase(String productId, PurchaseState purchaseState) {
        // Buying an already owned item is ignored by the primary key with CONFLICT_IGNORE, so the
        // id is stored once and the quantity stays 1.
        if (purchaseState == PurchaseState.PURCHASED) {
            ContentValues values = new ContentValues();
            values.put(PURCHASED_PRODUCT_ID_COL, productId);
            mDb.insertWithOnConflict(PURCHASED_ITEMS_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            return 1;
        }
        // CANCELED and REFUNDED both remove the id; removing an id that is not present changes
        // nothing.
        mDb.delete(PURCHASED_ITEMS_TABLE_NAME, PURCHASED_PRODUCT_ID_COL + "=?", new String[] { productId });
        return 0;
    }

    public Cursor queryAllPurchasedItems() {
        // The cursor carries only the product id column, and the caller must close it.
        return mDb.query(PURCHASED_ITEMS_TABLE_NAME, new String[] { PURCHASED_PRODUCT_ID_COL },
                null, null, null, null, null);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The primary key on the product id keeps each id unique in the table.
            db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE_NAME + "(" + PURCHASED_PRODUCT_ID_COL + " TEXT PRIMARY KEY)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // There is only one version so far.
        }
    }
}
