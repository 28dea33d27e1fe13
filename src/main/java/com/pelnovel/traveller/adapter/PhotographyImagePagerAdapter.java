/*
 * Pages through PelnovelFile images, inflating one image cell per page and loading its picture by
 * URL. The inflated view itself is the key object that instantiateItem returns, so
 * isViewFromObject compares by identity and destroyItem removes that same view from the container.
 * Concrete subclasses must supply updateUI.
 */
package com.pelnovel.traveller.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.PelnovelFile;
import com.pelnovel.traveller.util.ImageLoaderHelper;

import java.util.ArrayList;

public abstract class PhotographyImagePagerAdapter extends PagerAdapter {
	ArrayList<PelnovelFile> imageViews = new ArrayList<PelnovelFile>();

	public PhotographyImagePagerAdapter(ArrayList<PelnovelFile> imageViews) {
		this.imageViews = imageViews;
	}

	@Override
	public int getCount() {
		return imageViews.size();
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		return v == obj;
	}

	protected abstract void updateUI(int position, Long id);

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(container.getContext()).inflate(
				R.layout.image_pager_cell, null);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.image_pager_background);
		ImageLoaderHelper.displayImage(imageViews.get(position).getUrl(), imageView);
		container.addView(view);
		return view;
	}

	public ArrayList<PelnovelFile> getImageViews() {
		return imageViews;
	}

	public void setImageViews(ArrayList<PelnovelFile> imageViews) {
		this.imageViews = imageViews;
	}
}
