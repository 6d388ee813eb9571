/*
 * Exposes files bundled in the app's assets through a read-only content provider, where a URI's
 * path without its leading slash names the asset. The open methods return a descriptor from the
 * AssetManager captured in onCreate and turn any IOException into a FileNotFoundException with a
 * localized message. query answers with a one-row cursor holding the display name, an optional
 * size, the MIME type and a data column, and getType reports every URI as image/jpeg. Insert,
 * update and delete change nothing.
 */
package com.mivorio.dev7644.app410631;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

  /**
   * Set in onCreate, before any open or query call reads it.
   */
  private AssetManager assetManager;

  /**
   * Formats the unable_to_open_file string resource with the URI, using the application instance
   * rather than the provider's context.
   */
  private static String buildErrorMessage(Uri uri) {
    return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
  }

  @Override
  public boolean onCreate() {
    assetManager = getContext().getAssets();
    return true;
  }

  @Override
  public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
    // Strips the leading slash, so a path of /img/a.jpg opens the asset img/a.jpg.
    String sourceFileName = uri.getPath().substring(1);
    if (sourceFileName == null) {
      throw new FileNotFoundException(buildErrorMessage(uri));
    }

    try {
      // openFd only works on assets stored uncompressed in the package, and a compressed one
      // throws IOException here, which is reported as not found.
      return assetManager.openFd(sourceFileName);
    } catch (IOException ex) {
      throw new FileNotFoundException(buildErrorMessage(uri));
    }
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) {
    return null;
  }

  @Override
  public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
    // Same lookup as openAssetFile, and neither the MIME filter nor the options are consulted.
    String sourceFileName = uri.getPath().substring(1);
    if (sourceFileName == null) {
      throw new FileNotFoundException(buildErrorMessage(uri));
    }

    try {
      return assetManager.openFd(sourceFileName);
    } catch (IOException ex) {
      throw new FileNotFoundException(buildErrorMessage(uri));
    }
  }

  @Override
  public Cursor query(Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
    // Stays 0 if the asset cannot be opened, and that leaves the size column out below.
    long fileLength = 0;
    String sourceFileName = uri.getPath().substring(1);
    if (sourceFileName != null) {
      try {
        AssetFileDescriptor afd = assetManager.openFd(sourceFileName);
        if (afd != null) {
          fileLength = afd.getLength();
          try {
            // The descriptor is only needed for its length, so it is closed at once, and any
            // failure to close is ignored.
            afd.close();
          } catch (IOException ignored) {
          }
        }
      } catch (IOException ignored) {
      }
    }
    // The size column is only reported when the asset length is known.
    String[] fileColumns = null;
    if (fileLength == 0) {
      fileColumns = new String[]{OpenableColumns.DISPLAY_NAME, "mime_type", "_data"};
    } else {
      fileColumns = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, "mime_type", "_data"};
    }
    MatrixCursor cursor = new MatrixCursor(fileColumns);
    if (fileLength == 0) {
      // Both the display name and _data hold the last path segment, for example a.jpg for
      // /img/a.jpg.
      cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
    } else {
      cursor.addRow(new Object[]{uri.getLastPathSegment(), fileLength, "image/jpeg", uri.getLastPathSegment()});
    }
    return cursor;
  }

  @Override
  public String getType(Uri uri) {
    return "image/jpeg";
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
}
