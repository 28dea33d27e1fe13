/*
 * Shows the user's coupons as list rows. getView uses xUtils view injection to fill a holder from
 * the row layout, then colours the row strip and the amount by state. Effective coupons that are
 * marked aboard are blue, other effective coupons are yellow, and coupons from an adapter built as
 * not effective are gray. It then fills in the coupon name, the amount in yuan, the description
 * and a validity range made from two formatted timestamps.
 */
package com.pelnovel.traveller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Coupons;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//  用户优惠券列表适配器
public class MyCouponsListAdapter extends BaseAdapter {
    Context context;

    //  优惠券实体，列表形式
    List<Coupons> couponsList;

    //  boolean变量，判断优惠券是否生效
    Boolean ifEffective;
    View view;

    //  年，月，日的定义
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    //  viewlayout装载实例
    private LayoutInflater mInflater;

    public MyCouponsListAdapter(Context context, List<Coupons> couponsList, Boolean ifEffective) {
        this.context = context;
        this.couponsList = couponsList;
        this.ifEffective = ifEffective;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return couponsList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Coupons coupons = couponsList.get(position);

        // A fresh holder is injected only for new rows; for recycled rows it is replaced by the
        // one stored in the tag.
        CouponViewHolder holder = new CouponViewHolder();

        if (null == convertView) {

            //载入布局文件
            convertView = mInflater.inflate(R.layout.my_coupons_list_item, parent, false);

            //View注入框架
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }

        holder.moneyText.getPaint().setFakeBoldText(true);

        // Every branch sets both the strip and the amount colour, so a recycled row never keeps
        // the colours from its previous coupon.
        if (ifEffective) {
            if (coupons.getAboard()) {
                //蓝色
                holder.colorView.setBackgroundColor(context.getResources().getColor(R.color.bg_blue));
                holder.moneyText.setTextColor(context.getResources().getColor(R.color.bg_blue));
            } else {
                //黄色
                holder.colorView.setBackgroundColor(context.getResources().getColor(R.color.bg_yellow));
                holder.moneyText.setTextColor(context.getResources().getColor(R.color.bg_yellow));
            }
        } else {
            //灰色
            holder.colorView.setBackgroundColor(context.getResources().getColor(R.color.text_gray));
            holder.moneyText.setTextColor(context.getResources().getColor(R.color.text_gray));
        }

        // The active date and the deadline are read as millisecond timestamps and formatted as
        // yyyy-MM-dd.
        String activeDate = sdf.format(new Date(coupons.getActiveDate()));
        String deadLine = sdf.format((new Date(coupons.getDeadLine())));

        holder.typeText.setText(coupons.getName());
        //金额--单位元
        holder.moneyText.setText("￥" + coupons.getValue().toString());
        holder.desText.setText(coupons.getDescription());
        // The validity text is the start date, the string resource "to", the end date and the
        // string resource "effective", joined with no spaces added.
        holder.useDateText.setText(activeDate + context.getResources().getString(R.string.to) +
                deadLine + context.getResources().getString(R.string.effective));
        return convertView;
    }

    //view注入
    public class CouponViewHolder {
        @ViewInject(R.id.my_coupons_list_item_type)
        private TextView typeText;
        @ViewInject(R.id.my_coupons_list_item_money)
        private TextView moneyText;
        @ViewInject(R.id.my_coupons_list_item_des)
        private TextView desText;
        @ViewInject(R.id.my_coupons_list_item_use_date)
        private TextView useDateText;
        @ViewInject(R.id.my_coupons_list_item_color)
        private View colorView;
    }
}
