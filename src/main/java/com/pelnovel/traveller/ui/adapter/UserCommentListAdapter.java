/*
 * Shows a list of comments with the poster's portrait, name, date, text and a rating of one to
 * five icons with a word label. isUser chooses which portrait is shown: when true it is the
 * guide's portrait, and tapping it fetches that guide in the background with the stored access
 * token and opens GuideContentAcvitity; otherwise it is the traveller's portrait with no click
 * action.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Comment;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.ui.activity.GuideContentAcvitity;
import com.pelnovel.traveller.util.Constants;
import com.pelnovel.traveller.util.HttpUtil;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.SharedPreferencesHelper;
import com.pelnovel.traveller.util.ToastHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCommentListAdapter extends BaseAdapter {
    Context mContext;
    List<Comment> comments;
    /**
     * Set from the constructor's Boolean, which is unboxed, so passing null throws
     * NullPointerException.
     */
    boolean isUser = true;
    /**
     * Rating words: totals 1 and 2 use bad, 3 normal, 4 good and 5 veryGood.
     */
    private String bad = "差";
    private String normal = "一般";
    private String good = "好";
    private String veryGood = "很好";

    public UserCommentListAdapter(Context context,List<Comment> comments, Boolean isUser) {
        mContext = context;
        // The list is stored as given, not copied, so later changes to it show after
        // notifyDataSetChanged.
        this.comments = comments;
        this.isUser = isUser;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Dates are formatted as year-month-day in the device's default time zone.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        final Comment comment = comments.get(position);
        // A new view is inflated on every call and convertView is not reused, so every rating icon
        // starts from the layout's default image.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.user_comments_list_item, parent, false);
        ImageView portrait = (ImageView) view.findViewById(R.id.user_comments_list_portrait);
        TextView name = (TextView) view.findViewById(R.id.user_comments_list_name);
        TextView date = (TextView) view.findViewById(R.id.user_comments_list_date);
        ImageView one = (ImageView) view.findViewById(R.id.user_comments_oil_one);
        ImageView two = (ImageView) view.findViewById(R.id.user_comments_oil_two);
        ImageView three = (ImageView) view.findViewById(R.id.user_comments_oil_three);
        ImageView four = (ImageView) view.findViewById(R.id.user_comments_oil_four);
        ImageView five = (ImageView) view.findViewById(R.id.user_comments_oil_five);
        TextView oilText = (TextView) view.findViewById(R.id.user_comments_oil_text);
        TextView content = (TextView) view.findViewById(R.id.user_comments_content);

        if(isUser){
            // The guide id is captured when the row is built, so a tap requests the guide of this
            // row's comment.
            final Map<String, Object> params = new HashMap<String, Object>();
            params.put("guideId", comment.getGuideId());
            portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap runs its own request task with its own loading dialog.
                    new AsyncTask<Void, Void, ResponseResult>() {
                        Dialog dialog;
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // The dialog is dismissed in onPostExecute on success and failure
                            // alike.
                            dialog = ToastHelper.showLoadingDialog(mContext);
                        }

                        @Override
                        protected void onPostExecute(ResponseResult result) {
                            super.onPostExecute(result);
                            dialog.dismiss();
                            if (result.isOK()) {
                                Intent intent = new Intent(mContext, GuideContentAcvitity.class);
                                Bundle bun = new Bundle();
                                // The guide travels as a Serializable extra under key guide; the
                                // cast matches the object stored in doInBackground for status 200.
                                bun.putSerializable("guide",(Guide)result.getResultObject());
                                intent.putExtras(bun);
                                mContext.startActivity(intent);
                            } else {
                                ToastHelper.showShort(mContext, result.getMessage());
                            }
                        }

                        @Override
                        protected ResponseResult doInBackground(Void... voids) {
                            ResponseResult result = new ResponseResult();
                            // The access token is read on the background thread and sent with the
                            // request; the charset argument is null here.
                            String token = SharedPreferencesHelper.getAccessToken(mContext);
                            try {
                                JSONObject jsonObject = HttpUtil.request(Constants.GUIDE, "GET", params, token, null);
                                Integer status = jsonObject.getInt("status");
                                String message = jsonObject.getString("message");

                                result.setStatus(status);
                                result.setMessage(message);
                                // For other statuses only status and message are set and no guide
                                // is parsed.
                                if (status == 200) {
                                    Gson gson = new Gson();
                                    Guide guide = gson.fromJson(jsonObject.getJSONObject("guide").toString(), Guide.class);
                                    result.setResultObject(guide);
                                }

                            } catch (JSONException e) {
                                // A JSON error, including a missing guide object, replaces the
                                // result with serverError.
                                result = ResponseResult.serverError();
                            }
                            return result;
                        }
                    }.execute();
                }
            });

            ImageLoaderHelper imageLoaderHelper = new ImageLoaderHelper(mContext);
            imageLoaderHelper.displayImage(comment.getGuidePortrait(), portrait);
        } else {
            ImageLoaderHelper imageLoaderHelper = new ImageLoaderHelper(mContext);
            imageLoaderHelper.displayImage(comment.getTravellerPortrait(), portrait);
        }

        // Lights the first N icons for a total of N and sets the matching word; e.g. total 3 fills
        // one, two and three and shows normal. Totals outside 1 to 5 leave all icons at the layout
        // default and the label unset.
        if(comment.getTotal() == 1){
            one.setImageResource(R.mipmap.tiger_oil_select);
            oilText.setText(bad);
        } else if(comment.getTotal() == 2){
            one.setImageResource(R.mipmap.tiger_oil_select);
            two.setImageResource(R.mipmap.tiger_oil_select);
            oilText.setText(bad);
        } else if(comment.getTotal() == 3){
            one.setImageResource(R.mipmap.tiger_oil_select);
            two.setImageResource(R.mipmap.tiger_oil_select);
            three.setImageResource(R.mipmap.tiger_oil_select);
            oilText.setText(normal);
        } else if(comment.getTotal() == 4){
            one.setImageResource(R.mipmap.tiger_oil_select);
            two.setImageResource(R.mipmap.tiger_oil_select);
            three.setImageResource(R.mipmap.tiger_oil_select);
            four.setImageResource(R.mipmap.tiger_oil_select);
            oilText.setText(good);
        } else if(comment.getTotal() == 5){
            one.setImageResource(R.mipmap.tiger_oil_select);
            two.setImageResource(R.mipmap.tiger_oil_select);
            three.setImageResource(R.mipmap.tiger_oil_select);
            four.setImageResource(R.mipmap.tiger_oil_select);
            five.setImageResource(R.mipmap.tiger_oil_select);
            oilText.setText(veryGood);
        }

        content.setText(comment.getComment());
        name.setText(comment.getNickName());
        // A null time shows as empty; otherwise the value is taken as milliseconds since the epoch
        // and formatted with sf.
        date.setText(comment.getCommentTime() == null ? "" : sf.format(new Date(comment.getCommentTime())));

        return view;
    }
}
