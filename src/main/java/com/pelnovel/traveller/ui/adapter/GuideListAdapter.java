/*
 * Binds a list of guides in which row 0 is a header for the region and every other row is a guide
 * card with a photo pager, a wishlist heart and summary text. getView picks the layout from
 * getItemViewType. The header wires two buttons to a shared listener that opens the cost web page
 * or the help screen, and each card's heart gets a listener holding its row position. Tapping a
 * heart calls setWishlist, which sends one POST and then resets the wished flag of every guide
 * from the returned wishlist before redrawing. A logged-out user is sent to the login screen
 * instead.
 */
package com.pelnovel.traveller.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.bean.Wishlist;
import com.pelnovel.traveller.ui.activity.GuideHelpActivity;
import com.pelnovel.traveller.ui.activity.LoginActivity;
import com.pelnovel.traveller.ui.activity.WebViewActivity;
import com.pelnovel.traveller.util.Constants;
import com.pelnovel.traveller.util.HttpUtil;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.SharedPreferencesHelper;
import com.pelnovel.traveller.util.ToastHelper;
import com.pelnovel.traveller.weight.GuideListViewPager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideListAdapter extends BaseAdapter {
    /**
     * There are two view types: 0 for the header at position 0 and 1 for every other row.
     * getViewTypeCount returns TYPE_COUNT to match.
     */
    private static int TYPE_TITLE = 0;
    private static int TYPE_LIST = 1;
    private static int TYPE_COUNT  = 2;

    Context mContext;

    /**
     * The adapter's data. setWishlist replaces this reference with a rebuilt list that holds the
     * same guide objects.
     */
    List<Guide> guides;
    //地理名称
    String region;

    int currentType;
    /**
     * Holds only the heart of the card bound most recently. Each card's click goes through its own
     * GuideListListener instead.
     */
    ImageView wishList;
    //点击事件交互监听
    private View.OnClickListener guideListAdapterListener = new View.OnClickListener(){
        Intent intent;
        @Override
        public void onClick(View view) {
            // Only the two header buttons are routed here, and any other id does nothing.
            switch (view.getId()) {
                case R.id.guide_list_go_cost_introduction:  //费用说明
                    // Opens the web view with the cost page address and a fixed title passed as
                    // intent extras.
                    intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", Constants.WEBVIEW_COST);
                    intent.putExtra("title", "费用说明");
                    mContext.startActivity(intent);
                    break;
                case R.id.guide_list_go_help:
                    intent = new Intent(mContext, GuideHelpActivity.class);
                    mContext.startActivity(intent);
                    break;
            }
        }
    };
    public GuideListAdapter (Context context, List<Guide> guides, String region) {
        mContext = context;
        this.guides = guides;
        this.region = region;
    }


    @Override
    public int getCount() {
        return guides.size();
    }

    @Override
    public Object getItem(int i) {
        return guides.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_TITLE : TYPE_LIST;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh view for the row's type.
        currentType = getItemViewType(position);
        Guide guide = guides.get(position);
        View view;
        if (currentType == TYPE_TITLE) {
            view = LayoutInflater.from(mContext).inflate(R.layout.guide_list_item_title, parent, false);
            //设置区域信息
            ImageView imageView = (ImageView) view.findViewById(R.id.guide_list_title_image);
            // Without a location image, the header falls back to a bundled drawable.
            if (guide.getLocation() != null && guide.getLocation().getImageUrl() != null) {
                ImageLoaderHelper imageLoaderHelper = new ImageLoaderHelper(mContext);
                imageLoaderHelper.displayImage(guide.getLocation().getImageUrl(), imageView);
            } else {
                imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.home_crazy_one));
            }

            TextView regionTv = (TextView) view.findViewById(R.id.guide_list_title_region);
            // The count leaves out the entry at position 0, which this row uses for the header.
            // With five guides it shows the region, a line break, then 4个虎伴.
            regionTv.setText(region + "\n" + (guides.size() - 1) + "个虎伴");
            //交互
            FrameLayout cost = (FrameLayout) view.findViewById(R.id.guide_list_go_cost_introduction);
            FrameLayout help = (FrameLayout) view.findViewById(R.id.guide_list_go_help);
            cost.setOnClickListener(guideListAdapterListener);
            help.setOnClickListener(guideListAdapterListener);

        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.guide_list_item, parent, false);
            GuideListViewPager viewPager = (GuideListViewPager) view.findViewById(R.id.theme_list_pager);
            // Each card gets its own pager adapter built from its position and guide.
            GuideListCellAdapter themePagerAdapter = new GuideListCellAdapter(position, guide);
            viewPager.setAdapter(themePagerAdapter);
            //wishlist
            wishList = (ImageView) view.findViewById(R.id.wish_list);
            // getWished can be null, and both null and false show the empty heart.
            if(guide.getWished() != null && guide.getWished()){
                wishList.setImageResource(R.mipmap.wishlist_heart_selected);
            } else{
                wishList.setImageResource(R.mipmap.wishlist_heart_unselected);
            }
            wishList.setOnClickListener(new GuideListListener(mContext, position));
            //每一个item的line
            CircleImageView userIcon = (CircleImageView) view.findViewById(R.id.theme_list_user_icon);
            TextView description = (TextView) view.findViewById(R.id.region);
            TextView evaluate = (TextView) view.findViewById(R.id.evaluate);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView comment = (TextView)view.findViewById(R.id.comment_info);


            description.setText(guide.getSignature());

            ImageLoaderHelper imageLoaderHelper = new ImageLoaderHelper(mContext);
            imageLoaderHelper.displayImage(guide.getPelnovelImage(), userIcon);
            name.setText(guide.getCity() + "." + guide.getUser().getFullName());
            //无限制，有限制
            evaluate.setText("无车限:" + guide.getMaxFoot() + "人" + "  " + "有车限:" + guide.getMaxCar() + "人");
            // With no comment count, the text reads 评论(0次) and the rating is left out.
            if(guide.getCommentCount() != null){
                comment.setText("评论(" + guide.getCommentCount() + "次) " + guide.getCommentRate() + "分");
            } else {
                comment.setText("评论(0次)");
            }

        }

        return view;
    }

    //设置wishlist
    private void setWishlist(final Guide guide){
        // Reads the saved login flag, and when it is false no request is sent.
        boolean login  = SharedPreferencesHelper.readLoginStatus(mContext);
        if(! login){
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
        } else {
            String userId =  SharedPreferencesHelper.readSharedPreferences(mContext, "user_id");
            final HashMap<String, Object>  params = new HashMap<>();
            final String token = SharedPreferencesHelper.getAccessToken(mContext);

            // userId comes from preferences as a string. cancel carries the guide's current wished
            // flag, which may be null.
            params.put("userId", userId);
            params.put("guideId", guide.getId());
            params.put("cancel", guide.getWished());

            // The loading dialog opens in onPreExecute and is closed in onPostExecute on both the
            // success path and the failure path.
            AsyncTask<Void, Void, ResponseResult> asyncTask = new AsyncTask<Void, Void, ResponseResult>() {
                Dialog dialog;
                List<Wishlist> wishlists = new ArrayList<>();
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog = ToastHelper.showLoadingDialog(mContext);
                }

                @Override
                protected void onPostExecute(ResponseResult responseResult) {
                    super.onPostExecute(responseResult);
                    // A null list marks a JSON failure in doInBackground. In that case the flags
                    // stay as they were and only the dialog closes. The status and message in
                    // responseResult are not read here.
                    if (wishlists == null) {
                        dialog.dismiss();
                        return;
                    }
                    //需要遍历返回的wishlists， 与当前的guides， 两者进行比对是否含有， 含有是？ 否？
                    List<Guide> guides_ = new ArrayList<>();

                    // Every guide's flag is recomputed from the returned list, not just the tapped
                    // one. For guides with ids 1, 2 and 3 and a returned wishlist holding guideId
                    // 2, only guide 2 ends up wished.
                    for(Guide g : guides){
                        boolean wish = false;
                        for(Wishlist w : wishlists){
                            if(w.getGuideId().equals(g.getId())){
                                wish = true;
                                break;
                            }
                        }
                        g.setWished(wish);
                        guides_.add(g);
                    }

                    // notifyDataSetChanged then redraws all rows, so each heart picks up its new
                    // flag.
                    guides = guides_;
                    GuideListAdapter.this.notifyDataSetChanged();
                    dialog.dismiss();
                }

                @Override
                protected ResponseResult doInBackground(Void... voids) {
                    ResponseResult result = new ResponseResult();
                    try {
                        JSONObject jsonObject = HttpUtil.request(Constants.TRAVELER_WISHLIST, "POST", params, token, "UTF-8");
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        // A response without a wishlist array throws JSONException and takes the
                        // serverError path.
                        JSONArray jsonArray = jsonObject.getJSONArray("wishlist");
                        int l = jsonArray.length();
                        Gson gson = new Gson();
                        for(int i = 0; i < l; i++){
                            JSONObject jo = (JSONObject) jsonArray.get(i);
                            Wishlist wishlist = gson.fromJson(jo.toString(), Wishlist.class);
                            wishlists.add(wishlist);
                        }
                        result = new ResponseResult(status, message);
                    } catch (JSONException e) {
                        result = ResponseResult.serverError();
                        wishlists = null;
                        e.printStackTrace();
                    }
                    return result;
                }
            }; asyncTask.execute();
        }
    }

    /**
     * Holds a row position and looks the guide up only when clicked, so it acts on whatever guide
     * sits at that index in the current list.
     */
    private class GuideListListener implements View.OnClickListener {
        Context mContext;
        int pos;
        public GuideListListener (Context mContext, int position) {
            this.mContext = mContext;
            this.pos = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wish_list:
                    setWishlist(guides.get(pos));
                    break;
            }
        }
    }
}
