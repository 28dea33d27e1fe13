/*
 * Wraps the Universal Image Loader singleton with one shared set of display options. init builds a
 * helper whose constructor destroys any loader already initialized, then re-initializes it with
 * the default configuration for the given context and installs a FadeInImageListener. displayImage
 * loads a URL into a view with those options and that listener. displayImage needs init to have
 * run first, because imageLoader stays null until then.
 */
package com.pelnovel.traveller.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.ui.listener.FadeInImageListener;

public class ImageLoaderHelper {
	private static ImageLoader imageLoader;
	static ImageLoaderHelper instance;
	private static ImageLoadingListener loadingListener;
	
    /**
     * Images are cached only on disk, not in memory, so each display decodes again from the disk
     * cache. The same placeholder serves for loading, an empty URI and failure.
     */
    public static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
    .showImageOnLoading(R.mipmap.loading_default_bg)
    .showImageForEmptyUri(R.mipmap.loading_default_bg)
    .showImageOnFail(R.mipmap.loading_default_bg)
    .cacheInMemory(false).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)   //设置图片以何种方式显示
            .considerExifParams(true)
            .displayer(new SimpleBitmapDisplayer())
            .build();
	
	private static int maxImageSize = 2048;
	private Context context;
	
	public ImageLoaderHelper(Context context){
		if(imageLoader != null && imageLoader.isInited() ){
			imageLoader.destroy();
		}
		this.context = context;
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		loadingListener = new FadeInImageListener();
	}

	public static void init(Context context){
		instance = new ImageLoaderHelper(context);
	}

	public static void displayImage(String url, ImageView imgView) {
		imageLoader.displayImage(url, imgView, ImageLoaderHelper.displayOptions, loadingListener);
	}
}
