package com.pelnovel.traveller.ui.activity.notes;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;

// 硬引用缓存，被移除的Bitmap转存到软引用缓存
class BitmapCache$1 extends LruCache<String, Bitmap>{
    final BitmapCache cache;
    /**
     * maxSize is measured in the units returned by sizeOf, here bytes.
     */
    BitmapCache$1(BitmapCache cache, int maxSize) {
        super(maxSize);
        this.cache = cache;
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        if (bitmap != null) {
            // Byte cost of the pixel data: a 100×100 ARGB_8888 bitmap has 400 row bytes, so it
            // counts 400×100 = 40,000.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
        return 0;
    }

    @Override
    protected void entryRemoved(boolean evicted, String key,
                                Bitmap oldValue, Bitmap newValue) {
        // Runs on eviction and also on replace or remove, so any displaced bitmap is kept softly
        // until GC reclaims it.
        if (oldValue != null) {
            BitmapCache.softCache.put(key, new SoftReference<Bitmap>(oldValue));
        }
    }

}
