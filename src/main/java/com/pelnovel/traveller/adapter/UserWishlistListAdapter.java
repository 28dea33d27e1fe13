/*
 * Shows a list of wishlist entries, each with a portrait, name, region, a rating drawn as up to
 * five icons, and a button. Pressing the button fetches that entry's guide in an AsyncTask while a
 * loading dialog is shown. It then opens the guide content screen with the guide's id, or shows
 * the server's message as a toast. getCount, getItem and getView all read the list passed to the
 * constructor directly.
 */
package com.pelnovel.traveller.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.google.gson.Gson;
import com.joooonho.SelectableRoundedImageView;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.bean.Wishlist;
import com.pelnovel.traveller.ui.activity.GuideContentAcvitity;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWishlistListAdapter extends BaseAdapter{

    Context mContext;

    List<Wishlist> wishlists;
    YWIMKit mIMKit;

    public UserWishlistListAdapter(Context mContext, List<Wishlist> wishlists){
        this.mContext = mContext;
        this.wishlists = wishlists;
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
        // The row's position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        final Wishlist wishlist = wishlists.get(position);
        // A new row is inflated on every call and the recycled view is ignored, so icons left
        // unset below keep the layout's default image.
        view = LayoutInflater.from(mContext).inflate(R.layout.user_wishlist_list_item,viewGroup,false);

        SelectableRoundedImageView portrait = (SelectableRoundedImageView)view.findViewById(R.id.user_wishlist_portrait);
        TextView fullName = (TextView)view.findViewById(R.id.user_wishlist_fullname);
        TextView region = (TextView)view.findViewById(R.id.user_wishlist_region);
        ImageView oilOne = (ImageView)view.findViewById(R.id.user_wishlist_oil_one);
        ImageView oilTwo = (ImageView)view.findViewById(R.id.user_wishlist_oil_two);
        ImageView oilThree = (ImageView)view.findViewById(R.id.user_wishlist_oil_three);
        ImageView oilFour = (ImageView)view.findViewById(R.id.user_wishlist_oil_four);
        ImageView oilFive = (ImageView)view.findViewById(R.id.user_wishlist_oil_five);
        Button oilTalk = (Button)view.findViewById(R.id.user_wishlist_oil_talk);

        fullName.setText(wishlist.getName());
        region.setText(wishlist.getRegion());
        // With no portrait URL the image view keeps its layout default.
        if(wishlist.getPortait() != null){
            ImageLoaderHelper.displayImage(wishlist.getPortait(), portrait);
        }
        // A missing rate counts as 5. Otherwise the rate is rounded to the nearest whole number:
        // 3.6 becomes 4 and lights four icons, and 2.4 becomes 2. A rate of 1, 0, a negative
        // value, or anything above 5 falls to the last branch and lights one icon.
        long rate = 5;
        if(wishlist.getCommentRate()!=null){
            rate = Math.round(wishlist.getCommentRate());
        }
        if(rate == 5){
            oilOne.setImageResource(R.mipmap.tiger_oil_select);
            oilTwo.setImageResource(R.mipmap.tiger_oil_select);
            oilThree.setImageResource(R.mipmap.tiger_oil_select);
            oilFour.setImageResource(R.mipmap.tiger_oil_select);
            oilFive.setImageResource(R.mipmap.tiger_oil_select);
        }else if(rate == 4) {
            oilOne.setImageResource(R.mipmap.tiger_oil_select);
            oilTwo.setImageResource(R.mipmap.tiger_oil_select);
            oilThree.setImageResource(R.mipmap.tiger_oil_select);
            oilFour.setImageResource(R.mipmap.tiger_oil_select);
        }else if(rate == 3){
            oilOne.setImageResource(R.mipmap.tiger_oil_select);
            oilTwo.setImageResource(R.mipmap.tiger_oil_select);
            oilThree.setImageResource(R.mipmap.tiger_oil_select);
        }else if(rate == 2){
            oilOne.setImageResource(R.mipmap.tiger_oil_select);
            oilTwo.setImageResource(R.mipmap.tiger_oil_select);
        }else{
            oilOne.setImageResource(R.mipmap.tiger_oil_select);
        }
        oilTalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new AsyncTask<Void, Void, ResponseResult>() {
                    Dialog progressDialog;
                    @Override
                    protected void onPreExecute(){
                        super.onPreExecute();
                        // The dialog is shown on the UI thread before the request starts, and
                        // onPostExecute dismisses it.
                        progressDialog = UiHelper.showLoadingDialog(mContext);
                    }
                    @Override
                    protected void onPostExecute(ResponseResult result) {
                        super.onPostExecute(result);
                        progressDialog.dismiss();
                        // On an OK result the result object is cast to Guide. doInBackground sets
                        // that object only when the status is 200.
                        if (result.isOK()) {

                            Intent intent = new Intent(mContext,GuideContentAcvitity.class);
                            Guide guide = (Guide)result.getResultObject();
                            intent.putExtra("guideId",guide.getId());
                            mContext.startActivity(intent);

                        } else {
                            UiHelper.showShortToast(mContext, result.getMessage());
                        }
                    }

                    @Override
                    protected ResponseResult doInBackground(Void... voids) {
                        // Starts empty and is replaced by a parse-error result when the reply
                        // cannot be parsed, so onPostExecute always receives an object.
                        ResponseResult result = new ResponseResult();
                        // The stored access token is sent with the request.
                        String accessToken = PreferenceUtil.getAccessToken(mContext);
                        try {
                            HashMap<String, Object> requestMap = new HashMap<String, Object>();
                            requestMap.put("guideId", wishlist.getGuideId());
                            // Sends a GET to the guide endpoint with guideId as the only
                            // parameter.
                            JSONObject jsonObject = HttpHelper.requestJson(ApiUrls.guideBaseUrl, "GET", requestMap, accessToken,null);
                            Integer status = jsonObject.getInt("status");
                            String message = jsonObject.getString("message");
                            result.setStatus(status);
                            result.setMessage(message);
                            if (status == 200) {
                                // Only the nested "guide" object is handed to Gson, and only for
                                // status 200.
                                Guide guide = new Gson().fromJson(jsonObject.getJSONObject("guide").toString(), Guide.class);
                                result.setResultObject(guide);
                            }

                        } catch (JSONException e) {
                            // getInt, getString or getJSONObject fail when a key is missing, and
                            // that lands here.
                            result = ResponseResult.onParseError();
                        }
                        return result;
                    }

                }.execute();
            }
        });
        return view;
    }
}
