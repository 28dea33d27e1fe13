/*
 * Runs a 500 ms fade-in on an image the first time a given URI finishes loading, and shows later
 * loads of the same URI without the animation.
 */
package com.pelnovel.traveller.ui.listener;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * universalimageloader 图片加载监听，显示动画特效
 */
public class FadeInImageListener extends SimpleImageLoadingListener {

    /**
     * Static, so this record of URIs is shared by every listener instance; the synchronized
     * wrapper lets loader threads call contains and add concurrently.
     */
    static final List<String> loadedImageUris = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            // The view passed to the loader must be an ImageView, or this cast throws.
            ImageView imageView = (ImageView) view;
            boolean firstDisplay = !loadedImageUris.contains(imageUri);
            if (firstDisplay) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                loadedImageUris.add(imageUri);
            }
        }
    }
}
