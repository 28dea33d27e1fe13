/*
 * Adapts a list of Travel notes to RecyclerView rows. Each row shows the cover image, name, start
 * date and location. Tapping a row starts DetailTravelActivity with the Travel passed as the
 * "travel" extra. ViewHolder looks up the four views once per inflated row, and onBindViewHolder
 * refills them each time a row is reused.
 */
package com.pelnovel.traveller.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.notes.Travel;
import com.pelnovel.traveller.ui.activity.notes.DetailTravelActivity;
import com.pelnovel.traveller.util.ImageLoaderHelper;

import java.util.List;

/**
 * Rows of the travel notes list: cover, title, date and place; a tap opens the note.
 */
public class TravelListAdapter extends RecyclerView.Adapter<TravelListAdapter.ViewHolder> {

    /**
     * May be null; getItemCount then reports no rows.
     */
    private List<Travel> list;
    private Context mContext;

    public TravelListAdapter(List<Travel> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View v = LayoutInflater.from(mContext).inflate(R.layout.travel_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // final so the click listener captures this binding's item. Each bind sets a new listener
        // that replaces the old one, so a reused row opens the note it now shows.
        final Travel travel = list.get(position);
        ImageLoaderHelper.displayImage(travel.getFrontCoverPhotoUrl(), holder.image);
        holder.titleTxt.setText(travel.getName());
        holder.dateTxt.setText(travel.getStartDate());
        holder.locationTxt.setText(travel.getLocation());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, DetailTravelActivity.class);
                intent.putExtra("travel", travel);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView titleTxt;
        private TextView dateTxt;
        private TextView locationTxt;

        public ViewHolder(View v) {
            super(v);
            // Looked up once here, so binding does not search the view tree for every row shown.
            image = (ImageView) v.findViewById(R.id.travel_list_item_img);
            titleTxt = (TextView) v.findViewById(R.id.travel_list_item_title);
            dateTxt = (TextView) v.findViewById(R.id.travel_list_item_date);
            locationTxt = (TextView) v.findViewById(R.id.travel_list_item_location);
        }
    }
}
