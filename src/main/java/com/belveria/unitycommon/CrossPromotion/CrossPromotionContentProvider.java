/*
 * Exposes the shared cross-promotion table to other apps through Android's content provider
 * interface, with storage handled by a CrossPromotionDBHelper that is built in onCreate. Sibling
 * apps push rows through insert and read them back through query. Every operation targets the
 * single table, whatever Uri it is given.
 */
package com.belveria.unitycommon.CrossPromotion;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrossPromotionContentProvider extends ContentProvider {
    private CrossPromotionDBHelper helper;

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // The same MIME type is returned for every Uri.
        return "vnd.android.cursor.dir/vnd.spill.crosspromo";
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        SQLiteDatabase db;
        try {
            db = helper.getWritableDatabase();
            // Because packageId is UNIQUE in the table, a second insert for the same package
            // replaces the earlier row instead of failing.
            db.insertWithOnConflict(CrossPromotionDBHelper.CROSS_PROMOTION_TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception exception) {
            // Failures are only recorded, and the caller still gets its Uri back, so a failed
            // write cannot be told apart from a successful one.
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        return uri;
    }

    @Override
    public boolean onCreate() {
        // The helper is created here, and the other methods use it without a null check.
        helper = new CrossPromotionDBHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // The Uri, projection, selection, arguments and sort order are all ignored, and the whole
        // table is returned; the caller must close the cursor.
        return helper.getData();
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @Nullable String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Selection and arguments are passed straight to SQLite, so a null selection updates every
        // row.
        return db.update(CrossPromotionDBHelper.CROSS_PROMOTION_TABLE_NAME, contentValues, selection, selectionArgs);
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String s, @Nullable String[] strings) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // A null selection deletes every row; the return value is the number of rows removed.
        return db.delete(CrossPromotionDBHelper.CROSS_PROMOTION_TABLE_NAME, s, strings);
    }

}
