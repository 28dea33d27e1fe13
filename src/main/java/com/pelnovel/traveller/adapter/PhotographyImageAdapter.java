/*
 * Supplies square image tiles to a list or grid from a list of PelnovelFile entries, loading each
 * tile's picture by URL through ImageLoaderHelper. Tapping a tile opens ImagesDisplayActivity with
 * the whole list and the tapped index, and the hosting activity receives the outcome under request
 * code 102. setImages only swaps the list reference and does not notify the adapter, so the caller
 * must trigger the refresh.
 */
package com.pelnovel.traveller.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnovel.traveller.bean.PelnovelFile;
import com.pelnovel.traveller.ui.activity.ImagesDisplayActivity;
import com.pelnovel.traveller.util.ImageLoaderHelper;

import java.util.ArrayList;

public class PhotographyImageAdapter extends BaseAdapter {
	Activity activity;
	/**
	 * Passed unchanged to the display activity; this adapter does not read it otherwise.
	 */
	boolean ifEditable;
	ArrayList<PelnovelFile> images;
	boolean isGuide;

	public PhotographyImageAdapter(Activity activity,
			ArrayList<PelnovelFile> images, boolean ifEditable, boolean isGuide) {
		this.activity = activity;
		this.images = images;
		this.isGuide = isGuide;
		this.ifEditable = ifEditable;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The tile side is half the screen width minus 20 px. For example, a 1080 px wide screen
		// gives 540, so each tile is 520 by 520 px with 8 px of padding inside.
		int itemWidth = dm.widthPixels/2;
		ImageView imageView = null;
		// Sizing, scale type and padding are set only when a new view is built, because a recycled
		// view already carries them; only the image and the click listener are reset on every
		// call.
		if (convertView == null) {
			imageView = new ImageView(activity);
			imageView.setLayoutParams(new AbsListView.LayoutParams(itemWidth-20, itemWidth-20));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(8, 8, 8, 8);
		} else {
			imageView = (ImageView) convertView;
		}
		ImageLoaderHelper.displayImage(images.get(position).getUrl(), imageView);
		// A new listener is attached on each bind, so the position it captures always matches the
		// row this view now shows.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(activity,
						ImagesDisplayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("images", images);
				bundle.putInt("position", position);
				// The deletion flag is sent as true whatever ifEditable holds.
				bundle.putBoolean("allowDel", true);
				bundle.putBoolean("ifEditable", ifEditable);
				bundle.putString("type", "imagedetail");
				intent.putExtras(bundle);
				activity.startActivityForResult(intent, 102);

			}
		});
		return imageView;
	}

	

	public void setImages(ArrayList<PelnovelFile> images) {
		this.images = images;
	}
}
