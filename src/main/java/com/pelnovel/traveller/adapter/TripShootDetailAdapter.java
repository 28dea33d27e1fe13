/*
 * Lists the comments on a note. Each row shows the author's avatar, name and short date, an
 * optional "@name" prefix for replies, and like and dislike counts whose icons reflect the current
 * user's vote. Tapping either icon sends a signed-out user to LoginActivity. Otherwise it disables
 * both icons, posts the vote in the background and, back on the main thread, uses the returned
 * feel to adjust the counts, flags and icons in both the shared data list and that row's views
 * before re-enabling the icons. A returned type of 1 means liked, 2 means disliked, and no feel
 * object means the vote was withdrawn.
 */
package com.pelnovel.traveller.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.bean.SocialComment;
import com.pelnovel.traveller.bean.SocialFeel;
import com.pelnovel.traveller.bean.notes.FeelType;
import com.pelnovel.traveller.ui.activity.LoginActivity;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TripShootDetailAdapter extends BaseAdapter {

    Context mContext;
    Long targetId;
    int id;
    List<SocialComment> data = new ArrayList<SocialComment>();

    public TripShootDetailAdapter(Context mContext, List<SocialComment> data, int id, Long targetId) {
        this.mContext = mContext;
        this.data = data;
        this.id = id;
        this.targetId = targetId;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The fresh holder is kept only when a row is inflated; for a recycled row it is replaced
        // by the holder tagged on that view.
        CommentHolder holder = new CommentHolder();
        SocialComment comment = data.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.trip_shoot_detail_comment_listitem, parent, false);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.trip_shoot_detail_comment_listitem_layout);
            holder.headImage = (ImageView) convertView.findViewById(R.id.trip_shoot_detail_comment_listitem_head_sculpture);
            holder.nameTxt = (TextView) convertView.findViewById(R.id.trip_shoot_detail_comment_listitem_name);
            holder.contentTxt = (TextView) convertView.findViewById(R.id.trip_shoot_detail_comment_listitem_content);
            holder.contentToTxt = (TextView) convertView.findViewById(R.id.trip_shoot_detail_comment_listitem_contentTo);
            holder.timeTxt = (TextView) convertView.findViewById(R.id.trip_shoot_detail_comment_listitem_time);

            holder.likeImg = (ImageView) convertView.findViewById(R.id.trip_shoot_detail_comment_listitem_like_img);
            holder.likeCountTxt = (TextView) convertView.findViewById(R.id.trip_shoot_detail_comment_listitem_like_count);

            holder.notLikeImg = (ImageView) convertView.findViewById(R.id.trip_shoot_detail_comment_listitem_notlike_img);
            holder.notLikeCountTxt = (TextView) convertView.findViewById(R.id.trip_shoot_detail_comment_listitem_notlike_count);

            // Tagging the holder lets a recycled row skip the view lookups.
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }
        ImageLoaderHelper.displayImage(comment.getUserIcon(), holder.headImage);
        holder.nameTxt.setText(comment.getFullName());
        holder.timeTxt.setText(comment.getShortDate());


        holder.likeCountTxt.setText(String.valueOf(comment.getGood()));
        holder.notLikeCountTxt.setText(String.valueOf(comment.getShit()));
        // The prefix is cleared explicitly when there is no target, because a recycled row may
        // still show an earlier reply prefix.
        if (TextUtils.isEmpty(comment.getTargetFullName())) {
            holder.contentToTxt.setText("");
            holder.contentTxt.setText(comment.getContent());
        } else {
            holder.contentToTxt.setText("@" + comment.getTargetFullName() + " ");
            holder.contentTxt.setText(comment.getContent());
        }

        // A null vote flag counts as false, so a comment the user never voted on shows both icons
        // unselected.
        Boolean ifShit = comment.getShitComment() != null && comment.getShitComment() ? true : false;
        Boolean ifGood = comment.getGoodComment() != null && comment.getGoodComment() ? true : false;
        // Good is checked first, so if both flags are true the row shows as liked. Every branch
        // sets both icons so a recycled row never keeps a previous row's icon state.
        if (ifGood) {
            holder.likeImg.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.liked));
            holder.notLikeImg.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.shit));
        } else if (ifShit) {
            holder.likeImg.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.like));
            holder.notLikeImg.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.shited));
        } else {
            holder.likeImg.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.like));
            holder.notLikeImg.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.shit));

        }
        // The listeners are rebuilt per bind and hold this row's position and views, so the async
        // result updates the widgets that started it.
        holder.likeImg.setOnClickListener(new LikeClickListener(position, holder.likeCountTxt, holder.likeImg, holder.notLikeCountTxt, holder.notLikeImg));
        holder.notLikeImg.setOnClickListener(new DislikeClickListener(position, holder.likeCountTxt, holder.likeImg, holder.notLikeCountTxt, holder.notLikeImg));
        return convertView;
    }


    /**
     * Holds the views of the row it was created for, so the request it starts can update that
     * row's counts and icons.
     */
    private class LikeClickListener implements View.OnClickListener {
        TextView likeCountView;
        ImageView likeImage;
        int position;
        TextView notLikeCountView;
        ImageView notLikeImage;

        public LikeClickListener(int position, TextView likeCountView, ImageView likeImage, TextView notLikeCountView, ImageView notLikeImage) {
            this.position = position;
            this.likeCountView = likeCountView;
            this.likeImage = likeImage;
            this.notLikeCountView = notLikeCountView;
            this.notLikeImage = notLikeImage;
        }

        public void onClick(View paramView) {
            if (!isSigned()) {
                mContext.startActivity(new Intent(mContext, LoginActivity.class));
                return;
            } else {
                // Both icons are disabled until handleResult runs, which blocks a second request
                // for the same comment while one is in flight. A signed-out tap returns before
                // this point, so it leaves them enabled.
                likeImage.setClickable(false);
                notLikeImage.setClickable(false);
                // feel type "1" marks a like
                likeOrShitCommnet(position, "1", likeCountView, likeImage, notLikeCountView, notLikeImage);
            }
        }
    }

    private class DislikeClickListener implements View.OnClickListener {

        int position;
        TextView likeCountView;
        ImageView likeImage;
        TextView notLikeCountView;
        ImageView notLikeImage;

        public DislikeClickListener(int position, TextView likeCountView, ImageView likeImage, TextView notLikeCountView, ImageView notLikeImage) {
            this.position = position;
            this.likeCountView = likeCountView;
            this.likeImage = likeImage;
            this.notLikeCountView = notLikeCountView;
            this.notLikeImage = notLikeImage;
        }

        @Override
        public void onClick(View paramView) {
            if (!isSigned()) {
                mContext.startActivity(new Intent(mContext, LoginActivity.class));
                return;
            } else {
                likeImage.setClickable(false);
                notLikeImage.setClickable(false);
                // feel type "2" marks a dislike
                likeOrShitCommnet(position, "2", likeCountView, likeImage, notLikeCountView, notLikeImage);
            }

        }
    }

    /**
     * The background step posts notesId, commentId and the feel type with the stored access token
     * to notesCommentFeelUrl. Only a 200 status fills the result with the message, the status and
     * the parsed SocialFeel. Any other status returns the empty ResponseResult, and a JSON failure
     * returns ResponseResult.errorResult(). The UI update happens in handleResult on the main
     * thread.
     */
    public void likeOrShitCommnet(final int position, final String feelType, final TextView likeCountView, final ImageView likeImage, final TextView notLikeCountView, final ImageView notLikeImage) {
        new AsyncTask<Void, Void, ResponseResult>() {
            @Override
            protected ResponseResult doInBackground(Void... params) {

                // This reads the shared list on the background thread, at the position captured
                // when the row was bound.
                SocialComment sc = data.get(position);
                Long commentId = sc.getId();
                Long notesId = sc.getNoteId();
                ResponseResult result = new ResponseResult();
                String token = PreferenceUtil.getAccessToken(mContext);
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("notesId", notesId);
                parameters.put("commentId", commentId);
                parameters.put("type", feelType);
                try {
                    JSONObject jsObj = HttpHelper.requestJson(ApiUrls.notesCommentFeelUrl, "POST", parameters, token, "UTF-8");
                    Integer status = jsObj.getInt("status");
                    String message = jsObj.getString("message");
                    // For a non-200 status nothing is copied into the result, so whatever
                    // ResponseResult reports by default decides which branch handleResult takes.
                    if (status == 200) {
                        Gson gson = new Gson();
                        result.setMessage(message);
                        result.setStatus(status);
                        // A missing "feel" key makes get throw JSONException, which yields the
                        // error result. A JSON null turns into the string "null", which Gson
                        // parses to null, so that case is handled as a withdrawn vote.
                        SocialFeel feel = gson.fromJson(jsObj.get("feel").toString(), SocialFeel.class);
                        result.setResultObject(feel);
                    }
                } catch (JSONException e) {
                    return ResponseResult.errorResult();
                }
                return result;
            }

            // This runs on the main thread and delegates all view and data updates to
            // handleResult.
            protected void onPostExecute(ResponseResult result) {
                handleResult(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected void handleResult(ResponseResult result) {
                super.onPostExecute(result);
                if (result.isOK()) {

                    // The old counts and flags are read before any change, so each adjustment is
                    // measured from the state before the vote.
                    SocialComment sc = data.get(position);
                    int oldGoodCount = sc.getGood();
                    int oldShitCount = sc.getShit();
                    Boolean ifShit = sc.getShitComment() != null && sc.getShitComment() ? true : false;
                    Boolean ifGood = sc.getGoodComment() != null && sc.getGoodComment() ? true : false;
                    if (null != result.getResultObject()) {
                        SocialFeel socialFeel = (SocialFeel) result.getResultObject();
                        FeelType type = socialFeel.getType();
                        // For a like: if the user had disliked, the dislike count drops by one,
                        // and the like count rises only if they had not already liked. For
                        // example, a disliked comment with 3 likes and 5 dislikes becomes 4 likes
                        // and 4 dislikes.
                        if (type.getValue() == 1) {
                            if (ifShit) {
                                notLikeCountView.setText(String.valueOf(oldShitCount - 1));
                                data.get(position).setShit(oldShitCount - 1);
                            }
                            if (!ifGood) {
                                likeCountView.setText(String.valueOf(oldGoodCount + 1));
                                data.get(position).setGood(oldGoodCount + 1);
                            }
                            data.get(position).setGoodComment(true);
                            data.get(position).setShitComment(false);
                            likeImage.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.liked));
                            notLikeImage.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.shit));
                        } else if (type.getValue() == 2) {
                            if (ifGood) {
                                likeCountView.setText(String.valueOf(oldGoodCount - 1));
                                data.get(position).setGood(oldGoodCount - 1);
                            }
                            if (!ifShit) {
                                notLikeCountView.setText(String.valueOf(oldShitCount + 1));
                                data.get(position).setShit(oldShitCount + 1);
                            }
                            data.get(position).setGoodComment(false);
                            data.get(position).setShitComment(true);
                            likeImage.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.like));
                            notLikeImage.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.shited));
                        }
                    } else {
                        if (ifGood) {
                            likeCountView.setText(String.valueOf(oldGoodCount - 1));
                            data.get(position).setGood(oldGoodCount - 1);
                        }
                        if (ifShit) {
                            notLikeCountView.setText(String.valueOf(oldShitCount - 1));
                            data.get(position).setShit(oldShitCount - 1);
                        }
                        data.get(position).setGoodComment(false);
                        data.get(position).setShitComment(false);
                        likeImage.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.like));
                        notLikeImage.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.shit));
                    }
                } else {
                    // On failure, the counts, flags and icons are left unchanged and only the
                    // server or error message is shown.
                    UiHelper.showShortToast(mContext, result.getMessage());
                }
                // Both icons are re-enabled on every path through handleResult, ending the lock
                // set when the click started the request.
                likeImage.setClickable(true);
                notLikeImage.setClickable(true);
            }

        }.execute();
    }

    /**
     * The login state is read from stored preferences on each tap, so signing in takes effect
     * without rebuilding the list.
     */
    private boolean isSigned() {
        return PreferenceUtil.isLoggedInStatus(mContext);
    }

    /**
     * Caches one row's views so that getView fills a recycled row without looking them up again.
     */
    public class CommentHolder {

        LinearLayout layout;
        ImageView headImage;
        TextView nameTxt;
        TextView contentTxt;
        TextView contentToTxt;
        TextView timeTxt;
        ImageView likeImg;
        TextView likeCountTxt;
        ImageView notLikeImg;
        TextView notLikeCountTxt;
    }
}
