/*
 * Runs guide-related HTTP requests off the UI thread and reports them through abstract callbacks
 * that a subclass implements. Each public method builds a one-shot AsyncTask. Its doInBackground
 * calls HttpHelper.requestJson, copies status and message into a ResponseResult and, for status
 * httpOk, parses the guide JSON with Gson. Its onPostExecute then runs handleResult on the UI
 * thread. In the guide-fetching methods, handleResult stores the guide with setGuide and calls
 * onGuideResult, or shows a toast and calls onGuideLoadFailed. A JSONException from the request or
 * parsing becomes a server-error result instead of escaping.
 */
package com.pelnovel.traveller.guidecallback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public method starts a new task, so one instance may have several requests outstanding, all
 * feeding the same callbacks and the same guide field.
 */
public abstract class GuideLoader {
    //The guide handled in this object, not always set
    Guide guide = null;

    //called before a request starts
    public abstract void onLoadStart();

    //callback when the request succeeded, guide may be null
    public abstract void onGuideResult(Guide guide, ResponseResult responseResult);
    //callback when the request failed
    public abstract void onGuideLoadFailed(Guide guide);

    /**
     * Called by the fetch tasks on the UI thread after each response. fetchGuideById,
     * fetchGuideByQuery and fetchCurrentGuide call it even when the request failed.
     */
    public void setGuide(Guide guide) {
        this.guide = guide;
    }

    public void fetchGuideById(Long guideId, final Activity activity) {
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onLoadStart runs on the UI thread before doInBackground, so subclasses may
                // update views there.
                onLoadStart();
            }

            @Override
            protected void onPostExecute(Object o) {
                // The cast holds because doInBackground returns the ResponseResult built by
                // fetchResult.
                ResponseResult responseResult = (ResponseResult) o;
                handleResult(responseResult);
            }

            protected void handleResult(ResponseResult responseResult) {
                super.onPostExecute(responseResult);
                // This runs before the status check, so a failed request replaces guide with
                // whatever result object the response holds.
                setGuide((Guide) responseResult.getResultObject());
                if (HttpHelper.httpOk == responseResult.getStatus()) {
                    onGuideResult((Guide) responseResult.getResultObject(), responseResult);
                }
                else {
                    UiHelper.showShortToast(activity, responseResult.getMessage());
                    onGuideLoadFailed((Guide) responseResult.getResultObject());
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // The Void[] cast succeeds only because execute is given new Void[0]. Calling
                // execute with no arguments would pass an Object[] and throw ClassCastException
                // here.
                return fetchResult((Void[]) params);
            }

            protected ResponseResult fetchResult(Void... voids) {
                ResponseResult responseResult = new ResponseResult();
                // The id is appended as a path segment: id 42 gives guideUrl/42, and a null id is
                // appended as the text null.
                String url = ApiUrls.guideUrl + "/" + guideId;

                try {
                    JSONObject jsonResult = HttpHelper.requestJson(url, "GET", null, null, "UTF-8");
                    // getInt and getString throw JSONException when status or message is missing,
                    // which sends the result to the catch below.
                    responseResult.setStatus(jsonResult.getInt("status"));
                    responseResult.setMessage(jsonResult.getString("message"));

                    // The guide is parsed only for status 200. Any other status leaves the
                    // result object unset.
                    if(responseResult.getStatus() == HttpHelper.httpOk) {
                        JSONObject guideObject = jsonResult.getJSONObject("guide");
                        // Gson parses the guide object's text into a Guide, and toString is needed
                        // because Gson reads JSON text, not org.json objects.
                        Guide guide = new Gson().fromJson(guideObject.toString(), Guide.class);
                        responseResult.setResultObject(guide);
                    }

                } catch (JSONException e) {
                    // A malformed body or a missing status, message or guide key lands here and is
                    // passed to HttpHelper.setInternalServerError with the activity instead of
                    // propagating.
                    HttpHelper.setInternalServerError(responseResult, activity);
                }

                return responseResult;
            }
        };

