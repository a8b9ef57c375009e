// Stand-in replacement for the chat SDK: upload kinds (uploads themselves are done by FileUtils).
package org.ixnoto.android.storage;

public class StorageHandler {

    public static class Type {
        public static final String Image = "Image";
        public static final String File = "File";
    }
}
