/*
 * Shows the images passed in the intent in a pager, with a title of the form position/total and
 * the current image's description. Page changes post the page position to the updateTitle handler,
 * which records the current position and file id. The "+" action-bar button opens a popup whose
 * delete entry calls GuideLoader.submitGuideAction with that file id; on success the image is
 * removed from the list and the list is returned with result code 102. Listeners added through
 * registerMainOnTouchListener see each touch before normal dispatch, and the popup uses one to
 * close itself on the next touch.
 */
package com.pelnovel.traveller.guide.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.adapter.PhotographyImagePagerAdapter;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.bean.PelnovelFile;
import com.pelnovel.traveller.guide.listener.TouchEvent;
import com.pelnovel.traveller.guidecallback.GuideLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 向导相片描述修改
 */

public class ImagesUpdateDescActivity extends Activity implements View.OnClickListener {

    /**
     * From the "images" extra; indexed by page position, so it needs an entry for every position
     * the pager or the handler reports.
     */
    ArrayList<PelnovelFile> images;
    /**
     * Start page from the "position" extra, 0 if absent.
     */
    int index;
    RelativeLayout actionbar;
    TextView titleTx;
    TextView submit;
    LinearLayout back;
    TextView description;
    PopupWindow mPopupWindow;
    /**
     * Set only by updateTitle; used as the index to remove after a successful delete.
     */
    int currentImagePosition;


    Activity activity = this;
    String title;
    /**
     * File id of the image last shown by updateTitle; sent as the delete target.
     */
    Long fileId;
    boolean allowDel = false;

    /**
     * Runs on the main thread and takes the page position in msg.what. It sets
     * currentImagePosition and fileId together, so both refer to the same image whenever a delete
     * starts.
     */
    final Handler updateTitle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int position = msg.what;
            currentImagePosition = position;
            // Integer addition happens before string concatenation, so position 2 with 5 images
            // gives "3/5", not "21/5".
            title = position + 1 + "/" + images.size();
            String descrption = images.get(position).getFileDesc();
            fileId = images.get(position).getId();
            description.setText(descrption);
            titleTx.setText(title);
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photography_image_display);
        images = (ArrayList<PelnovelFile>) getIntent().getSerializableExtra(
                "images");
        index = getIntent().getIntExtra("position", 0);
        allowDel = getIntent().getBooleanExtra("allowDel", false);
        actionbar = (RelativeLayout) findViewById(R.id.photography_actionbar);
        titleTx = (TextView) this.findViewById(R.id.photography_image_info);
        submit = (TextView) findViewById(R.id.photography_actionbar_submit);
        back = (LinearLayout) findViewById(R.id.photography_action_back);
        description = (TextView) findViewById(R.id.phtography_image_description_tx);
        ImageView delButton = (ImageView) findViewById(R.id.image_pager_cell_del);

        if (allowDel) {
            delButton.setVisibility(View.VISIBLE);
        } else {
            delButton.setVisibility(View.GONE);
        }
        ViewPager pager = (ViewPager) findViewById(R.id.loop_view_pager);
        PhotographyImagePagerAdapter adapter = new PhotographyImagePagerAdapter(
                images) {
            @Override
            protected void updateUI(int position, Long id) {
                Message msg = new Message();
                msg.what = index;
                updateTitle.sendMessage(msg);
            }
        };

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Message msg = new Message();
                msg.what = position;
                updateTitle.sendMessage(msg);
            }

        });
        pager.setAdapter(adapter);

        // Setting current pager item
        // Note that you should set the current viewing page after setting the
        // adapter
        pager.setCurrentItem(index);
        adapter.notifyDataSetChanged();

        // The action-bar submit text becomes a large "+" that opens the popup menu.
        submit.setTextSize(36);
        submit.setText("+");
        submit.setOnClickListener(this);

        // action_back
        back.setOnClickListener(this);
    }

    /**
     * Creates the popup when none exists; an existing one is only dismissed here and onClick shows
     * it again, so repeated taps reuse the same popup.
     */
    private void getPopupWindowInstance() {
        if (null != mPopupWindow) {
            mPopupWindow.dismiss();
        } else {
            initPopuptWindow();
        }
    }

    /**
     * Builds the popup from its layout, wires its add and delete entries to onClick, sets the
     * delete label, and registers a touch listener that closes it.
     */
    private void initPopuptWindow() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View popupWindow = inflater.inflate(R.layout.photography_popuwindow,
                null);
        mPopupWindow = new PopupWindow(popupWindow,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        LinearLayout popAdd = (LinearLayout) popupWindow
                .findViewById(R.id.photography_pop_add);
        popAdd.setOnClickListener(this);
        LinearLayout popDelete = (LinearLayout) popupWindow
                .findViewById(R.id.photography_pop_delete);
        TextView tx = (TextView) popupWindow
                .findViewById(R.id.photography_pop_delete_text);
        tx.setText("\u5220\u9664\u56fe\u7247");
        popDelete.setOnClickListener(this);
        // On the first touch while the popup is showing, the listener dismisses it, clears
        // mPopupWindow so the next tap builds a new one, and unregisters itself.
        registerMainOnTouchListener(new TouchEvent() {
            @Override
            public boolean onTouch(MotionEvent ev) {
                if ((mPopupWindow != null) && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                    unregisterMainOnTouchListener(this);
                }
                // dispatchTouchEvent discards this return value.
                return activity.onTouchEvent(ev);
            }

        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Iterates over a copy so a listener can unregister itself during the loop without a
        // ConcurrentModificationException.
        for (TouchEvent event : new ArrayList<TouchEvent>(this.onTouchListeners)) {
            event.onTouch(ev);
        }

        // Listeners cannot consume the event; normal dispatch follows them.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called for every touch by dispatchTouchEvent, in registration order.
     */
    private ArrayList<TouchEvent> onTouchListeners = new ArrayList<TouchEvent>();

    public void registerMainOnTouchListener(TouchEvent listener) {
        onTouchListeners.add(listener);
    }

    public void unregisterMainOnTouchListener(TouchEvent listener) {
        onTouchListeners.remove(listener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.photography_action_back:
                activity.finish();
                break;
            case R.id.photography_actionbar_submit:
                getPopupWindowInstance();
                // Shown just below the button, shifted 20 pixels to the right.
                mPopupWindow.showAsDropDown(view, 20, 0);
                break;
            case R.id.photography_pop_delete:

                GuideLoader guideLoader = new GuideLoader() {

                    @Override
                    public void onLoadStart() {

                    }

                    @Override
                    public void onGuideResult(Guide guide, ResponseResult result) {
                        // On success the image at currentImagePosition is removed from the local
                        // list and the shortened list is returned as the "images" extra with
                        // result code 102; on failure the screen stays open.
                        if (result.isOK()) {
                            Intent intent = new Intent();
                            intent.setClass(activity,
                                    UserPhotographyListActivity.class);
                            Bundle bundle = new Bundle();
                            images.remove(currentImagePosition);
                            bundle.putSerializable("images", images);
                            intent.putExtras(bundle);
                            setResult(102, intent);
                            activity.finish();
                        }
                    }

                    @Override
                    public void onGuideLoadFailed(Guide guide) {

                    }
                };
                // Deletes the image whose id updateTitle last recorded.
                guideLoader.submitGuideAction(fileId, activity);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ImagesUpdateDescActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ImagesUpdateDescActivity");
        MobclickAgent.onPause(this);
    }
}
