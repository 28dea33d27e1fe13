package com.pelnovel.traveller.ui.activity.notes;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

// 设置软缓存
class BitmapCache$2 extends LinkedHashMap<String,SoftReference<Bitmap>> {
    private static final long serialVersionUID = 6040103833179403725L;
    final BitmapCache cache;
    /**
     * Pass accessOrder true so iteration order runs from least to most recently accessed.
     */
    BitmapCache$2(BitmapCache cache, int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
        this.cache = cache;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String,SoftReference<Bitmap>> eldest){

        // 缓存大于15时，移除最老的元素
        if(size()>15){
            return true;
        }
        return false;
    }
}
