/*
 * Keeps bitmaps in two tiers: an LruCache of strong references bounded by total bitmap bytes,
 * whose removed entries move into an access-ordered map of soft references capped at 15 entries.
 * The soft map is static, so all instances share it and each constructor replaces it.
 */
package com.pelnovel.traveller.ui.activity.notes;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

// 图片缓存技术
public class BitmapCache {
	static LinkedHashMap<String, SoftReference<Bitmap>> softCache;

	LruCache<String, Bitmap> hardCache;

	public BitmapCache(int maxSize) {
		// 硬引用缓存，被移除的Bitmap转存到软引用缓存
		hardCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				if (bitmap != null) {
					// Weight is bytes, so maxSize is a byte budget: 100 rows of 400 bytes count as
					// 40000.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
				return 0;
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
										Bitmap oldValue, Bitmap newValue) {
				// LruCache calls this on eviction and on replacement under the same key.
				if (oldValue != null) {
					BitmapCache.softCache.put(key, new SoftReference<Bitmap>(oldValue));
				}
			}

		};
		// 设置软缓存
		// Pass accessOrder true so iteration order runs from least to most recently accessed.
		softCache = new LinkedHashMap<String, SoftReference<Bitmap>>(15, 0.75f, true) {
			private static final long serialVersionUID = 6040103833179403725L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String,SoftReference<Bitmap>> eldest){

				// 缓存大于15时，移除最老的元素
				if(size()>15){
					return true;
				}
				return false;
			}
		};
	}
}
