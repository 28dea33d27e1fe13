/*
 * A RecyclerView adapter that lists Travel entries as cards, each showing a cover image, a name
 * and a location. The cover height is fixed at half the screen width, which is computed once at
 * construction from the default display, and it is applied on every bind. Tapping a cover opens
 * TripShootDetailActivity with the bound Travel serialized into the extras. A null list reports
 * zero items.
 */
package com.pelnovel.traveller.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.notes.Travel;
import com.pelnovel.traveller.ui.activity.TripShootDetailActivity;
import com.pelnovel.traveller.util.ImageLoaderHelper;

import java.util.List;

public class TripShootAdapter extends RecyclerView.Adapter<TripShootAdapter.ViewHolder> {

    private List<Travel> list;
    Context mContext;
    int screenWidth;
    int screenHeight;
    /**
     * Derived once from the screen width. For example, a 720 px wide screen gives a 360 px cover
     * height.
     */
    int imageHeight;
    OnItemClickListener mListener;
    List<Integer> heights;

    public TripShootAdapter(Context mContext, List<Travel> list) {
        super();
        this.mContext = mContext;
        this.list = list;
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        imageHeight = screenWidth / 2;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.home_fragment_trip_shoot_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Converts dp to pixels, rounding to the nearest whole pixel. For example, 10 dp at density
     * 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28 px.
     */
    public int dpTopx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final Travel travel = list.get(position);
        // A null entry is skipped entirely, so no views or listener are set for that position.
        if (travel != null) {


            // The cover height is overwritten on every bind, replacing whatever the item layout
            // declares; the width is left to the layout.
            ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
            lp.height = imageHeight;
            holder.image.setLayoutParams(lp);
            String url = travel.getFrontCoverPhotoUrl();
            holder.image.setTag(url);
            ImageLoaderHelper.displayImage(url, holder.image);
            holder.tagTxt.setText(travel.getName());
            holder.countryTxt.setText(travel.getLocation());

            // The listener is rebuilt per bind and captures the bound Travel, so a recycled holder
            // opens the entry it currently shows.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, TripShootDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("travel", travel);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows instead of an exception.
        return list != null ? list.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tagTxt;
        private TextView countryTxt;
        private TextView regionTxt;
        private ImageView image;

        public ViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.trip_shoot_listitem_img);
            tagTxt = (TextView) v.findViewById(R.id.trip_shoot_listitem_tag);
            countryTxt = (TextView) v.findViewById(R.id.trip_shoot_listitem_country);
            regionTxt = (TextView) v.findViewById(R.id.trip_shoot_listitem_region);
        }


    }

    public void setOnClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * The callback contract stored by setOnClickListener; each method receives the clicked view
     * and its position.
     */
    public interface OnItemClickListener {
        void ItemClickListener(View view, int position);

        void ItemLongClickListener(View view, int position);
    }


}
