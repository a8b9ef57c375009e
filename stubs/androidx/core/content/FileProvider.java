// Stand-in for androidx.core (FileProvider), written from the project's callers.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Shares the app's files as {@code content://} URIs. The roots a URI may name come from the
 * provider's {@code android.support.FILE_PROVIDER_PATHS} meta-data xml, as with the library:
 * {@code <files-path>}, {@code <cache-path>}, {@code <external-path>},
 * {@code <external-files-path>}, {@code <external-cache-path>} and {@code <root-path>}, each with
 * a {@code name} and a {@code path}.
 */
public class FileProvider extends ContentProvider {

    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";
    private static final String[] COLUMNS = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
    private static final Map<String, Map<String, File>> sRoots = new HashMap<>();

    private Map<String, File> mRoots;

    public static Uri getUriForFile(Context context, String authority, File file) {
        Map<String, File> roots = rootsFor(context, authority);
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        Map.Entry<String, File> best = null;
        for (Map.Entry<String, File> root : roots.entrySet()) {
            String rootPath = root.getValue().getPath();
            if (belongsTo(path, rootPath)
                    && (best == null || rootPath.length() > best.getValue().getPath().length())) {
                best = root;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        String rootPath = best.getValue().getPath();
        String relative = rootPath.endsWith("/")
                ? path.substring(rootPath.length())
                : path.substring(rootPath.length() + 1);
        String encoded = Uri.encode(best.getKey()) + '/' + Uri.encode(relative, "/");
        return new Uri.Builder().scheme("content").authority(authority).encodedPath(encoded).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        // Unlike the library, which throws SecurityException here when the provider is exported or
        // does not grant URI permissions, this stub accepts whatever provider info it is given.
        mRoots = rootsFor(context, info.authority.split(";")[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        File file = fileFor(uri);
        if (projection == null) {
            projection = COLUMNS;
        }
        String[] cols = new String[projection.length];
        Object[] values = new Object[projection.length];
        int i = 0;
        for (String col : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(col)) {
                cols[i] = OpenableColumns.DISPLAY_NAME;
                values[i++] = file.getName();
            } else if (OpenableColumns.SIZE.equals(col)) {
                cols[i] = OpenableColumns.SIZE;
                values[i++] = file.length();
            }
        }
        String[] outCols = new String[i];
        Object[] outValues = new Object[i];
        System.arraycopy(cols, 0, outCols, 0, i);
        System.arraycopy(values, 0, outValues, 0, i);
        MatrixCursor cursor = new MatrixCursor(outCols, 1);
        cursor.addRow(outValues);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        File file = fileFor(uri);
        int dot = file.getName().lastIndexOf('.');
        if (dot >= 0) {
            String mime = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(file.getName().substring(dot + 1));
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return fileFor(uri).delete() ? 1 : 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    private File fileFor(Uri uri) {
        String path = uri.getEncodedPath();
        int splitIndex = path.indexOf('/', 1);
        String tag = Uri.decode(path.substring(1, splitIndex));
        String relative = Uri.decode(path.substring(splitIndex + 1));
        File root = mRoots.get(tag);
        if (root == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        File file = new File(root, relative);
        try {
            file = file.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        if (!belongsTo(file.getPath(), root.getPath())) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        return file;
    }

    private static boolean belongsTo(String path, String rootPath) {
        return path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + '/');
    }

    private static synchronized Map<String, File> rootsFor(Context context, String authority) {
        Map<String, File> roots = sRoots.get(authority);
        if (roots == null) {
            try {
                roots = parseRoots(context, authority);
            } catch (IOException | XmlPullParserException e) {
                throw new IllegalArgumentException(
                        "Failed to parse " + META_DATA_FILE_PROVIDER_PATHS + " meta-data", e);
            }
            sRoots.put(authority, roots);
        }
        return roots;
    }

    private static Map<String, File> parseRoots(Context context, String authority)
            throws IOException, XmlPullParserException {
        ProviderInfo info = context.getPackageManager()
                .resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        XmlResourceParser in = info.loadXmlMetaData(context.getPackageManager(), META_DATA_FILE_PROVIDER_PATHS);
        if (in == null) {
            throw new IllegalArgumentException("Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data");
        }
        Map<String, File> roots = new HashMap<>();
        int type;
        while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = in.getName();
            String name = in.getAttributeValue(null, "name");
            String path = in.getAttributeValue(null, "path");
            File target = null;
            if ("root-path".equals(tag)) {
                target = new File("/");
            } else if ("files-path".equals(tag)) {
                target = context.getFilesDir();
            } else if ("cache-path".equals(tag)) {
                target = context.getCacheDir();
            } else if ("external-path".equals(tag)) {
                target = Environment.getExternalStorageDirectory();
            } else if ("external-files-path".equals(tag)) {
                target = context.getExternalFilesDir(null);
            } else if ("external-cache-path".equals(tag)) {
                // This stub maps only these six tags and skips every other tag. The library also
                // maps external-media-path to the app's first external media directory.
                target = context.getExternalCacheDir();
            }
            if (target != null && !TextUtils.isEmpty(name)) {
                File root = path != null ? new File(target, path) : target;
                roots.put(name, root.getCanonicalFile());
            }
        }
        return roots;
    }
}
