/*
 * Turns a Uri into a file system path. File Uris and Uris without a scheme give their path
 * directly, and content Uris are resolved by reading the MediaStore DATA column. Any other scheme
 * gives null. queryData is shared with GetPathFromUri4kitkat, which passes its own collection Uri
 * and selection.
 */
package com.solreren.uicommon.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtil {

    // file:// 或无 scheme 取路径，content:// 查询媒体库的文件路径
    public static String getRealFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is taken as a bare path: "/sdcard/a.jpg" returns "/sdcard/a.jpg".
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return queryData(context, uri, null, null);
        }
        return null;
    }

    /**
     * Returns the DATA column of the first matching row. It gives null when the cursor is null or
     * empty, when the column is absent, or when the query throws. try-with-resources closes the
     * cursor on every path.
     */
    static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.Images.ImageColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (index > -1) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
