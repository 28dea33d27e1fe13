/*
 * Turns a list of Comment objects into rating rows, each showing a portrait, a name, a date, a
 * score of one to five icons with a text label, and the comment text. The isUser flag is true
 * unless the three-argument constructor says otherwise, and it picks which side is shown: either
 * the guide's portrait and name, with the portrait tappable, or the traveller's portrait and
 * nickname. Tapping a guide portrait runs an AsyncTask that shows a loading dialog and fetches the
 * guide by id using the stored access token. On success it opens GuideContentAcvitity with the
 * guide's id; on failure it shows the server message in a toast.
 */
package com.pelnovel.traveller.adapter;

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
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UserCommentListAdapter extends BaseAdapter {

    Context mContext;
    List<Comment> comments;
    /**
     * Labels for the score: totals 1 and 2 both use bad, 3 uses normal, 4 uses good and 5 uses
     * veryGood.
     */
    private String bad = "差";
    private String normal = "一般";
    private String good = "好";
    private String veryGood = "很好";
    /**
     * Defaults to true, so the two-argument constructor builds the guide-side view.
     */
    boolean isUser = true;

    public UserCommentListAdapter(Context context, List<Comment> comments) {
        this.mContext = context;
        this.comments = comments;
    }

    /**
     * isUser is a boxed Boolean that is unboxed on assignment, so passing null throws a
     * NullPointerException.
     */
    public UserCommentListAdapter(Context context, List<Comment> comment, Boolean isUser) {
        this.mContext = context;
        this.comments = comment;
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
        // A new formatter is built on each call, and its pattern prints a four-digit year, a
        // two-digit month and a two-digit day joined by hyphens.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Comment comment = comments.get(position);
        convertView = LayoutInflater.from(mContext).inflate(R.layout.user_comments_list_item, parent, false);
        ImageView userPortrait = (ImageView) convertView.findViewById(R.id.user_comments_list_portrait);
        TextView userName = (TextView) convertView.findViewById(R.id.user_comments_list_name);
        TextView userDate = (TextView) convertView.findViewById(R.id.user_comments_list_date);
        ImageView oilOne = (ImageView) convertView.findViewById(R.id.user_comments_oil_one);
        ImageView oilTwo = (ImageView) convertView.findViewById(R.id.user_comments_oil_two);
        ImageView oilThree = (ImageView) convertView.findViewById(R.id.user_comments_oil_three);
        ImageView oilFour = (ImageView) convertView.findViewById(R.id.user_comments_oil_four);
        ImageView oilFive = (ImageView) convertView.findViewById(R.id.user_comments_oil_five);
        TextView userOil = (TextView) convertView.findViewById(R.id.user_comments_oil_text);
        TextView userComment = (TextView) convertView.findViewById(R.id.user_comments_content);
        if (isUser) {
            // Holds the request parameters for the guide lookup. It is final because the
            // listener's anonymous classes capture it, and it is built once per row rather than
            // once per click.
            final HashMap guideId = new HashMap<>();
            guideId.put("guideId", comment.getGuideId());
            userPortrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new task is made for each click: onPreExecute shows the dialog on the UI
                    // thread, doInBackground calls fetchGuide on a worker thread, and
                    // onPostExecute hands the result to handleResult back on the UI thread.
                    AsyncTask<Void, Void, ResponseResult> task = new AsyncTask<Void, Void, ResponseResult>() {
                        private Dialog dialog;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            dialog = UiHelper.showLoadingDialog(mContext);
                        }

                        @Override
                        protected void onPostExecute(ResponseResult responseResult) {
                            handleResult(responseResult);
                        }

                        protected void handleResult(ResponseResult result) {
                            super.onPostExecute(result);
                            // The dialog is dismissed before the branch, so it closes on both success
                            // and failure.
                            dialog.dismiss();
                            if (result.isOK()) {
                                Intent intent = new Intent(mContext, GuideContentAcvitity.class);
                                Bundle bundle = new Bundle();
                                // The result object is read as a Guide, and fetchGuide stores one
                                // only when the server status is 200.
                                bundle.putLong("guideId", ((Guide) result.getResultObject()).getId());
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                            } else {
                                UiHelper.showShortToast(mContext, result.getMessage());
                            }
                        }

                        protected ResponseResult fetchGuide(Void... params) {
                            ResponseResult result = new ResponseResult();
                            String token = PreferenceUtil.getAccessToken(mContext);
                            try {
                                // The guide id goes out as a GET parameter, and the saved access
                                // token is passed to the request helper along with it.
                                JSONObject jsonObject = HttpHelper.requestJson(ApiUrls.guideBaseUrl, "GET", guideId, token, null);
                                // getInt and getString throw JSONException when a key is missing,
                                // which sends control to the parse-error result below.
                                Integer status = jsonObject.getInt("status");
                                String message = jsonObject.getString("message");
                                result.setStatus(status);
                                result.setMessage(message);
                                // Only a 200 status gets a guide parsed from the guide object; any
                                // other status returns just the status and the message.
                                if (status == 200) {
                                    Guide guide = new Gson().fromJson(jsonObject.getJSONObject("guide").toString(), Guide.class);
                                    result.setResultObject(guide);
                                }
                            } catch (JSONException e) {
                                // On a parse failure, the parse-error result is returned.
                                result = ResponseResult.handleParseError();
                            }
                            return result;
                        }

                        @Override
                        protected ResponseResult doInBackground(Void[] params) {
                            return fetchGuide(params);
                        }
                    };
                    task.execute();

                }
            });
            ImageLoaderHelper.displayImage(comment.getGuidePortrait(), userPortrait);
        } else {
            ImageLoaderHelper.displayImage(comment.getTravellerPortrait(), userPortrait);
        }

        // The score lights that many icons from the left and sets the label. For example, a total
        // of 3 selects the first three icons and shows normal, while any value outside 1 to 5
        // leaves every icon as inflated and the label unset.
        if (comment.getTotal() == 1) {
            oilOne.setImageResource(R.mipmap.tiger_oil_select);
            userOil.setText(bad);
        } else if (comment.getTotal() == 2) {
            oilOne.setImageResource(R.mipmap.tiger_oil_select);
            oilTwo.setImageResource(R.mipmap.tiger_oil_select);
            userOil.setText(bad);
        } else if (comment.getTotal() == 3) {
            oilOne.setImageResource(R.mipmap.tiger_oil_select);
            oilTwo.setImageResource(R.mipmap.tiger_oil_select);
            oilThree.setImageResource(R.mipmap.tiger_oil_select);
            userOil.setText(normal);
        } else if (comment.getTotal() == 4) {
            oilOne.setImageResource(R.mipmap.tiger_oil_select);
            oilTwo.setImageResource(R.mipmap.tiger_oil_select);
            oilThree.setImageResource(R.mipmap.tiger_oil_select);
            oilFour.setImageResource(R.mipmap.tiger_oil_select);
            userOil.setText(good);
        } else if (comment.getTotal() == 5) {
            oilOne.setImageResource(R.mipmap.tiger_oil_select);
            oilTwo.setImageResource(R.mipmap.tiger_oil_select);
            oilThree.setImageResource(R.mipmap.tiger_oil_select);
            oilFour.setImageResource(R.mipmap.tiger_oil_select);
            oilFive.setImageResource(R.mipmap.tiger_oil_select);
            userOil.setText(veryGood);
        }

        userComment.setText(comment.getComment());
        // The name follows the same side as the portrait: the guide's name in user mode, otherwise
        // the traveller's nickname.
        if (isUser) {
            userName.setText(comment.getGuideName());
        } else {
            userName.setText(comment.getNickName());
        }

        // The comment time is read as epoch milliseconds for Date, and a null time shows an empty
        // string instead of failing on unboxing.
        userDate.setText(comment.getCommentTime() == null ? "" : sdf.format(new Date(comment.getCommentTime())));
        return convertView;
    }
}
