/*
 * Lists coupons as single-choice rows for picking one coupon, plus an extra last row for using no
 * coupon. Each row is a new SingleCheckView titled with the coupon's name, or with the not_use
 * string in the final row.
 */
package com.pelnovel.traveller.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Coupons;
import com.pelnovel.traveller.util.SingleCheckView;

import java.util.List;

public class CouponsListAdapter extends BaseAdapter{

    Context mContext;
    List<Coupons> couponsList;
    /**
     * Stays -1 when the two-argument constructor is used; only the three-argument constructor sets
     * it.
     */
    int selectedPosition = -1;

    public CouponsListAdapter(Context context, List<Coupons> couponsList) {
        this.mContext = context;
        this.couponsList = couponsList;
    }

    public CouponsListAdapter(Context context, List<Coupons> couponsList, int selectedPosition) {
        this.mContext = context;
        this.couponsList = couponsList;
        this.selectedPosition = selectedPosition;
    }


    @Override
    public int getCount() {
        //add extra item at the end for not selected
        return couponsList.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return couponsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new view is built on every call and the passed view is ignored, so rows are not
        // recycled.
        SingleCheckView checkView = new SingleCheckView(mContext);
        // With 3 coupons, getCount is 4: positions 0 to 2 show coupon names and position 3 shows
        // the not-use title.
        if(i < couponsList.size()) {
            checkView.setTitle(couponsList.get(i).getName());
        } else {
            checkView.setTitle(mContext.getResources().getString(R.string.not_use));
        }
        return checkView;
    }
}
