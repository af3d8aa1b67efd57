/*
 * Exposes DbManager data to other components through content URIs under AUTHORITY. A static
 * UriMatcher maps "stdy_tables" to a list code and "stdy_tables/#" to a single-row code, and query
 * and getType switch on that code. onCreate obtains the DbManager instance that the other methods
 * open databases from.
 */
package com.mibeto.it.teachers.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.mibeto.it.teachers.DbManager;

public class DbProvider extends ContentProvider {

    public static final String AUTHORITY = "com.mibeto.it.teachers.db.DbProvider";
    public static final Uri CONTENT_URI_1 = Uri.parse("content://" + AUTHORITY + "/stdy_tables");

    public static final int CONTENT_LIST_OF_Dailly = 1;

    public static final int CONTENT_OF_Dailly = 2;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(AUTHORITY, "stdy_tables", CONTENT_LIST_OF_Dailly);

        // "#" matches only a numeric path segment, so ".../stdy_tables/5" gets CONTENT_OF_Dailly,
        // while a non-numeric segment gets NO_MATCH.
        MATCHER.addURI(AUTHORITY, "stdy_tables/#",CONTENT_OF_Dailly);
    }
    DbManager dbHelper;
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        dbHelper = DbManager.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        // selectionArgs[0] is read for every URI, so a null or empty array throws here. For the
        // list URI, index 0 is parsed as an integer (a non-number throws NumberFormatException)
        // and index 1 is passed as a string to getDailly_Tables.
        String[] idArgs = {selectionArgs[0]};
        switch (MATCHER.match(uri)){
            case CONTENT_LIST_OF_Dailly:
                cursor = dbHelper.getDailly_Tables(Integer.parseInt(idArgs[0]),selectionArgs[1]);
                break;
        }
        // Only the list URI produces a cursor; single-row and unmatched URIs return null. Setting
        // the notification URI lets the cursor's observers be told when notifyChange is called for
        // that URI.
        if (cursor != null)
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }


    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)){
            case CONTENT_LIST_OF_Dailly:
                // The list URI gets a dir type and the single-row URI an item type; any other URI
                // throws IllegalArgumentException.
                return "vnd.android.cursor.dir/vnd."+AUTHORITY+".stdy_tables";

            case CONTENT_OF_Dailly:
                return "vnd.android.cursor.item/vnd."+AUTHORITY+".stdy_tables";
            default:
                throw new IllegalArgumentException("UnSpported Uri"+uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        db = dbHelper.getWritableDatabase();
        MATCHER.match(uri);
        getContext().getContentResolver().notifyChange(uri,null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        db = dbHelper.getWritableDatabase();
        Integer.parseInt(selection);
        MATCHER.match(uri);
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        db = dbHelper.getWritableDatabase();
        MATCHER.match(uri);
        return 0;
    }
}
