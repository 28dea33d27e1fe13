/*
 * Backs a list of travel guides whose first row is a region header and whose other rows are guide
 * cards, and keeps each card's wishlist heart in step with the server. getView inflates either the
 * header or a card, chosen by position. A tap on a card's heart goes through WishClickListener to
 * setWishlist. setWishlist posts the toggle off the UI thread and, on a parsed reply, rewrites the
 * wished flag of every Guide in guides, then calls notifyDataSetChanged. Header buttons open the
 * cost web page, and open the help-order screen for a logged-in user or the login screen
 * otherwise.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.joooonho.SelectableRoundedImageView;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.bean.Wishlist;
import com.pelnovel.traveller.ui.activity.GuideHelpOrderActivity;
import com.pelnovel.traveller.ui.activity.LoginActivity;
import com.pelnovel.traveller.ui.activity.WebViewActivity;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.pelnovel.traveller.widgets.GuideListViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideListAdapter extends BaseAdapter {
    /**
     * Row type ids returned by getItemViewType; TYPE_COUNT must match the number of distinct ids
     * so the list keeps a separate recycle pool for each type.
     */
    private static int TYPE_TITLE = 0;
    private static int TYPE_LIST = 1;
    private static int TYPE_COUNT = 2;
    Context mContext;
    /**
     * Index 0 is the header entry, read only for its location image; guide rows start at index 1.
     * After each parsed wishlist reply this is replaced by a new list, so later changes to the
     * caller's list no longer show here.
     */
    List<Guide> guides;
    String region;
    /**
     * Set on each getView call to the type of the row being bound; it carries nothing from one
     * call to the next.
     */
    int currentType;
    /**
     * Heart icon of the card bound most recently; a click is routed through the position stored in
     * its own WishClickListener, not through this field.
     */
    ImageView wishList;
    public GuideListAdapter(Context context, List<Guide> guides, String region) {
        this.mContext = context;
        this.guides = guides;
        this.region = region;
    }

    @Override
    public int getCount() {
        // Counts the header entry too, so a region with two guides gives 3 rows.
        return guides.size();
    }

    @Override
    public Object getItem(int position) {
        return guides.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // The first row is the region header, all others are guides.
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
        currentType = getItemViewType(position);
        // At position 0 this is the header entry, whose location image, when present, fills the
        // banner.
        Guide guide = guides.get(position);
        View view = null;
        if (currentType == TYPE_TITLE) {
            // A fresh view is inflated on every call and convertView is not reused, so no view
            // holder is kept.
            view = LayoutInflater.from(mContext).inflate(R.layout.guide_list_item_title, parent, false);
            ImageView titleImage = (ImageView)view.findViewById(R.id.guide_list_title_image);
            if (guide.getLocation() != null && guide.getLocation().getImageUrl() != null) {
                ImageLoaderHelper.displayImage(guide.getLocation().getImageUrl(), titleImage);
            } else {
                titleImage.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.home_crazy_one));
            }
            TextView regionText =(TextView)view.findViewById(R.id.guide_list_title_region);
            // The header row is not counted as a guide.
            regionText.setText(region + "\n" + (guides.size() - 1) + "个虎伴");
            FrameLayout costLayout = (FrameLayout)view.findViewById(R.id.guide_list_go_cost_introduction);
            FrameLayout helpLayout = (FrameLayout)view.findViewById(R.id.guide_list_go_help);
            // Both header buttons share one listener, which tells them apart by view id.
            costLayout.setOnClickListener(guideListAdapterListener);
            helpLayout.setOnClickListener(guideListAdapterListener);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.guide_list_item, parent, false);
            GuideListViewPager pelnovelPager = (GuideListViewPager)view.findViewById(R.id.theme_list_pager);
            // The pager gets this row's position and Guide; its single page opens the guide's
            // detail screen.
            pelnovelPager.setAdapter(new GuideListCellAdapter(position, guide));
            wishList = (ImageView)view.findViewById(R.id.wish_list);
            // A null wished flag draws the empty heart, the same as false.
            if (guide.getWished() != null && guide.getWished()) {
                wishList.setImageResource(R.mipmap.wishlist_heart_selected);
            } else {
                wishList.setImageResource(R.mipmap.wishlist_heart_unselected);
            }
            // The listener keeps the position rather than the Guide, so a click resolves against
            // whatever guides holds at that moment.
            wishList.setOnClickListener(new WishClickListener(mContext, position));
            SelectableRoundedImageView userIcon = (SelectableRoundedImageView)view.findViewById(R.id.theme_list_user_icon);
            TextView regionText = (TextView) view.findViewById(R.id.region);
            TextView  evaluateText = (TextView) view.findViewById(R.id.evaluate);
            TextView nameText = (TextView) view.findViewById(R.id.name);
            TextView commentText = (TextView) view.findViewById(R.id.comment_info);
            regionText.setText(guide.getSignature());
            ImageLoaderHelper.displayImage(guide.getPelnovelImage(), userIcon);
            // Assumes getUser() is non-null for every guide row; a null user throws here while
            // binding.
            nameText.setText(guide.getCity() + "." +guide.getUser().getFullName());
            evaluateText.setText("无车限:"+guide.getMaxFoot() + "人" + "  有车限:"+guide.getMaxCar()+"人");
            // Without a comment count the rate is left out and the text reports zero comments.
            if (guide.getCommentCount() != null) {
                commentText.setText("评论(" + guide.getCommentCount() + "次) " + guide.getCommentRate() + "分");
            } else {
                commentText.setText("评论(" + 0 + "次)");
            }
        }
        return view;
    }
    /**
     * The intent field is rebuilt on each click, so nothing carries over from one click to the
     * next.
     */
    private View.OnClickListener guideListAdapterListener = new View.OnClickListener() {
        Intent intent;
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.guide_list_go_cost_introduction:
                    intent =new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", ApiUrls.webviewCostUrl);
                    intent.putExtra("title","费用说明");
                    mContext.startActivity(intent);
                    break;
                case R.id.guide_list_go_help:
                    // Help orders need a session; without one the user is sent to login and the
                    // help screen is not opened.
                    if ( Boolean.valueOf(PreferenceUtil.isLoggedIn(mContext)) ) {
                        intent = new Intent(mContext, GuideHelpOrderActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    }
                    break;

            }
        }
    };

    // Toggles the guide on the user's wishlist and refreshes the wished flags from the server's reply.
    private void setWishlist(Guide guide) {
        // A logged-out user is sent to login and no request is made, so the heart stays as it was.
        if (!PreferenceUtil.isLoggedIn(mContext)) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
        } else {
            String userId = PreferenceUtil.getString(mContext, "user_id");
            // Parameters handed to HttpHelper with the POST request for the toggle.
            HashMap params = new HashMap();
            String token = PreferenceUtil.getAccessToken(mContext);
            params.put("userId", userId);
            params.put("guideId", guide.getId());
            // The current flag goes out as cancel: true for a guide now wished, and false or null
            // otherwise.
            params.put("cancel", guide.getWished());
            // onPreExecute shows the loading dialog, doInBackground calls loadWishlist, and
            // onPostExecute passes its result to updateWishlist, which dismisses the dialog on
            // both of its exits.
            new AsyncTask() {
                Dialog progressDialog;
                // Filled by loadWishlist on the worker thread and read by updateWishlist on the UI
                // thread afterwards; AsyncTask orders the two calls.
                List<Wishlist> wishlists = new ArrayList<>();
                @Override
                protected Object doInBackground(Object[] params) {
                    return loadWishlist((Void[])params);
                }

                @Override
                protected void onPostExecute(Object o) {
                    updateWishlist((ResponseResult)o);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog = UiHelper.showLoadingDialog(mContext);
                }

                // Flags for every row, including the header entry, come only from the parsed
                // wishlist. A guide is wished only if its id appears there. The result's status is
                // not read, and an unparsed reply leaves every flag as it was.
                boolean parsed;
                protected void updateWishlist(ResponseResult o) {
                    super.onPostExecute(o);
                    // parsed is set only once the whole reply, wishlist array included, has been
                    // read; a JSONException leaves it false.
                    if (!parsed) {
                        progressDialog.dismiss();
                        return;
                    }
                    List<Guide> list = new ArrayList<>();
                    for (Guide g : guides) {
                        boolean wished = false;
                        for (Wishlist w : wishlists) {
                            // The wishlist entry's id must be non-null, since equals is called on
                            // it, and the first match ends the inner loop. With wishlist ids 5 and
                            // 9, guides with ids 5, 7 and 9 become true, false and true.
                            if (w.getGuideId().equals(g.getId())) {
                                wished = true;
                                break;
                            }
                        }
                        g.setWished(wished);
                        list.add(g);
                    }
                    // Positions stay the same, because the same Guide objects are copied in order.
                    guides = list;
                    notifyDataSetChanged();
                    progressDialog.dismiss();
                }

                protected ResponseResult loadWishlist(Void... voids) {
                    ResponseResult result = new ResponseResult();

                    try {
                        // Blocking HTTP call with the access token. The reply must hold status,
                        // message and a wishlist array, because a missing key throws
                        // JSONException.
                        org.json.JSONObject response = HttpHelper.requestJson(ApiUrls.travelerWishlistUrl, "POST", params, token, "UTF-8");
                        int status = response.getInt("status");
                        String message = response.getString("message");
                        JSONArray array = response.getJSONArray("wishlist");
                        JSONObject object = null;
                        int size = array.length();

                        Gson gson = new Gson();
                        // Each array element is turned back into text and mapped onto Wishlist by
                        // Gson's field-name matching.
                        for (int i=0; i<size; i++) {
                            object = (JSONObject)array.get(i);
                            String text = object.toString();
                            Wishlist wishlist = gson.fromJson(text, Wishlist.class);
                            wishlists.add(wishlist);
                        }
                        result = new ResponseResult(status, message);
                        // Marks success last, so a throw anywhere above leaves parsed false and
                        // every flag untouched.
                        parsed = true;
                    } catch (JSONException e) {
                        result = ResponseResult.error();
                        e.printStackTrace();
                    }
                    return result;
                }
            }.execute(new Void[0]);
        }
    }


    /**
     * On a click, looks up its stored position in guides and passes that Guide to setWishlist.
     */
    private class WishClickListener implements View.OnClickListener{
        int position;
        Context context;
        public WishClickListener(Context context, int position) {
            this.context = context;this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wish_list:
                    setWishlist(guides.get(position));
                    break;
            }
        }
    }
}
