/*
 * Sends HTTP requests to the server and always hands back a JSONObject. On success it is the
 * parsed response body; on a non-200 status or a caught I/O or JSON error it is an object from
 * generateFailResult with status 500 and a message. The deprecated get and post share the one
 * Apache HttpClient configured in the static block, while request opens and disconnects a fresh
 * HttpURLConnection per call. Every request carries a package header and, when a token is given, a
 * Bearer Authorization header. All three block on the network, so callers run them off Android's
 * main thread.
 */
package com.pelnovel.traveller.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.ResponseResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
    /**
     * Equal to the keys generateFailResult writes, which spells them as literals, so renaming
     * either side breaks readers of fail results.
     */
    public static String response_status_key = "status";
    public static String response_message_key = "message";

    /**
     * Every fail result carries this status whatever went wrong, whether a timeout, a 404 or
     * unparsable JSON.
     */
    public static int SC_INTERNAL_SERVER_ERROR = 500;
    public static int SC_OK = 200;
    public static String SUCCESS_RESPONSE_WITH_MESSAGE = "202";

    /**
     * Public and non-final: replacing it changes the client for every later get and post call.
     */
    public static HttpClient httpClient ;

    static {
        HttpParams mHttpParams = new BasicHttpParams();
        // Both timeouts are in milliseconds, 20 seconds each; a stalled connect or read ends in
        // the IOException branch.
        HttpConnectionParams.setConnectionTimeout(mHttpParams, 20000);
        HttpConnectionParams.setSoTimeout(mHttpParams, 20000);
        HttpConnectionParams.setSocketBufferSize(mHttpParams, 8192);
        // Redirects are followed inside execute, so the status checked below is that of the final
        // response.
        HttpClientParams.setRedirecting(mHttpParams, true);
        httpClient = new DefaultHttpClient(mHttpParams);
    }

    /**
     * @deprecated use {@link #request(String, String, Map, String, String)}
     */
    @Deprecated
    public static JSONObject get(String url, String token) {
        // A non-200 status returns a fail result, as post does.
        JSONObject resultJsonObject = new JSONObject();
        StringBuilder urlStringBuilder = new StringBuilder(url);
        StringBuilder entityStringBuilder = new StringBuilder();
        HttpGet httpGet = new HttpGet(urlStringBuilder.toString());
        httpGet.setHeader("package", "com.pelnovel.traveller");

        if (token != null) {
            httpGet.setHeader("Authorization", "Bearer " + token);
        }

        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            // Only exactly 200 is parsed; 201 or 204 are treated as failures.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    // The body is decoded as UTF-8 whatever the server declared; each line is
                    // rejoined with a newline, which JSON parsing tolerates.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpEntity.getContent(), "UTF-8"), 8192);
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        entityStringBuilder.append(line + "\n");
                    }
                    resultJsonObject = new JSONObject(entityStringBuilder.toString());
                }else {
                    resultJsonObject = generateFailResult(SC_INTERNAL_SERVER_ERROR, null);
                }
            }else {
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    // Draining the unused body releases the connection back to the shared client
                    // so later calls can reuse it.
                    httpEntity.consumeContent();
                }
                resultJsonObject = generateFailResult(SC_INTERNAL_SERVER_ERROR, null);
            }
        } catch (IOException e1) {
            // The exception's own message becomes the fail message in place of the default text.
            resultJsonObject = generateFailResult(SC_INTERNAL_SERVER_ERROR, e1.getMessage());
            e1.printStackTrace();
        } catch (JSONException e) {
            resultJsonObject = generateFailResult(SC_INTERNAL_SERVER_ERROR, e.getMessage());
            e.printStackTrace();
        }
        return resultJsonObject;
    }

    /**
     * @deprecated use {@link #request(String, String, Map, String, String)}
     */
    @Deprecated
    public static JSONObject post(String url, String token, Map<String, Object> paramsHashMap, String encoding) {
        JSONObject resultJsonObject = new JSONObject();

        List<NameValuePair> nameValuePairArrayList = new ArrayList<>();
        if (paramsHashMap != null && !paramsHashMap.isEmpty()) {
            for (Map.Entry<String, Object> entry: paramsHashMap.entrySet()){
                // Values must be non-null, since toString is called on each; a null value throws
                // NullPointerException, which none of the catches below handle.
                nameValuePairArrayList.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
            }
        }

        try {
            // An unknown encoding name fails here with UnsupportedEncodingException, before
            // anything is sent.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairArrayList, encoding);
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("package", "com.pelnovel.traveller");

            if (token != null) {
                httpPost.setHeader("Authorization", "Bearer "+ token);
            }

            httpPost.setEntity(entity);
            HttpResponse httpResponse = httpClient.execute(httpPost);

            int status = httpResponse.getStatusLine().getStatusCode();

            if (status == HttpStatus.SC_OK) {
                HttpEntity httpEntity = httpResponse.getEntity();
                // A 200 with no body leaves the empty JSONObject from the start, whereas get turns
                // the same case into a fail result.
                if (httpEntity != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpEntity.getContent(), "UTF-8"), 8192);
                    String line = null;
                    StringBuilder entityStringBuilder = new StringBuilder();
                    while ((line = bufferedReader.readLine()) != null) {
                        entityStringBuilder.append(line + "\n");
                    }
                    resultJsonObject = new JSONObject(entityStringBuilder.toString());
                }
            }else {
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    httpEntity.consumeContent();
                }
                resultJsonObject = generateFailResult(SC_INTERNAL_SERVER_ERROR, null);
            }
        }catch (UnsupportedEncodingException e) {
            resultJsonObject = generateFailResult(SC_INTERNAL_SERVER_ERROR, e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            resultJsonObject = generateFailResult(SC_INTERNAL_SERVER_ERROR, e.getMessage());
            e.printStackTrace();
        } catch (JSONException e) {
            resultJsonObject = generateFailResult(SC_INTERNAL_SERVER_ERROR, e.getMessage());
            e.printStackTrace();
        }
        return resultJsonObject;
    }

    /**
     * @param encoding defaultValue "UTF-8"
     * @return data
     */
    public static JSONObject request(String url, String requestMethod, Map<String, Object> paramsHashMap, String token,
                                     String encoding) {
        JSONObject resultJsonObject = new JSONObject();
        HttpURLConnection connection = null;
        BufferedReader bufferedReader = null;
        try {
            StringBuilder sb = new StringBuilder(url);
            // "?" is always added, and each pair ends with "&". For example, url "/app/regions"
            // with {id=5} becomes "/app/regions?id=5&". Values are URL-encoded in the given
            // encoding, even for POST; keys are not.
            sb.append("?");

            // With a null map the URL just ends in a bare question mark.
            if (paramsHashMap != null) {
                for (Map.Entry<String, Object> entry: paramsHashMap.entrySet()){
                    // The same non-null rule for values applies as in post.
                    sb.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue().toString(),
                            encoding == null? "UTF-8" : encoding) + "&");
                }
            }

            // A malformed URL, or an unknown method rejected in setConnectParams, raises an
            // IOException subclass, so both end in the shared catch.
            URL requestUrl = new URL(sb.toString());
            connection = (HttpURLConnection) requestUrl.openConnection();
            setConnectParams(connection, requestMethod);

            StringBuilder entityStringBuilder = new StringBuilder();
            // Headers must be added before getResponseCode opens the connection; adding them
            // afterwards throws IllegalStateException.
            connection.addRequestProperty("package", "com.pelnovel.traveller");

            if (token != null) {
                connection.addRequestProperty("Authorization", "Bearer "+ token);
            }

            int statusCode = connection.getResponseCode();

            // The response is decoded with the same encoding as the parameters. getInputStream
            // throws for status 400 and above, so those responses reach the catch block with the
            // exception message and never reach the non-200 branch below.
            bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                    encoding == null? "UTF-8" : encoding), 8192);
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                entityStringBuilder.append(line + "\n");
            }
            if (statusCode == SC_OK) {
                resultJsonObject = new JSONObject(entityStringBuilder.toString());
            }else {
                // For other non-200 codes the raw body text becomes the fail message.
                resultJsonObject = generateFailResult(SC_INTERNAL_SERVER_ERROR, entityStringBuilder.toString());
            }
        } catch (IOException | JSONException e1) {
            resultJsonObject = generateFailResult(SC_INTERNAL_SERVER_ERROR, e1.getMessage());
            e1.printStackTrace();
        } finally {
            // Runs on every path, so the reader is closed and the connection released even after a
            // failure.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return resultJsonObject;
    }

    /**
     * Only the connect timeout is set here; reading keeps HttpURLConnection's own default, unlike
     * the 20-second read timeout of the shared client.
     */
    private static void setConnectParams(HttpURLConnection connect, String requestMethod) throws ProtocolException {
        connect.setConnectTimeout(20000);
        connect.setRequestMethod(requestMethod);
    }

    /**
     * A null message becomes the fixed text request failed; the status argument is written as
     * given.
     */
    private static JSONObject generateFailResult(int status, String message) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("status", status);
            if (message == null) {
                jsonObject.put("message", "request failed");
            }else {
                jsonObject.put("message", message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Needs a non-null context to look up the localized server-error text.
     */
    public static void setScInternalServerErrorResponse(ResponseResult result, Context context) {
        result.setStatus(HttpUtil.SC_INTERNAL_SERVER_ERROR);
        result.setMessage(context.getResources().getString(R.string.internal_server_error));
    }

    /**
     * Flag 0 asks for no extra package data; a missing package throws NameNotFoundException, which
     * maps to false.
     */
    public static boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        return packageInfo != null ? true:false;
    }

}
