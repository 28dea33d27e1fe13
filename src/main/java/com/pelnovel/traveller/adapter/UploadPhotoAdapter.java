/*
 * Backs a photo grid in which each PelnovelFile is drawn, according to its type, either as an
 * add-photo tile or as an uploaded image with delete and description buttons. The list is shared
 * by reference with the caller, and setPhotos refills it so that an add tile always comes last.
 * Each row gets a PhotoItemClickListener that receives the row's position, the list and this
 * adapter, so click handling works on the same data the grid shows.
 */
package com.pelnovel.traveller.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.PelnovelFile;
import com.pelnovel.traveller.util.ImageLoaderHelper;

import java.util.ArrayList;

public class UploadPhotoAdapter extends BaseAdapter {

    Activity activity;
    ArrayList<PelnovelFile> photos = new ArrayList<>();
    public static final int TYPE_ADD = 1;
    public static final int TYPE_IMAGE = 2;
    /**
     * Each getView call sets this anew, so it holds only the type of the row drawn most recently.
     */
    int currentType;

    public UploadPhotoAdapter(Activity activity, ArrayList<PelnovelFile> photos) {
        this.activity = activity;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than TYPE_ADD or TYPE_IMAGE maps to 0, and getView then returns the bare
        // inflated layout with no image and no listeners.
        if(photos.get(position).getType() == TYPE_ADD)
            return TYPE_ADD;
        else if(photos.get(position).getType() == TYPE_IMAGE)
            return TYPE_IMAGE;
        else
            return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        currentType = getItemViewType(position);
        PhotoItemClickListener listener = new PhotoItemClickListener(activity, position, photos, this);
        convertView = LayoutInflater.from(activity).inflate(R.layout.upload_photo_adapter, parent, false);
        ImageView photoImage = (ImageView) convertView.findViewById(R.id.upload_photo_image);
        ImageView photoDelete = (ImageView) convertView.findViewById(R.id.upload_photo_delete);
        ImageView photoDesc = (ImageView) convertView.findViewById(R.id.upload_photo_desc);

        if(currentType == TYPE_ADD){
            photoImage.setImageResource(R.mipmap.icon_add_image);
            photoImage.setBackgroundResource(R.drawable.selector_bg_transparent_to_gray);
            photoImage.setOnClickListener(listener);
        }else if(currentType == TYPE_IMAGE){
            photoDelete.setVisibility(View.VISIBLE);
            photoDesc.setVisibility(View.VISIBLE);
            photoDelete.setOnClickListener(listener);
            photoDesc.setOnClickListener(listener);
            ImageLoaderHelper.displayImage(photos.get(position).getUrl(), photoImage);
        }

        return convertView;
    }

    public void setPhotos(ArrayList<PelnovelFile> photos){
        // The add tile is appended to the caller's list itself before the copy. So three photos in
        // give four rows with the add tile last, and the caller's list also ends up holding four
        // entries.
        photos.add(new PelnovelFile(TYPE_ADD, null));
        this.photos.clear();
        this.photos.addAll(photos);
        this.notifyDataSetChanged();
    }
}
