/*
 * Fills each row of a wishlist list with one entry's name, region, portrait and a five-icon
 * rating, and gives the row a talk button that fetches that entry's guide and opens it. getView
 * reads the Wishlist at the given position and inflates and fills a new row layout. A click on the
 * button starts a background task that sends a GET request with the entry's guideId and the stored
 * access token. The task parses the reply into a Guide and, back on the UI thread, either opens
 * GuideContentAcvitity with it or shows the server's message in a short toast.
 */
package com.pelnovel.traveller.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.bean.Wishlist;
import com.pelnovel.traveller.ui.activity.GuideContentAcvitity;
import com.pelnovel.traveller.util.Constants;
import com.pelnovel.traveller.util.HttpUtil;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.SharedPreferencesHelper;
import com.pelnovel.traveller.util.ToastHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the list passed to the constructor by reference, so getCount and getView always read its
 * current contents.
 */
public class UserWishlistListAdapter extends BaseAdapter {
    Context mContext;
    List<Wishlist> wishlists;
    YWIMKit mIMKit;

    public UserWishlistListAdapter(Context context, List<Wishlist> list) {
        this.mContext = context;
        this.wishlists = list;
    }

    @Override
    public int getCount() {
        return wishlists.size();
    }

    @Override
    public Object getItem(int position) {
        return wishlists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids change when entries before a row are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Wishlist wishlist = wishlists.get(position);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.user_wishlist_list_item, parent, false);
        CircleImageView img_portrait = (CircleImageView) view.findViewById(R.id.user_wishlist_portrait);
        TextView tv_fullname = (TextView) view.findViewById(R.id.user_wishlist_fullname);
        TextView tv_region = (TextView) view.findViewById(R.id.user_wishlist_region);
        ImageView img_oilOne = (ImageView) view.findViewById(R.id.user_wishlist_oil_one);
        ImageView img_oilTwo = (ImageView) view.findViewById(R.id.user_wishlist_oil_two);
        ImageView img_oilThree = (ImageView) view.findViewById(R.id.user_wishlist_oil_three);
        ImageView img_oilFour = (ImageView) view.findViewById(R.id.user_wishlist_oil_four);
        ImageView img_oilFive = (ImageView) view.findViewById(R.id.user_wishlist_oil_five);
        Button btn_talk = (Button) view.findViewById(R.id.user_wishlist_oil_talk);
        tv_fullname.setText(wishlist.getName());
        tv_region.setText(wishlist.getRegion());
        // With no portrait URL the image view keeps whatever the layout gives it.
        if (wishlist.getPortait() != null) {
            ImageLoaderHelper imgLoader = new ImageLoaderHelper(mContext);
            imgLoader.displayImage(wishlist.getPortait(), img_portrait);
        }
        //highlight rating icons by the rounded comment rate (defaults to 5)
        long star = 5;
        if(wishlist.getCommentRate() !=null){
           // Math.round rounds half up, so a rate of 3.5 gives 4 and 3.49 gives 3.
           star = Math.round( wishlist.getCommentRate().doubleValue());
        }
        // Each branch lights the first N icons; the icons after the N-th keep their layout image.
        if (star == 5) {
            img_oilOne.setImageResource(R.mipmap.tiger_oil_select);
            img_oilTwo.setImageResource(R.mipmap.tiger_oil_select);
            img_oilThree.setImageResource(R.mipmap.tiger_oil_select);
            img_oilFour.setImageResource(R.mipmap.tiger_oil_select);
            img_oilFive.setImageResource(R.mipmap.tiger_oil_select);
        } else if (star == 4) {
            img_oilOne.setImageResource(R.mipmap.tiger_oil_select);
            img_oilTwo.setImageResource(R.mipmap.tiger_oil_select);
            img_oilThree.setImageResource(R.mipmap.tiger_oil_select);
            img_oilFour.setImageResource(R.mipmap.tiger_oil_select);
        } else if (star == 3) {
            img_oilOne.setImageResource(R.mipmap.tiger_oil_select);
            img_oilTwo.setImageResource(R.mipmap.tiger_oil_select);
            img_oilThree.setImageResource(R.mipmap.tiger_oil_select);
        } else if (star == 2) {
            img_oilOne.setImageResource(R.mipmap.tiger_oil_select);
            img_oilTwo.setImageResource(R.mipmap.tiger_oil_select);
        } else {
            img_oilOne.setImageResource(R.mipmap.tiger_oil_select);
        }

        //load the guide and open its page when the talk button is clicked
        btn_talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click starts a new task: the dialog opens on the UI thread, the request
                // runs on a worker thread, and the result is handled back on the UI thread.
                new AsyncTask<Void, Void, ResponseResult>() {
                    private Dialog dialog;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        dialog = ToastHelper.showLoadingDialog(mContext);
                    }

                    @Override
                    protected void onPostExecute(ResponseResult result) {
                        super.onPostExecute(result);
                        // The dialog is dismissed before branching, so it closes on both success and
                        // failure.
                        dialog.dismiss();
                        // A success result goes to the guide page; any other result only shows its
                        // message.
                        if (result.isOK()) {
                            Intent intent = new Intent(mContext, GuideContentAcvitity.class);
                            Bundle bun = new Bundle();
                            // The Guide goes into the extras under the key "guide", so it must be
                            // Serializable.
                            bun.putSerializable("guide", (Guide) result.getResultObject());
                            intent.putExtras(bun);
                            mContext.startActivity(intent);
                        } else {
                            ToastHelper.showShort(mContext, result.getMessage());
                        }
                    }

                    @Override
                    protected ResponseResult doInBackground(Void... params) {
                        ResponseResult result = new ResponseResult();
                        // The token is read on the worker thread just before the request, so a
                        // token saved after the list was drawn is still used.
                        String token = SharedPreferencesHelper.getAccessToken(mContext);
                        try {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("guideId", wishlist.getGuideId());
                            JSONObject json = HttpUtil.request(Constants.GUIDE, "GET", map, token, null);
                            Integer status = json.getInt("status");
                            String message = json.getString("message");
                            result.setStatus(status);
                            result.setMessage(message);
                            // The guide body is parsed only for status 200; for other statuses the
                            // result carries just the status and message.
                            if (status == 200) {
                                Gson gson = new Gson();
                                Guide guide = gson.fromJson(json.getJSONObject("guide").toString(), Guide.class);
                                result.setResultObject(guide);
                            }
                        } catch (JSONException e) {
                            // Any JSON error, such as a missing status, message or guide field, is
                            // replaced by a generic server-error result, so onPostExecute always
                            // gets a non-null result.
                            result = ResponseResult.serverError();
                        }
                        return result;
                    }
                }.execute();
            }
        });
        return view;
    }
}
