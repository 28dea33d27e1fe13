/*
 * Turns the URI in a picker result Intent into a filesystem path for a media file.
 * getPathFromIntent chooses by URI scheme. File URIs give their path directly. Content URIs are
 * looked up through the content resolver: KitKat document URIs via the media table named in the
 * document id, other content URIs by querying the URI itself. Each branch ends in null when the
 * intent, URI, scheme or lookup yields nothing.
 */
package com.pelnovel.traveller.Media;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FilePathResolver {
    public static String getPathFromIntent(Intent data, Activity activity) {
        String path = null;
        if(data != null) {
            Uri content = data.getData();
            if (content != null) {
                String scheme = content.getScheme();
                if ("content".equalsIgnoreCase(scheme)) {
                    // On KitKat and later, document URIs are resolved through DocumentsContract;
                    // other content URIs are queried directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                            && DocumentsContract.isDocumentUri(activity, content)) {
                        path = getDocumentPath(content, activity);
                    }
                    else {
                        path = getContentPath(content, activity);
                    }
                } else if ("file".equalsIgnoreCase(scheme)) {
                    path = content.getPath();
                }
            }
        }

        return path;
    }

    private static String getContentPath(Uri data, Context context) {
        String path = null;
        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(data, projection, null, null, null);
        if(cursor != null){
            try {
                // Throws IllegalArgumentException when the provider lacks this column, unlike the
                // getColumnIndex call in getDocumentPath. Only the first row is read, so an empty
                // cursor leaves path null.
                int column_index = cursor.getColumnIndexOrThrow(projection[0]);
                if(cursor.moveToFirst()){
                    path = cursor.getString(column_index);
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getDocumentPath(Uri data, Context context){
        String path = null;
        String column = "_data";
        String[] projection = {column};
        String wholeID = DocumentsContract.getDocumentId(data);
        // A document id of image:42 splits into type image and id 42. An id without a colon is
        // rejected below, and anything after a second colon is ignored.
        String[] split = wholeID.split(":");
        if(split.length < 2){
            return null;
        }
        String type = split[0];
        String id = split[1];
        Uri uri = null;
        if(type.equalsIgnoreCase("image")){
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        else if(type.equalsIgnoreCase("video")){
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        // Only image and video documents map to a MediaStore table, so any other type gives null.
        if(uri == null){
            return null;
        }

        Cursor cursor = context.getContentResolver().query(uri, projection, "_id =?", new String[]{id}, null);
        if(cursor != null){
            try {
                int column_index = cursor.getColumnIndex(column);

                if(cursor.moveToFirst()){
                    path = cursor.getString(column_index);
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }
}
