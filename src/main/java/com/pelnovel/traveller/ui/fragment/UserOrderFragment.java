/*
 * Shows one tab of a user's order list. onCreateView reads the serialized order list from the
 * arguments under "orders" and keeps the orders whose status matches the tab chosen by position.
 * It then either fills the ListView through UserOrderListAdapter or, when nothing matches, hides
 * the list and adds a no-data message. The host must call setPosition, setIsGuide and
 * setRefreshLayout before the view is created, because onCreateView and the scroll listener read
 * those fields. onResume and onPause report the page to Umeng analytics under a name chosen by
 * isGuide.
 */
package com.pelnovel.traveller.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.adapter.UserOrderListAdapter;
import com.pelnovel.traveller.bean.Order;
import com.pelnovel.traveller.ui.activity.refresh.PullRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class UserOrderFragment extends Fragment {
	ListView orderListView;
	/**
	 * Tab index set by the host: 1, 2 and 3 keep orders with that exact status value, 4 keeps
	 * statuses 4, 5 and 6, and any other value keeps every order.
	 */
	int position;
	View view;
	/**
	 * Supplied by the host through setRefreshLayout; the scroll listener enables or disables it,
	 * so it must be set before the list can scroll.
	 */
	PullRefreshLayout refreshLayout;
	LinearLayout orderFragment;
    /**
     * Chooses the empty-list message, is passed to the adapter and picks the analytics page name;
     * it is read when the view is built, so set it first.
     */
    boolean isGuide = false;
	ArrayList<Order> orderList = new ArrayList<Order>();
	UserOrderListAdapter userOrderListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.user_order_list_fragment, container,
				false);
		Bundle argMap = getArguments();
		bindViews();
		orderList = (ArrayList<Order>) argMap.getSerializable("orders");
        ArrayList<Order> ongoingList = new ArrayList<Order>();
        // Example: with position 4, orders with statuses 1, 5 and 6 yield a list of the last two;
        // orders whose status is null are dropped from every tab except the catch-all one.
        for(Order order : orderList) {
            if(position == 1) {
                if(order.getOrderStatus() != null && order.getOrderStatus().getValue() == 1) {
                    ongoingList.add(order);
                }
            }else if(position == 2) {
                if(order.getOrderStatus() != null && order.getOrderStatus().getValue() == 2) {
                    ongoingList.add(order);
                }
            }else if(position == 3) {
                if(order.getOrderStatus() != null && order.getOrderStatus().getValue() == 3) {
                    ongoingList.add(order);
                }
            }else if(position == 4) {
                if(order.getOrderStatus() != null && (order.getOrderStatus().getValue() == 4 || order.getOrderStatus().getValue() == 5 || order.getOrderStatus().getValue() == 6)) {
                    ongoingList.add(order);
                }
            }else { // 全部
                ongoingList.add(order);
            }
        }
        // With no matching orders the list is hidden and a no-data view is appended to the root
        // LinearLayout; the scroll listener is not attached in this case.
        if (ongoingList.size() <= 0) {
            this.orderListView.setVisibility(ListView.GONE);
            LinearLayout item_no_data = (LinearLayout) inflater.inflate(
                    R.layout.listview_no_data, null);
            ImageView listViewNoDataImg = (ImageView) item_no_data.findViewById(R.id.listview_no_data_img);
            TextView listViewNoDataText = (TextView) item_no_data.findViewById(R.id.listview_no_data_text);
            listViewNoDataImg.setImageResource(R.mipmap.no_order);
            if(isGuide){
                listViewNoDataText.setText(container.getResources().getString(
                        R.string.order_guide_no_data_text));
            } else {
                listViewNoDataText.setText(container.getResources().getString(
                        R.string.order_no_data_text));
            }
            this.orderFragment.addView(item_no_data);
        } else {
            // The adapter gets the filtered list, not orderList, so it shows only this tab's
            // orders.
            userOrderListAdapter = new UserOrderListAdapter(getActivity(), ongoingList);
            userOrderListAdapter.setIsGuide(isGuide);
            orderListView.setAdapter(userOrderListAdapter);
            userOrderListAdapter.notifyDataSetChanged();

            this.orderListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    boolean enable = false;
                    if (orderListView != null && orderListView.getChildCount() > 0) {
                        // 检查listview第一项是否可见
                        boolean firstItemVisible = orderListView
                                .getFirstVisiblePosition() == 0;
                        // 检查listview第一项的顶部是否在listview顶部
                        boolean topOfFirstItemVisible = orderListView.getChildAt(0)
                                .getTop() == 0;
                        // Both conditions are needed: the first row must be visible with its top
                        // at the list's top.
                        enable = firstItemVisible && topOfFirstItemVisible;
                    }
                    // A pull can start a refresh only when the first row sits fully at the top;
                    // anywhere else a downward drag scrolls the list instead.
                    refreshLayout.setEnabled(enable);
                }
            });
        }

		return view;
	}

	private void bindViews() {
		orderListView = (ListView) view.findViewById(R.id.user_order_list);
		orderFragment = (LinearLayout) view.findViewById(R.id.user_order_list_fragment);
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

    public boolean isGuide() {
        return isGuide;
    }

    public void setIsGuide(boolean isGuide) {
        this.isGuide = isGuide;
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
        // Page start and end use the same isGuide test, so isGuide must not change between
        // onResume and onPause or the page names would not pair up.
        if(isGuide) {
            MobclickAgent.onPageStart("向导－订单列表");
        }else {
            MobclickAgent.onPageStart("游客－个人中心－订单列表");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(isGuide) {
            MobclickAgent.onPageEnd("向导－订单列表");
        }else {
            MobclickAgent.onPageEnd("游客－个人中心－订单列表");
        }
    }
}
