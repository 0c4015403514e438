package drataren.workmates.task;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/** The host's document picker: answers a picked file's name and size (its bytes come from the resolver). */
public class PickedFile extends ContentProvider {
    public static final String AUTHORITY = "drataren.test.picked";
    public static String name;
    public static byte[] bytes;
    /** The size the picker reports, when not the bytes' length; below 0, it reports none. */
    public static Long size;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{name, size == null ? String.valueOf(bytes.length) : size < 0 ? null : String.valueOf(size)});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "application/pdf";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
