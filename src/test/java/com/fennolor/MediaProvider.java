/*
 * Keeps media-store rows in memory, keyed by ids handed out from 1 upward. insert copies the given
 * values and fills in a cache-directory path for _data when none is given. query, openFile, file
 * and delete find the row by the numeric id at the end of the uri. Selection arguments and sort
 * order are ignored, update changes nothing, and getType gives null.
 */
package com.fennolor;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device's media store, as far as the tests need it: rows kept in memory, each with a file
 * (its _data column) that openFile opens. Register with Robolectric.setupContentProvider.
 */
public class MediaProvider extends ContentProvider {
  private final Map<Long, ContentValues> rows = new ConcurrentHashMap<>();
  /**
   * Only read and advanced inside the synchronized insert, so ids are unique. The first insert
   * into a new provider gets id 1, which tests rely on.
   */
  private long nextId = 1;

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public synchronized Uri insert(Uri uri, ContentValues values) {
    // Copying the values means later changes to the caller's ContentValues don't reach the stored
    // row.
    ContentValues row = new ContentValues(values);
    long id = nextId++;
    if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
      // For id 3 the path is <cacheDir>/media-3. No file is written here; the file exists only
      // once something opens the path with a mode that creates it.
      row.put(MediaStore.MediaColumns.DATA, new File(getContext().getCacheDir(), "media-" + id).getPath());
    }
    rows.put(id, row);
    return ContentUris.withAppendedId(uri, id);
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
    // The id is taken from the last path segment, so a table uri with an appended id finds its
    // row.
    ContentValues row = rows.get(ContentUris.parseId(uri));
    // The cursor has exactly the requested columns. An unknown id gives an empty cursor, and a
    // column the row lacks comes back null.
    MatrixCursor cursor = new MatrixCursor(projection);
    if (row != null) {
      Object[] values = new Object[projection.length];
      for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
      cursor.addRow(values);
    }
    return cursor;
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
    ContentValues row = rows.get(ContentUris.parseId(uri));
    // An unknown id fails like a missing file instead of returning null.
    if (row == null) throw new java.io.FileNotFoundException(uri.toString());
    // The mode string is converted by parseMode, for example "r" for read-only.
    return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.MediaColumns.DATA)),
                                     ParcelFileDescriptor.parseMode(mode));
  }

  /** The file behind a row. */
  public File file(Uri uri) {
    // The row must exist, because the result of rows.get is used directly.
    return new File(rows.get(ContentUris.parseId(uri)).getAsString(MediaStore.MediaColumns.DATA));
  }

  @Override
  public int delete(Uri uri, String selection, String[] args) {
    // Reports how many rows went away: 1 if the id was present, otherwise 0.
    return rows.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] args) {
    return 0;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }
}
