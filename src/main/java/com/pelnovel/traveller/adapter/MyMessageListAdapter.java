/*
 * Shows a user's messages either as news rows or as notification rows, chosen once for the whole
 * adapter by ifNews. Each row layout holds both forms. On inflation getView shows one form, hides
 * the other and looks up only the views of the visible form into a holder kept in the tag. Because
 * ifNews never changes after construction, a recycled row always carries the fields the current
 * mode needs. Each bind sets the text colour to black for unread and gray for read messages, fills
 * the title, summary and formatted date, and for news loads the cover image or a default picture.
 */
package com.pelnovel.traveller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Message;
import com.pelnovel.traveller.util.ImageLoaderHelper;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

//消息管理列表
public class MyMessageListAdapter extends BaseAdapter {
    Context context;

    //  消息列表
    List<Message> messageList;

    /**
     * Shared by every row; it formats each message's added time, taken as milliseconds, as
     * yyyy-MM-dd.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    View view;
    /**
     * Chosen at construction and unboxed in getView, so it must not be null; it selects news or
     * notification form for every row.
     */
    Boolean ifNews;

    public MyMessageListAdapter(Context context, List<Message> messageList, Boolean ifNews) {
        this.context = context;
        this.messageList = messageList;
        this.ifNews = ifNews;
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int i) {
        return messageList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Message message = messageList.get(position);

        // A fresh holder is filled only for new rows; for recycled rows it is replaced by the
        // holder stored in the tag.
        MessageViewHolder holder = new MessageViewHolder();

        if (null == convertView) {

            convertView = LayoutInflater.from(context).inflate(R.layout.my_message_list_item, parent, false);

            holder.newsLayout = (LinearLayout) convertView.findViewById(R.id.my_messsage_item_news);
            holder.notificationLayout = (LinearLayout) convertView.findViewById(R.id.my_messsage_item_notification);

            //区分新闻和通知
            if (ifNews) {
                holder.newsLayout.setVisibility(View.VISIBLE);
                holder.notificationLayout.setVisibility(View.GONE);
                holder.newsTitle = (TextView) convertView.findViewById(R.id.my_message_item_title_txt);
                holder.newsContent = (TextView) convertView.findViewById(R.id.my_message_item_content_txt);
                holder.newsDate = (TextView) convertView.findViewById(R.id.my_message_item_date_txt);
                holder.newsImage = (ImageView) convertView.findViewById(R.id.my_message_item_img);

            } else {
                holder.newsLayout.setVisibility(View.GONE);
                holder.notificationLayout.setVisibility(View.VISIBLE);
                holder.notificationTitle = (TextView) convertView.findViewById(R.id.my_message_item_title_txt1);
                holder.notificationContent = (TextView) convertView.findViewById(R.id.my_message_item_content_txt1);
                holder.notificationDate = (TextView) convertView.findViewById(R.id.my_message_item_date_txt1);
                holder.notificationImage = (ImageView) convertView.findViewById(R.id.my_message_item_img1);
            }
            convertView.setTag(holder);

        } else {

            holder = (MessageViewHolder) convertView.getTag();
        }

        String date = sdf.format(new Date(message.getDateAdded()));

        //判断消息是否已读，已读为灰色，未读为黑色
        if (!message.getReaded()) {

            if (ifNews) {
                holder.newsTitle.setTextColor(context.getResources().getColor(R.color.text_black));
                holder.newsContent.setTextColor(context.getResources().getColor(R.color.text_black));
                holder.newsDate.setTextColor(context.getResources().getColor(R.color.text_black));
            } else {
                holder.notificationTitle.setTextColor(context.getResources().getColor(R.color.text_black));
                holder.notificationContent.setTextColor(context.getResources().getColor(R.color.text_black));
                holder.notificationDate.setTextColor(context.getResources().getColor(R.color.text_black));
            }
        } else {

            if (ifNews) {
                holder.newsTitle.setTextColor(context.getResources().getColor(R.color.text_gray));
                holder.newsContent.setTextColor(context.getResources().getColor(R.color.text_gray));
                holder.newsDate.setTextColor(context.getResources().getColor(R.color.text_gray));
            } else {
                holder.notificationTitle.setTextColor(context.getResources().getColor(R.color.text_gray));
                holder.notificationContent.setTextColor(context.getResources().getColor(R.color.text_gray));
                holder.notificationDate.setTextColor(context.getResources().getColor(R.color.text_gray));
            }
        }

        //区分新闻和通知
        if (ifNews) {

            holder.newsTitle.setText(message.getMessageTitle());
            holder.newsContent.setText(message.getMessageSummary());
            holder.newsDate.setText(date);

            // When a message has no cover image, the default loading picture is shown instead,
            // which also replaces any image left in a recycled row.
            if (message.getCoverImage() != null) {
                ImageLoaderHelper.displayImage(message.getCoverImage(), holder.newsImage);

            } else {
                holder.newsImage.setImageResource(R.mipmap.loading_default_bg);
            }
        } else {

            // Notification rows show only text; no image is bound in this branch.
            holder.notificationTitle.setText(message.getMessageTitle());
            holder.notificationContent.setText(message.getMessageSummary());
            holder.notificationDate.setText(date);

        }
        return convertView;
    }

    //布局组件定义
    public class MessageViewHolder {
        private LinearLayout newsLayout;
        private LinearLayout notificationLayout;
        private TextView newsTitle;
        private TextView newsContent;
        private TextView newsDate;
        private ImageView newsImage;
        private TextView notificationTitle;
        private TextView notificationContent;
        private TextView notificationDate;
        private ImageView notificationImage;
    }
}
