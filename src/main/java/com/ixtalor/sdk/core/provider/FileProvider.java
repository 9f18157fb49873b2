/*
 * Serves files under three fixed roots to other apps by content URI. getUriForFile builds the URI
 * from a root name and a relative path; query, getType and openFile turn such a URI back into a
 * file through getFileForUri before answering. Both directions compare canonical paths, so links
 * and dot segments are resolved before deciding which root holds a file. Writing through the
 * provider is refused.
 */
package com.ixtalor.sdk.core.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件共享：把根目录下的文件以 content://authority/根名/相对路径 的形式交给安装器、相机、裁剪应用
 * <p>
 * Roots: "files" and "cache" (the app's own dirs) and "external" (shared storage, where the camera
 * and gallery pictures are). A file outside every root throws IllegalArgumentException.
 */
public class FileProvider extends ContentProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonicalPath(file);
        for (Map.Entry<String, File> root : roots(context).entrySet()) {
            String rootPath = canonicalPath(root.getValue());
            // Roots are tried in insertion order and the first containing the file wins; the
            // separator suffix stops "/a/files2" matching root "/a/files" and excludes the root
            // directory itself.
            if (path.startsWith(rootPath + File.separator)) {
                // Uri.encode leaves slashes alone but escapes the rest, so apk/a b.apk under files
                // becomes files/apk/a%20b.apk.
                return new Uri.Builder().scheme("content").authority(authority)
                        .encodedPath(root.getKey() + "/"
                                + Uri.encode(path.substring(rootPath.length() + 1), "/"))
                        .build();
            }
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + path);
    }

    /**
     * Rebuilt on every call from the given context; the keys are the first path segment of every
     * URI.
     */
    private static Map<String, File> roots(Context context) {
        Map<String, File> roots = new LinkedHashMap<>();
        roots.put("files", context.getFilesDir());
        roots.put("cache", context.getCacheDir());
        roots.put("external", Environment.getExternalStorageDirectory());
        return roots;
    }

    private static String canonicalPath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
    }

    private File getFileForUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // getPathSegments returns decoded segments, so an escaped name maps back to the real file
        // name; an unknown or missing first segment throws.
        File root = segments.isEmpty() ? null : roots(getContext()).get(segments.get(0));
        if (root == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        File file = new File(root, TextUtils.join("/", segments.subList(1, segments.size())));
        // A "../" in the path must not reach outside the root.
        if (!canonicalPath(file).startsWith(canonicalPath(root) + File.separator)) {
            throw new IllegalArgumentException("Resolved path jumped beyond configured root");
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up; roots are looked up per request.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = getFileForUri(uri);
        if (projection == null) {
            // With no projection, display name and size are both returned; requested columns other
            // than these two are dropped.
            projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        }
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (String column : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(column)) {
                columns.add(column);
                values.add(file.getName());
            } else if (OpenableColumns.SIZE.equals(column)) {
                columns.add(column);
                values.add(file.length());
            }
        }
        // Always exactly one row, even for a missing file, whose length reports 0.
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]), 1);
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = getFileForUri(uri).getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns "r", "w", "rw" and similar strings into open flags; a missing file
        // throws FileNotFoundException.
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external deletes");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
