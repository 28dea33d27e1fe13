/*
 * Holds process-wide shared values: a cached thread pool for background work and the DCIM/Camera
 * directory path on external storage.
 */
package com.pelnovel.traveller.Media;

import android.os.Environment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaStorage {
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    public static final String cameraPath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";

}
