/*
 * Shows a user's photo albums as rows, each with its name, the first picture as cover and the
 * number of pictures. Tapping a row opens the album screen and passes on the album plus the guide
 * and editable flags that were given to the constructor.
 */
package com.pelnovel.traveller.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.GuidePhotography;
import com.pelnovel.traveller.bean.PelnovelFile;
import com.pelnovel.traveller.ui.activity.PhotographyImagesActivity;
import com.pelnovel.traveller.util.ImageLoaderHelper;

import java.util.List;

public class UserPhotographyListAdapter extends BaseAdapter {
    Context mContext;
    List<GuidePhotography> photographies;
    boolean isGuide;
    /**
     * Passed through unchanged to the album screen. Nothing in this list reads it.
     */
    boolean ifEditable;


    /**
     * ifEditable is unboxed into a boolean field, so passing null throws a NullPointerException
     * here.
     */
    public UserPhotographyListAdapter(Context ctx, List<GuidePhotography> photographies, Boolean ifEditable, boolean isGuide){
        mContext = ctx;
        this.photographies = photographies;
        this.isGuide = isGuide;
        this.ifEditable = ifEditable;
    }
    @Override
    public int getCount() {
        return photographies.size();
    }

    @Override
    public Object getItem(int position) {
        return photographies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GuidePhotography photography = photographies.get(position);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A fresh row is inflated on each call, so the captured album belongs only to this row.
        View view = inflater.inflate(R.layout.user_photography_list_item, parent, false);
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.user_photography_item);
        ImageView imageView = (ImageView) view.findViewById(R.id.user_photography_first_image);
        TextView nameTextView = (TextView) view.findViewById(R.id.user_photography_name);
        TextView countTextView = (TextView) view.findViewById(R.id.user_photography_count);
        nameTextView.setText(photography.getName());
        // A null or empty files list uses the placeholder image and a count of zero. For example,
        // three files show the first file's picture and a count of 3 followed by the picture unit.
        if (photography.getFiles() != null && photography.getFiles().size() > 0){
            // Every entry is cast to PelnovelFile, so the files list must hold only that type.
            ImageLoaderHelper.displayImage(((PelnovelFile) photography.getFiles().get(0)).getUrl(), imageView);
            countTextView.setText(photography.getFiles().size()+"张");
        } else {
            imageView.setImageDrawable(view.getResources().getDrawable(R.mipmap.loading_default_bg));
            countTextView.setText("0张");
        }


        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PhotographyImagesActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("photography",photography);
                // The booleans are autoboxed to be stored as serializable extras.
                bundle.putSerializable("isGuide",isGuide);
                bundle.putSerializable("ifEditable",ifEditable);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        return view;
    }
}
