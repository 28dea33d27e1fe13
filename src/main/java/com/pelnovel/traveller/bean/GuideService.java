/*
 * Loads one guide by id in the background and passes it to subclass callbacks. getGuideById shows
 * a loading dialog and sends a GET with the id to the guide-info endpoint. It reads status and
 * message, and on an OK status it turns the guide object into a Guide with Gson. Back on the main
 * thread it dismisses the dialog, stores the result object in the shared guide field, then calls
 * notifyChangeForSuccess on OK or shows the message and calls notifyChangeForFail otherwise.
 */
package com.pelnovel.traveller.bean;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.pelnovel.traveller.util.Constants;
import com.pelnovel.traveller.util.HttpUtil;
import com.pelnovel.traveller.util.UiHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GuideService {
    /**
     * Replaced on every completed request with whatever result object the response holds.
     */
    Guide guide = null;

    public void setGuide(Guide guide) {
        this.guide = guide;
    }

    public void getGuideById(final Long guideId, final Activity activity) {
        new AsyncTask<Void, Void, ResponseResult>() {
            Dialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = UiHelper.showLoadingDialog(activity);
            }

            @Override
            protected void onPostExecute(ResponseResult result) {
                super.onPostExecute(result);
                dialog.dismiss();
                setGuide((Guide)result.getResultObject());
                // The guide is stored before the status check, so the failure path also receives
                // the result object, which doInBackground sets only for an OK status.
                if (HttpUtil.SC_OK == result.getStatus()) {
                    notifyChangeForSuccess((Guide) result.getResultObject(), result);
                } else {
                    UiHelper.showShortToast(activity, result.getMessage());
                    notifyChangeForFail((Guide) result.getResultObject());
                }
            }

            @Override
            protected ResponseResult doInBackground(Void... voids) {
                ResponseResult result = new ResponseResult();
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("guideId", guideId);
                try {
                    JSONObject jsonObject = HttpUtil.request(Constants.GUIDE_INFO, "GET", params, null, "UTF-8");
                    // org.json's getInt and getString throw JSONException when a key is missing,
                    // which sends control to the catch block below.
                    result.setStatus(jsonObject.getInt("status"));
                    result.setMessage(jsonObject.getString("message"));
                    if (result.getStatus() == HttpUtil.SC_OK) {
                        JSONObject guideJo = jsonObject.getJSONObject("guide");
                        Gson gson = new Gson();
                        Guide g = gson.fromJson(guideJo.toString(), Guide.class);
                        // The field is set only by onPostExecute on the main thread.
                        result.setResultObject(g);
                    }
                } catch (JSONException e) {
                    // A parse failure does not propagate; the result is handed to HttpUtil's
                    // internal-server-error helper and still returned.
                    HttpUtil.setScInternalServerErrorResponse(result, activity);

                }
                return result;
            }
        }.execute();
    }

    public abstract void preExecute();

    public abstract void notifyChangeForSuccess(Guide guide, ResponseResult result);

    public abstract void notifyChangeForFail(Guide guide);
}
