/*
 * Shows one tab of the user's messages from a list passed in the arguments under "message". Tab 0
 * keeps messages whose type value is 0 and tab 1 keeps those whose type value is 1. An empty
 * result shows an empty-state view; otherwise an adapter fills the list and a scroll listener
 * turns the parent's pull-to-refresh on only at the top. Tapping a message starts a background GET
 * that marks it read on the server, then hands the message straight to PushActionHandler to open
 * its action without waiting for the reply.
 */
package com.pelnovel.traveller.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.adapter.MyMessageListAdapter;
import com.pelnovel.traveller.bean.Message;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.ui.activity.refresh.PullRefreshLayout;
import com.pelnovel.traveller.ui.cloudpush.PushActionHandler;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageListFragment extends Fragment {

    Context context;
    View view;
    /**
     * Tab index set only through setPosition; it must be set before onCreateView because the
     * filter reads it there.
     */
    int position;

    PullRefreshLayout refreshLayout;
    LinearLayout myLayout;
    MyMessageListAdapter messageListAdapter;
    ListView listView;
    ArrayList<Message> messageList = new ArrayList<Message>();
    /**
     * Boxed Boolean; calling ifNews() before setIfNews unboxes null and throws
     * NullPointerException. It plays no part in the filtering.
     */
    Boolean ifNews;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_list_fragment, container, false);
        context = getActivity();

        Bundle bundle = getArguments();
        myLayout = (LinearLayout)view.findViewById(R.id.my_layout);
        listView = (ListView)view.findViewById(R.id.listview);
        // The arguments must hold a serializable message list under "message"; a null list would
        // throw in the loop below.
        messageList = (ArrayList<Message>) bundle.getSerializable("message");

        final ArrayList<Message> filterMessageList = new ArrayList<Message>();

        for (Message message : messageList) {
             if (position == 0) {
                // Messages whose type value is neither 0 nor 1 appear in neither tab. Example: a
                // type-1 message shows only when position is 1.
                if (message.getMessageType().getValue() == 0) {
                    filterMessageList.add(message);
                }
            } else if (position == 1) {
                if (message.getMessageType().getValue() == 1) {
                    filterMessageList.add(message);
                }
            }
        }

        if (filterMessageList.size() <= 0) {
            listView.setVisibility(View.GONE);
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.listview_no_data, null);
            ImageView img = (ImageView) linearLayout.findViewById(R.id.listview_no_data_img);
            TextView textView = (TextView)linearLayout.findViewById(R.id.listview_no_data_text);
            img.setImageResource(R.mipmap.no_message);
            textView.setText(container.getResources().getString(R.string.my_message_no_newsdata_text));
            myLayout.addView(linearLayout);
        } else {

            if (position == 0) {
                // The adapter gets true only for tab 0.
                messageListAdapter = new MyMessageListAdapter(getActivity(), filterMessageList, true);
            } else if (position == 1) {
                messageListAdapter = new MyMessageListAdapter(getActivity(), filterMessageList, false);
            }

            listView.setAdapter(messageListAdapter);
            messageListAdapter.notifyDataSetChanged();
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    boolean enable = false;
                    if (listView != null && listView.getChildCount() > 0) {
                        // check if the first item of the list is visible
                        boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                        // check if the top of the first item is visible
                        boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                        // enabling or disabling the refresh layout
                        enable = firstItemVisible && topOfFirstItemVisible;
                    }

                    // Unlike a guarded call, this dereferences refreshLayout directly, so
                    // setRefreshLayout must run before the list first scrolls.
                    refreshLayout.setEnabled(enable);
                }
            });
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The click position indexes the filtered list, which matches the adapter's rows.
                Message pushMessage = filterMessageList.get(position);
                // The read request runs on its own and its result is not awaited. The action below
                // opens immediately, whatever the server replies.
                getMessageRead(filterMessageList.get(position).getId());
                new PushActionHandler().openAction(context, pushMessage);
            }
        });



        return view;
    }

    private void getMessageRead(Long messageId) {

        // Final so the background task can read it. Inside requestMessageRead, the name params
        // means this map, because that method's own parameter is void0; in doInBackground, params
        // is the Void array instead.
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("messageId", messageId);

        new AsyncTask<Void, Void, ResponseResult>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ResponseResult doInBackground(Void... params) {
                // Runs off the main thread, so the blocking HTTP call is allowed here.
                return requestMessageRead(params);
            }

            @Override
            protected void onPostExecute(ResponseResult baseBean) {
                super.onPostExecute(baseBean);
                // handleResult has an empty body, so the response is dropped after the task
                // finishes.
                handleResult(baseBean);
            }

            protected void handleResult(ResponseResult baseBean){

            }

            protected ResponseResult requestMessageRead(Void... void0) {
                // The stored access token is sent with the request to authenticate the read
                // marking.
                String accessToken = PreferenceUtil.getAccessToken(context);

                // 发送请求
                ResponseResult baseBean = new ResponseResult();
                try {
                    // A GET to the read endpoint with messageId as its single parameter, encoded
                    // as UTF-8.
                    JSONObject jsonObject = HttpHelper.requestJson(ApiUrls.userMessageReadUrl, "GET", params, accessToken, "UTF-8");
                    // A missing "status" or "message" key throws JSONException. baseBean is then
                    // replaced by a server-error result (status 500).
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    baseBean.setStatus(status);
                    baseBean.setMessage(message);
                } catch (JSONException e) {
                    baseBean = ResponseResult.jsonError();
                }
                return baseBean;
            }
        }.execute();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Unboxes the stored Boolean.
     */
    public boolean ifNews() {
        return ifNews;
    }

    public void setIfNews(boolean ifNews) {
        this.ifNews = ifNews;
    }

    public PullRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public void setRefreshLayout(PullRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens analytics tracking for this page name; onPause closes the same name.
        MobclickAgent.onPageStart("游客－我的消息");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("游客－我的消息");
    }


}
