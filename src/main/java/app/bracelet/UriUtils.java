package app.bracelet;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class UriUtils {

    /**
     * The file path behind a uri: a file uri's own path, or the "_data" column its provider
     * gives; null when the provider has none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            int column = cursor == null ? -1 : cursor.getColumnIndex("_data");
            if (column >= 0 && cursor.moveToFirst()) {
                return cursor.getString(column);
            }
        }
        return null;
    }
}
