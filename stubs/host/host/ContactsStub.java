/*
 * Unlike the real contacts provider, it ignores selection and sort arguments and numbers rows from
 * 1 in insertion order. Its delete and update change nothing and return 0.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * does not have. Keeps the rows inserted into {@link Phone#CONTENT_URI} (name, number, photo uri)
 * in memory and answers {@link Phone#CONTENT_URI} queries and {@link PhoneLookup#CONTENT_FILTER_URI}
 * lookups from them. No built-in rows.
 */
public class ContactsStub extends ContentProvider {

    private final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean lookup = uri.toString().startsWith(PhoneLookup.CONTENT_FILTER_URI.toString());
        String number = lookup ? uri.getLastPathSegment() : null;
        String[] columns = projection != null ? projection : lookup
                ? new String[]{PhoneLookup._ID, PhoneLookup.LOOKUP_KEY, PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_URI}
                : new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI, Phone._ID};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < rows.size(); i++) {
            ContentValues row = rows.get(i);
            if (number != null && !PhoneNumberUtils.compare(number, row.getAsString(Phone.NUMBER))) {
                continue;
            }
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : columns) {
                builder.add(column.equals(Phone._ID) ? Long.valueOf(i + 1)
                        : column.equals(PhoneLookup.LOOKUP_KEY) ? String.valueOf(i + 1)
                        : row.get(column));
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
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
