package com.pelnovel.traveller.ui.activity.notes;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

// 图片缓存技术
public class BitmapCache {
	/**
	 * Static and shared; bitmaps displaced from the hard cache are moved here as soft references.
	 */
	static LinkedHashMap<String, SoftReference<Bitmap>> softCache;
}
