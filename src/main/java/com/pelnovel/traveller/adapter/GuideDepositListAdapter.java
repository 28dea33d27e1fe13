/*
 * Lists deposit history entries, one row per GuideDepositHis, each showing a type label, the time
 * the entry was added and the amount. Rows reuse the recycled view through a ViewHolder kept in
 * the view's tag, so child views are looked up only when a row is first inflated. The label
 * depends on the entry's type and, for outgoing entries, also on its status.
 */
package com.pelnovel.traveller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.GuideDepositHis;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GuideDepositListAdapter extends BaseAdapter implements View.OnClickListener{

    Context mContext;
    List<GuideDepositHis> depositHises;
    public GuideDepositListAdapter(Context context, List<GuideDepositHis> depositHises) {
        this.mContext = context;
        this.depositHises = depositHises;
    }

    @Override
    public int getCount() {
        return depositHises.size();
    }

    @Override
    public Object getItem(int i) {
        return depositHises.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GuideDepositHis depositHis = depositHises.get(i);
        // This fresh holder is filled only for a newly inflated row; for a reused row it is
        // replaced by the holder saved in the tag.
        ViewHolder holder = new ViewHolder();
        if(view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.user_deposit_list_item, viewGroup, false);
            holder.container = (LinearLayout)view.findViewById(R.id.user_deposit_item);
            holder.typeView = (TextView)view.findViewById(R.id.user_deposit_item_type);
            holder.dateView = (TextView)view.findViewById(R.id.user_deposit_item_date);
            holder.valueView = (TextView)view.findViewById(R.id.user_deposit_item_value);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // getDateAdded is passed to Date, so it is read as milliseconds since the epoch and
        // formatted in the device's default time zone; 0 formats as 1970-01-01 00:00:00 in UTC.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Type is matched ignoring case; a null type or any other value leaves the label empty.
        holder.typeView.setText("");
        if(depositHis.getType() != null && depositHis.getType().equalsIgnoreCase("in")) {

            holder.typeView.setText("收入");

        } else if(depositHis.getType() != null && depositHis.getType().equalsIgnoreCase("out")) {

            // For an out entry, apply and process show the same in-progress label, fail appends
            // getFailReson(), success shows its own label, and any other or null status leaves the
            // label empty.
            if(depositHis.getStatus() != null && depositHis.getStatus().equalsIgnoreCase("apply")) {
                holder.typeView.setText("提现(处理中)");
            } else if(depositHis.getStatus() != null && depositHis.getStatus().equalsIgnoreCase("process")) {
                holder.typeView.setText("提现(处理中)");
            } else if(depositHis.getStatus() != null && depositHis.getStatus().equalsIgnoreCase("fail")) {
                holder.typeView.setText("提现(提现失败):" + depositHis.getFailReson());
            } else if(depositHis.getStatus() != null && depositHis.getStatus().equalsIgnoreCase("success")) {
                holder.typeView.setText("提现(提现成功)");
            }
        }
        holder.dateView.setText(formatter.format(new Date(depositHis.getDateAdded())));
        // The amount is shown exactly as String.valueOf renders it, with no currency sign or
        // rounding.
        holder.valueView.setText(String.valueOf(depositHis.getAmount()));

        holder.container.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }

    public class ViewHolder {
        LinearLayout container;
        TextView typeView;
        TextView dateView;
        TextView valueView;

    }
}