        asyncTask.execute(new Void[0]);
    }

    /**
     * Works like fetchGuideById, but sends the given id as a guideId request parameter to guideUrl
     * and shows a modal loading dialog instead of calling onLoadStart.
     */
    public void fetchGuideByQuery(Long userId, final Activity activity) {
        AsyncTask asyncTask = new AsyncTask() {
            Dialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Kept in the task so handleResult can dismiss it. Unlike in submitGuideAction,
                // that dismiss is unconditional.
                dialog = UiHelper.showLoadingDialog(activity);
            }

            @Override
            protected void onPostExecute(Object o) {
                ResponseResult responseResult = (ResponseResult) o;
                handleResult(responseResult);
            }

            protected void handleResult(ResponseResult responseResult) {
                super.onPostExecute(responseResult);
                // The dialog is closed before the callbacks, so they run without it on screen.
                dialog.dismiss();
                setGuide((Guide) responseResult.getResultObject());
                if (HttpHelper.httpOk == responseResult.getStatus()) {
                    onGuideResult((Guide) responseResult.getResultObject(), responseResult);
                }
                else {
                    UiHelper.showShortToast(activity, responseResult.getMessage());
                    onGuideLoadFailed((Guide) responseResult.getResultObject());
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return fetchResult((Void[]) params);
            }

            protected ResponseResult fetchResult(Void... voids) {
                ResponseResult responseResult = new ResponseResult();
                String url = ApiUrls.guideUrl;
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("guideId", userId);

                try {
                    JSONObject jsonResult = HttpHelper.requestJson(url, "GET", params, null, "UTF-8");
                    responseResult.setStatus(jsonResult.getInt("status"));
                    responseResult.setMessage(jsonResult.getString("message"));

                    if(responseResult.getStatus() == HttpHelper.httpOk) {
                        JSONObject guideObject = jsonResult.getJSONObject("guide");
                        Guide guide = new Gson().fromJson(guideObject.toString(), Guide.class);
                        // The field is written only by setGuide on the UI thread.
                        responseResult.setResultObject(guide);
                    }

                } catch (JSONException e) {
                    HttpHelper.setInternalServerError(responseResult, activity);
                }

                return responseResult;
            }
        };

        asyncTask.execute(new Void[0]);

    }

    /***
     * Loads the guide of the signed-in user.
     * @param context
     * may be an application context rather than an activity
     */
    public void fetchCurrentGuide(final Context context) {
        // The token is read on the calling thread when the method is called, not when the request
        // runs.
        final String token = PreferenceUtil.getAccessToken(context);
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                onLoadStart();
            }

            @Override
            protected void onPostExecute(Object o) {
                ResponseResult responseResult = (ResponseResult) o;
                handleResult(responseResult);
            }

            protected void handleResult(ResponseResult responseResult) {
                super.onPostExecute(responseResult);
                setGuide((Guide) responseResult.getResultObject());
                if (HttpHelper.httpOk == responseResult.getStatus()) {
                    onGuideResult((Guide) responseResult.getResultObject(), responseResult);
                }
                else {
                    UiHelper.showShortToast(context, responseResult.getMessage());
                    onGuideLoadFailed((Guide) responseResult.getResultObject());
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return fetchResult((Void[]) params);
            }

            protected ResponseResult fetchResult(Void... voids) {
                ResponseResult responseResult = new ResponseResult();

                try {
                    // No id is sent, so the access token is the only per-user input to this
                    // request.
                    JSONObject jsonResult = HttpHelper.requestJson(ApiUrls.authGuideUrl, "GET", null, token, "UTF-8");
                    responseResult.setStatus(jsonResult.getInt("status"));
                    responseResult.setMessage(jsonResult.getString("message"));

                    if(responseResult.getStatus() == HttpHelper.httpOk) {
                        JSONObject guideObject = jsonResult.getJSONObject("guide");
                        Guide guide = new Gson().fromJson(guideObject.toString(), Guide.class);
                        responseResult.setResultObject(guide);
                    }
                } catch (JSONException e) {
                    HttpHelper.setInternalServerError(responseResult, context);
                }

                return responseResult;
            }
        };

        asyncTask.execute(new Void[0]);
    }

    //generic request; the guide field is only updated when the response carries a guide
    public void requestGuide(final String url, final String requestMethod, final HashMap<String, Object> params,
                             final Activity activity) {
        // As in fetchCurrentGuide, the token is captured before the task starts.
        final String token = PreferenceUtil.getAccessToken(activity);
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                onLoadStart();
            }

            @Override
            protected void onPostExecute(Object o) {
                ResponseResult responseResult = (ResponseResult) o;
                handleResult(responseResult);
            }

            protected void handleResult(ResponseResult responseResult) {
                super.onPostExecute(responseResult);

                // Unlike the other fetch methods, a failed request leaves the guide field as it
                // was.
                if (HttpHelper.httpOk == responseResult.getStatus()) {
                    if(responseResult.getResultObject() != null)
                        setGuide((Guide) responseResult.getResultObject());
                    // A 200 response without a guide key still reaches onGuideResult, with no
                    // parsed guide.
                    onGuideResult((Guide) responseResult.getResultObject(), responseResult);
                }
                else {
                    UiHelper.showShortToast(activity, responseResult.getMessage());
                    onGuideLoadFailed((Guide) responseResult.getResultObject());
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return fetchResult((Void[]) params);
            }

            protected ResponseResult fetchResult(Void... voids) {
                ResponseResult responseResult = new ResponseResult();

                try {
                    JSONObject jsonResult = HttpHelper.requestJson(url, requestMethod, params, token, "UTF-8");
                    responseResult.setStatus(jsonResult.getInt("status"));
                    responseResult.setMessage(jsonResult.getString("message"));

                    // The has check lets a 200 response without a guide key count as success.
                    // getJSONObject on a missing key would throw JSONException and route the
                    // result to setInternalServerError.
                    if(responseResult.getStatus() == HttpHelper.httpOk && jsonResult.has("guide")) {
                        JSONObject guideObject = jsonResult.getJSONObject("guide");
                        Guide guide = new Gson().fromJson(guideObject.toString(), Guide.class);
                        responseResult.setResultObject(guide);
                    }
                } catch (JSONException e) {
                    HttpHelper.setInternalServerError(responseResult, activity);
                }

                return responseResult;
            }
        };

        asyncTask.execute(new Void[0]);
    }


    /**
     * Posts the id to guidePhotoDeleteUrl with the access token while a modal loading dialog is
     * shown. Success is reported as onGuideResult with a null guide. A failed result gets no toast
     * and no onGuideLoadFailed, and guide is untouched.
     */
    public void submitGuideAction(final Long id, final Activity activity) {
        AsyncTask asyncTask = new AsyncTask() {
           Dialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = UiHelper.showLoadingDialog(activity);
            }

            @Override
            protected void onPostExecute(Object o) {
                ResponseResult responseResult = (ResponseResult) o;
                handleResult(responseResult);
            }

            protected void handleResult(ResponseResult responseResult) {
                super.onPostExecute(responseResult);
                // The null and isShowing checks let handleResult run even if the dialog was not
                // created or is already closed.
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if(responseResult.isOK()) {
                    onGuideResult(null, responseResult);
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return fetchResult((Void[]) params);
            }

            protected ResponseResult fetchResult(Void... voids) {
                ResponseResult result = new ResponseResult();
                // Here the token is read inside the background step rather than when the method is
                // called.
                String token = PreferenceUtil.getAccessToken(activity);
                String url = ApiUrls.guidePhotoDeleteUrl;
                HashMap<String, Object> params = new HashMap<>();
                params.put("id", id);

                try {
                    JSONObject jsonResult = HttpHelper.requestJson(url, "POST", params, token, "UTF-8");
                    result.setStatus(jsonResult.getInt("status"));
                    result.setMessage(jsonResult.getString("message"));
                }
                catch (JSONException e) {
                    HttpHelper.setInternalServerError(result, activity);
                }
                return result;
            }
        };

        asyncTask.execute(new Void[0]);
    }


    /**
     * Sends username to smsUrl by GET with the access token, with no dialog and no onLoadStart.
     * Only an isOK result is reported, through onGuideResult with a null guide. Failures produce
     * no callback and no toast.
     */
    public void checkUsername(String username, final Context context) {
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Object o) {
                ResponseResult responseResult = (ResponseResult) o;
                handleResult(responseResult);
            }

            protected void handleResult(ResponseResult responseResult) {

                if(responseResult.isOK()) {
                    onGuideResult(null, responseResult);
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return fetchResult((Void[]) params);
            }

            protected ResponseResult fetchResult(Void... voids) {
                ResponseResult result = new ResponseResult();
                String token = PreferenceUtil.getAccessToken(context);
                String url = ApiUrls.smsUrl;

                HashMap<String, Object> params = new HashMap<>();

                params.put("username", username);

                try {
                    JSONObject jsonResult = HttpHelper.requestJson(url, "GET", params, token, "UTF-8");
                    result.setStatus(jsonResult.getInt("status"));
                    result.setMessage(jsonResult.getString("message"));


                } catch (JSONException e) {
                    HttpHelper.setInternalServerError(result, context);
                }
                return result;
            }
        };

        asyncTask.execute(new Void[0]);
    }

}
