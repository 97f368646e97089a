/*
 * Owns the SQLite database behind the provider: one table keyed by a unique packageId, holding a
 * data string and a last-update timestamp. When the schema version changes, both the older and the
 * current table are dropped and recreated, so all stored data is lost.
 */
package com.belveria.unitycommon.CrossPromotion;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CrossPromotionDBHelper extends SQLiteOpenHelper {
    public Context ActivityContext;

    public static final String DATABASE_NAME = "crossPromoShareData.db";
    public static final String CROSS_PROMOTION_TABLE_NAME  = "sharedDataV1";

    public CrossPromotionDBHelper(Context ctx) {
        // Schema version 3; raising this number runs onUpgrade, which wipes all stored rows.
        super(ctx, DATABASE_NAME, null, 3);
        ActivityContext = ctx;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint is what makes the provider's CONFLICT_REPLACE insert overwrite a
        // package's existing row.
        db.execSQL("create table " + CROSS_PROMOTION_TABLE_NAME + " " +
                "(packageId text UNIQUE, crossPromotionData text, lastUpdate int32)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS sharedData");
        db.execSQL("DROP TABLE IF EXISTS sharedDataV1");
        onCreate(db);
    }

    public Cursor getData() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns an open cursor over every row, and the caller must close it.
        return db.rawQuery("select * from " + CROSS_PROMOTION_TABLE_NAME, null);
    }

    public int numberOfRows() {
        SQLiteDatabase db = this.getReadableDatabase();
        return (int) DatabaseUtils.queryNumEntries(db, CROSS_PROMOTION_TABLE_NAME);
    }

    public Integer deleteRow(String packageId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows removed, which is 0 when no row has that packageId.
        return db.delete(CROSS_PROMOTION_TABLE_NAME,
                "packageId = ? ",
                new String[] { packageId });
    }
}
