/*
 * Stand-in for the system's MediaStore provider (authority "media"), which Robolectric does not run. Rows live in
 * memory; each row's file is <public directory of relative_path's first part>/<rest>/<_display_name>, kept in
 * "_data". Like MediaStore, an insert picks "name (n).ext" when the name is taken, and fails while external storage
 * is not mounted.
 * Register it in a test with Robolectric.setupContentProvider(HostMediaProvider.class, MediaStore.AUTHORITY); Robolectric
 * starts with external storage "removed", so mount it with ShadowEnvironment.setExternalStorageState(MEDIA_MOUNTED).
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HostMediaProvider extends ContentProvider {
    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private final Map<Long, Uri> items = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        ContentValues row = new ContentValues(values);
        File folder = folderOf(row.getAsString("relative_path"));
        folder.mkdirs(); // as MediaStore, the row's folder is there once the row is
        String name = row.getAsString("_display_name");
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        File file = new File(folder, name);
        for (int n = 1; file.exists() || isTaken(file.getPath()); n++) {
            file = new File(folder, base + " (" + n + ")" + ext);
        }
        row.put("_display_name", file.getName());
        row.put("_data", file.getPath());
        long id = nextId++;
        row.put("_id", id);
        rows.put(id, row);
        Uri item = ContentUris.withAppendedId(uri, id);
        items.put(id, item);
        return item;
    }

    /**
     * "DCIM/Screenshots" lands in Environment.getExternalStoragePublicDirectory("DCIM")/Screenshots, the folder the
     * app itself computes.
     */
    private static File folderOf(String relativePath) {
        if (relativePath == null || relativePath.isEmpty()) {
            return Environment.getExternalStorageDirectory();
        }
        int slash = relativePath.indexOf('/');
        String top = slash < 0 ? relativePath : relativePath.substring(0, slash);
        String rest = slash < 0 ? "" : relativePath.substring(slash + 1);
        return new File(Environment.getExternalStoragePublicDirectory(top), rest);
    }

    private boolean isTaken(String path) {
        for (ContentValues row : rows.values()) {
            if (path.equals(row.getAsString("_data"))) {
                return true;
            }
        }
        return false;
    }

    private ContentValues rowOf(Uri uri) {
        try {
            return rows.get(ContentUris.parseId(uri));
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = rowOf(uri);
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        ContentValues row = rowOf(uri);
        if (row == null) {
            return 0;
        }
        rows.remove(row.getAsLong("_id"));
        items.remove(row.getAsLong("_id"));
        new File(row.getAsString("_data")).delete();
        return 1;
    }

    /**
     * An id uri gives its row, a collection uri every row; selection and sort order are not applied.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<ContentValues> found = new ArrayList<>();
        ContentValues one = rowOf(uri);
        if (one != null) {
            found.add(one);
        } else {
            found.addAll(rows.values());
        }
        if (projection == null) {
            Set<String> columns = new LinkedHashSet<>();
            for (ContentValues row : found) {
                columns.addAll(row.keySet());
            }
            projection = columns.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : found) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * MediaScannerConnection's "scan_file" call: answers with the uri of the row that holds the file (null when
     * none does) under Intent.EXTRA_STREAM.
     */
    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        Bundle out = new Bundle();
        for (ContentValues row : rows.values()) {
            if (row.getAsString("_data").equals(arg)) {
                out.putParcelable(Intent.EXTRA_STREAM, items.get(row.getAsLong("_id")));
            }
        }
        return out;
    }

    @Override
    public synchronized String getType(Uri uri) {
        ContentValues row = rowOf(uri);
        return row == null ? null : row.getAsString("mime_type");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row;
        synchronized (this) {
            row = rowOf(uri);
        }
        if (row == null) {
            throw new FileNotFoundException("No item at " + uri);
        }
        File file = new File(row.getAsString("_data"));
        if (mode.contains("w")) {
            File folder = file.getParentFile();
            folder.mkdirs();
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !folder.isDirectory() || !folder.canWrite()) {
                throw new FileNotFoundException("Not writable: " + folder);
            }
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
