package an.osintsev.ruscollector;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Google Drive and Storage Access Framework calls for SaveDrive, each run off the main thread.
 */
public class DriveServiceHelper {

    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    /** Creates a Drive file with the given name, type and text; the task gives its id. */
    public Task<String> createsaveFile(String name, String content, String mimeType) {
        return Tasks.call(mExecutor, () -> {
            File metadata = new File().setName(name).setMimeType(mimeType);
            File file = mDriveService.files()
                    .create(metadata, new ByteArrayContent(mimeType, content.getBytes(StandardCharsets.UTF_8)))
                    .execute();
            return file.getId();
        });
    }

    /** An open-document picker for files of the given type. */
    public Intent createFilePickerIntent(String mimeType) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        return intent;
    }

    /** Reads a picked document's display name and whole text through the ContentResolver. */
    public Task<Pair<String, String>> openFileUsingStorageAccessFramework(ContentResolver contentResolver, Uri uri) {
        return Tasks.call(mExecutor, () -> {
            String name = uri.getLastPathSegment();
            try (Cursor cursor = contentResolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = contentResolver.openInputStream(uri)) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) text.write(buffer, 0, n);
            }
            return Pair.create(name, text.toString("UTF-8"));
        });
    }
}
