/*
 * Resolves document Uris from the system picker to paths, choosing the method by authority.
 * External storage ids are joined onto the external storage directory, and downloads and media ids
 * are looked up through FileUtil.queryData. Any other document Uri gives null, and non-document
 * Uris go to FileUtil.getRealFilePathFromUri.
 */
package com.solreren.uicommon.utils;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

// 选择文件返回的 Uri（含 DocumentProvider 的 Uri）转为文件路径
public class GetPathFromUri4kitkat {

    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            // Only the primary volume is mapped: "primary:DCIM/a.jpg" becomes the external storage
            // directory plus "/DCIM/a.jpg". Ids on other volumes give null.
            if ("com.android.externalstorage.documents".equals(authority)) {
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id carries the path itself after the four-character prefix.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                // Otherwise the id must be numeric and is appended to the public downloads Uri. A
                // non-numeric id returns null instead of throwing.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return FileUtil.queryData(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                Uri contentUri = null;
                // The id prefix picks the collection, so "image:42" queries the images table for
                // _id 42. Other prefixes, or an id with no colon part, give null.
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri != null && split.length > 1) {
                    return FileUtil.queryData(context, contentUri, "_id=?", new String[]{split[1]});
                }
            }
            return null;
        }
        return FileUtil.getRealFilePathFromUri(context, uri);
    }
}
