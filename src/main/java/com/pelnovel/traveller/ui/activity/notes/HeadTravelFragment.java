/*
 * Fragment showing one image, loaded through ImageLoaderHelper from the "imgUrl" string in its
 * arguments Bundle.
 */
package com.pelnovel.traveller.ui.activity.notes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.util.ImageLoaderHelper;

public class HeadTravelFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_head_travel, container, false);
		ImageView image = (ImageView) contentView.findViewById(R.id.fragment_head_travel_img);
		Bundle bundle = getArguments();
		// Without arguments the image view is left empty.
		if (bundle!=null){
			String imgUrl = bundle.getString("imgUrl");
			ImageLoaderHelper.displayImage(imgUrl, image);
		}
		return contentView;
	}
}
