// Stand-in replacement for the chat SDK: result of a file upload.
package org.ixnoto.android.storage;

import android.net.Uri;

public interface OnUploadedCallback {

    /**
     * The upload failed.
     */
    void onUploadFailed(Exception e);

    /**
     * The upload succeeded: file name, download address and StorageHandler.Type value.
     */
    void onUploadSucceeded(String fileName, Uri downloadUrl, String type);
}
