// Stand-in replacement for the chat SDK: file helpers; an upload answers with the file's local URI.
package org.ixnoto.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

import org.ixnoto.android.storage.OnUploadedCallback;
import org.ixnoto.android.storage.StorageHandler;

public class FileUtils {

    /**
     * Uploads an image file (kind: 1 note image, 5 profile image, 6 service image; ownerId may be
     * empty) and calls back with its address.
     */
    public static void updateImageFile(Context context, int kind, String ownerId, File file,
                                       OnUploadedCallback callback) {
        if (file == null || !file.exists()) {
            callback.onUploadFailed(new FileNotFoundException(String.valueOf(file)));
            return;
        }
        callback.onUploadSucceeded(file.getName(), Uri.fromFile(file), StorageHandler.Type.Image);
    }

    /**
     * The file path behind a file or content Uri, or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
