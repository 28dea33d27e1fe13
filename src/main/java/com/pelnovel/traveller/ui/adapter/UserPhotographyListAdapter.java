/*
 * Backs a list of photography albums in which each row shows the album name, its first file's
 * image and its file count. Tapping a row opens that album's images screen with the album passed
 * as a Serializable extra.
 */
package com.pelnovel.traveller.ui.adapter;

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

    public UserPhotographyListAdapter(Context context, List<GuidePhotography> photographies) {
        this.mContext = context;
        this.photographies = photographies;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final GuidePhotography photography = photographies.get(position);
        // A new row is inflated on every call and convertView is not reused.
        View view = LayoutInflater.from(mContext).inflate(R.layout.user_photography_list_item, parent, false);
        FrameLayout item = (FrameLayout) view.findViewById(R.id.user_photography_item);
        ImageView imageView = (ImageView) view.findViewById(R.id.user_photography_first_image);
        TextView name = (TextView) view.findViewById(R.id.user_photography_name);
        TextView count = (TextView) view.findViewById(R.id.user_photography_count);

        name.setText(photography.getName());

        // The file list must be non-null. With three files, the first file's url is loaded and the
        // count reads "3张".
        if (photography.getFiles().size() > 0) {
            // A new loader is created for each row that has files.
            ImageLoaderHelper helper = new ImageLoaderHelper(mContext);
            PelnovelFile file = (PelnovelFile) photography.getFiles().get(0);
            helper.displayImage(file.getUrl(), imageView);
            count.setText(photography.getFiles().size() + "张");
        } else {
            // An empty album shows the default loading background and a count of "0张".
            imageView.setImageDrawable(view.getResources().getDrawable(R.mipmap.loading_default_bg));
            count.setText("0张");
        }

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PhotographyImagesActivity.class);
                Bundle bundle = new Bundle();
                // The whole album, files included, goes to the images screen under the
                // "photography" key.
                bundle.putSerializable("photography", photography);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        return view;
    }
}
