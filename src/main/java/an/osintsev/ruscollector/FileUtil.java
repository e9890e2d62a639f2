package an.osintsev.ruscollector;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.IOException;

/**
 * Local temporary file for a document chosen through the Storage Access Framework. jxl writes the
 * file, and the caller then copies it into the document's Uri.
 */
public class FileUtil {

    public static File from(Context context, Uri uri) throws IOException {
        String name = "export.xls";
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) name = cursor.getString(0);
            cursor.close();
        } else if (uri.getLastPathSegment() != null) {
            name = uri.getLastPathSegment();
        }
        return new File(context.getCacheDir(), new File(name).getName());
    }
}
