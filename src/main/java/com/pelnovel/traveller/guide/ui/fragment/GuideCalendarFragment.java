/*
 * Lets a guide mark available days on a multi-select calendar that runs from now to one year
 * ahead. The view is built once and cached. Building it sets up an empty calendar and starts a
 * guide lookup for the user id kept in preferences, and the result callback reloads the calendar
 * with the stored days that are not in the past. saveCalendar, also reachable through the public
 * listener field, joins the selected days into one string and posts it with the user id in a
 * background task. Both directions go through the shared sf formatter.
 */
package com.pelnovel.traveller.guide.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.squareup.timessquare.CalendarPickerView;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.guidecallback.GuideLoader;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class GuideCalendarFragment extends Fragment {

    /**
     * Inflated once and kept; later onCreateView calls return this same view instead of inflating
     * again.
     */
    View _view;
    CalendarPickerView calendarPickerView;
    Dialog dialog;

    /**
     * Shared by the parsing of loaded days and the formatting of submitted ones, so both
     * directions use the same day-only text form with no time part.
     */
    SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");

    Activity activity = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // On reuse the cached view may still be attached to the container it was first added to.
        // It is detached first, since Android throws when a view that already has a parent is
        // added again.
        if (_view != null) {
            ViewGroup parent = (ViewGroup) _view.getParent();
            if (parent != null) {
                parent.removeView(_view);
            }
        } else {
            _view = inflater.inflate(R.layout.user_calendar_activity, container, false);
            calendarPickerView = (CalendarPickerView) _view.findViewById(R.id.user_calendar_view);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            calendarPickerView.init(new Date(), calendar.getTime())
                    .inMode(CalendarPickerView.SelectionMode.MULTIPLE);
            initView();
        }
        return _view;
    }


    private void initView() {
        String userid = PreferenceUtil.getString(getActivity(), "user_id");
        // The stored id text is converted to a Long for the loader; a non-numeric value makes
        // Long.valueOf throw NumberFormatException.
        Long userId = Long.valueOf(userid);
        GuideLoader loader = new GuideLoader() {

            @Override
            public void onLoadStart() {
                dialog = UiHelper.showLoadingDialog(getActivity());
            }

            @Override
            public void onGuideResult(Guide guide, ResponseResult result) {
                Date today = new Date();
                ArrayList<String> calendarDays = guide.getCalendarList(true);
                List<Date> list = new ArrayList<>();
                Date date = null;
                for (String str : calendarDays) {
                    try {
                        date = sf.parse(str);
                        // Parsed days fall at midnight, while today holds the current time. Days
                        // not before that moment are kept, and so is an entry for the current day
                        // itself.
                        if (!date.before(today) || sf.format(date).equals(sf.format(today))) {
                            list.add(date);
                        }
                    } catch (ParseException e) {
                        // An unreadable entry is only logged; it is dropped and the loop goes on
                        // with the rest.
                        e.printStackTrace();
                    }
                }
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.YEAR, 1);
                calendarPickerView.setCustomDayView(new com.squareup.timessquare.DefaultDayViewAdapter());
                calendarPickerView.setDecorators(Collections.emptyList());
                // Initializing the picker again with a fresh one-year range replaces the empty
                // selection set in onCreateView with the filtered days.
                calendarPickerView.init(new Date(), calendar.getTime())
                        .inMode(CalendarPickerView.SelectionMode.MULTIPLE)
                        .withSelectedDates(list);

                if (dialog != null){
                    dialog.dismiss();
                }
            }

            @Override
            public void onGuideLoadFailed(Guide guide) {

            }
        };
        loader.fetchGuideById(userId, getActivity());
    }

    /**
     * 将选中的日期提交到服务器
     */
    public void saveCalendar() {
        // Builds the semicolon-joined list. With three selected days the loop appends the first
        // two with a trailing ';' and the last without, giving 'a;b;c'; no selection leaves an
        // empty string.
        StringBuilder calendarDays = new StringBuilder();
        List<Date> dates  = calendarPickerView.getSelectedDates();
        final int length = dates.size();
        for (int i = 0; i < dates.size(); i++) {
            if (i < length -1) {
                calendarDays.append(sf.format(dates.get(i)) + ";");
            } else {
                calendarDays.append(sf.format(dates.get(i)));
            }
        }
        final Map<String, String> params = new HashMap<String, String>();

        // The id is sent as the stored text, unlike initView, which parses it to a Long.
        String userID = PreferenceUtil.getString(getActivity(), "user_id");
        params.put("calendar", calendarDays.toString());
        params.put("userId", userID);
        // onPreExecute runs on the UI thread and shows the loading dialog, doInBackground performs
        // the POST off it, and onPostExecute returns to the UI thread to show the outcome.
        AsyncTask<Void, Void, ResponseResult> task = new AsyncTask<Void, Void, ResponseResult>() {

            Dialog loadingDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog = UiHelper.showLoadingDialog(getActivity());
            }

            @Override
            protected ResponseResult doInBackground(Void... voids) {
                return requestResult(voids);
            }

            @Override
            protected void onPostExecute(ResponseResult result) {
                handleResult(result);
            }

            // Copies status and message from the reply into a fresh result; a reply missing either
            // field raises JSONException and yields ResponseResult.jsonError() instead.
            protected ResponseResult requestResult(Void... voids) {
                ResponseResult result = new ResponseResult();
                String accessToken = PreferenceUtil.getAccessToken(getActivity());
                try {
                    JSONObject json = HttpHelper.requestJson(ApiUrls.guideCalendarUrl, "POST", params, accessToken, "UTF-8");
                    Integer status = json.getInt("status");
                    String msg = json.getString("message");
                    result.setStatus(status);
                    result.setMessage(msg);
                } catch (JSONException e) {
                    result = ResponseResult.jsonError();
                }
                return result;
            }

            // Shows whatever message the result carries, success or not, then closes the dialog
            // opened in onPreExecute.
            protected void handleResult(ResponseResult result) {
                super.onPostExecute(result);
                UiHelper.showShortToast(getActivity(), result.getMessage());
                loadingDialog.dismiss();
            }

        };

        task.execute();
    }


    /**
     * Public so a host screen can attach it to its save control; each click starts a new save
     * task.
     */
    public View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveCalendar();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause bracket the time this page is visible for the
        // analytics library.
        MobclickAgent.onPageStart("向导－日历");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("向导－日历");
    }
}
