/*
 * Sends HTTP requests with URL-encoded parameters in the query string and turns every result it
 * catches into a JSONObject. On 200 that is the parsed body; otherwise it is an object whose
 * status is 500 and whose message holds the error text or response body. Before connecting, it
 * checks the active network through the App context. When offline, it posts a toast to the main
 * thread and returns the same kind of error object. jsonError, ERROR_STATUS and JSON_ERROR_CODE
 * all equal 500.
 */
package com.pelnovel.traveller.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelnovel.traveller.App;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.ResponseResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
	/**
	 * These match the literal key names that errorJson writes.
	 */
	public static String STATUS_KEY = "status";
	public static String MESSAGE_KEY = "message";
	
	static int httpContinue = 100;
	static int httpSwitchingProtocols = 101;
	static int httpProcessing = 102;
	
	public static int httpOk = 200;
	static int httpCreated = 201;
	public static int httpAccepted = 202;
	static int httpNonAuthoritative = 203;
	static int httpNoContent = 204;
	static int httpResetContent = 205;
	static int httpPartialContent = 206;
	static int httpMultiStatus = 207;
	
	/*3xx redirections*/
	static int httpMultipleChoices = 300;
	static int httpMovedPermanently = 301;
	static int httpFound = 302;
	static int httpSeeOther = 303;
	static int httpNotModified = 304;
	static int httpUseProxy = 305;
	static int httpTemporaryRedirect = 307;
	
	/*4xx client error*/
	static int httpBadRequest = 400;
	static int httpUnauthorized = 401;
	static int httpPaymentRequired = 402;
	static int httpForbidden = 403;
	static int httpNotFound = 404;
	static int httpMethodNotAllowed = 405;
	static int httpNotAcceptable = 406;
	static int httpProxyAuthRequired = 407;
	static int httpRequestTimeout = 408;
	static int httpConflict = 409;
	static int httpGone = 410;
	static int httpLengthRequired = 411;
	static int httpPreconditionFailed = 412;
	static int httpPayloadTooLarge = 413;
	static int httpUriTooLong = 414;
	static int httpUnsupportedMediaType = 415;
	static int httpRangeNotSatisfiable = 416;
	static int httpExpectationFailed = 417;
	static int httpUnused419 = 419;
	static int httpUnused420 = 420;
	static int httpUnprocessableEntity = 422;
	static int httpLocked = 423;
	static int httpFailedDependency = 424;
	
	/*5xx server errors*/
	public static int httpInternalServerError = 500;
	static int httpNotImplemented = 501;
	static int httpBadGateway = 502;
	static int httpServiceUnavailable = 503;
	static int httpGatewayTimeout = 504;
	static int httpVersionNotSupported = 505;
	static int httpInsufficientStorage = 507;
	
	/**
	 * This holds the same value as httpAccepted.
	 */
	public static int httpAccepted2 = 202;
	
	/*请求或响应解析失败时的状态, 与 errorJson 一样用 500*/
	public static int jsonError = httpInternalServerError;
	public static int ERROR_STATUS = httpInternalServerError;
	public static int JSON_ERROR_CODE = httpInternalServerError;
	
	
	/**
	 * 发送请求并把响应解析为 JSON；失败时返回带 status 和 message 的错误 JSON
	 */
	public static JSONObject requestJson(String url, String httpMethod, Map<String, ?> params, String accessToken, String charset) {
		if (!isNetworkAvailable()){
			// The toast is posted to the main looper because this method may run on a worker
			// thread, and a Toast must be shown from a thread with a Looper.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(App.getContext(),
							R.string.string_net_error,
							Toast.LENGTH_SHORT).show();
				}
			});
			return errorJson(httpInternalServerError, App.getContext().getString(R.string.string_net_error));
		}
		String result = "";
		if (charset == null) {
			charset = "UTF-8";
		}
		HttpURLConnection conn = null;
		BufferedReader in = null;
		try {
			// 请求参数拼接在URL中
			if (params != null && !params.isEmpty()) {
				StringBuilder urlParams = new StringBuilder();
				for (Map.Entry<String, ?> entry : params.entrySet()) {
					urlParams.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue().toString(), charset) + "&");
				}
				url += "?" + urlParams;
			}
			URL connectURL = new URL(url);
			conn = (HttpURLConnection) connectURL.openConnection();
			conn.setRequestProperty("contentType", charset);
			configureConnection(conn, httpMethod);

			StringBuilder strBuilder = new StringBuilder();
			conn.addRequestProperty("package", "com.pelnovel.traveller");
			
			conn.addRequestProperty("osType", "android");
			if (accessToken != null) {
				conn.addRequestProperty("Authorization", "Bearer " + accessToken);
			}
			// This sends the request. For codes of 400 and above, HttpURLConnection.getInputStream
			// throws an IOException, so those bodies are never read, and the catch below returns
			// the exception message instead.
			int responseCode = conn.getResponseCode();
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset), 8192);
			String readLine = null;
			while ((readLine = in.readLine()) != null) {
				strBuilder.append(readLine + "\n");
			}
			result = strBuilder.toString();

			// Only exactly 200 is parsed. Other codes below 400, such as 201, return their body as
			// the message of a 500 error object. An empty or non-JSON body on 200 ends in the
			// JSONException branch.
			if (responseCode == httpOk) {
				return new JSONObject(result);
			} else {
				return errorJson(httpInternalServerError, strBuilder.toString()); // 500
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			return errorJson(httpInternalServerError, ex.getMessage()); // 500
		} catch (JSONException ex) {
			ex.printStackTrace();
			return errorJson(httpInternalServerError, ex.getMessage()); // 500
		} finally {
			// This runs on every path, including the returns inside the try, so the reader and
			// connection are always released.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void configureConnection(HttpURLConnection conn,
			String httpMethod) throws ProtocolException {
		// Only the connect timeout is set here, at 20 seconds. Reads use the platform default.
		conn.setConnectTimeout(20 * 1000);
		conn.setRequestMethod(httpMethod);
	}

	private static JSONObject errorJson(int code, String msg) {
		JSONObject json = new JSONObject();
		try {
			json.put("status", code);
			// A null message, such as from an exception without text, becomes "request failed".
			if (msg == null) {
				json.put("message", "request failed");
			} else {
				json.put("message", msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public static void setInternalServerError(ResponseResult result, Context context) {
		// This overwrites the caller's ResponseResult with status 500 and the localized
		// server-error text.
		result.setStatus(HttpHelper.httpInternalServerError);
		result.setMessage(context.getResources().getString(R.string.internal_server_error));
	}
	
	/*网络是否可用*/
    public static boolean isNetworkAvailable() {
        // This uses the application context from App, which must already be available. It returns
        // false when there is no active network at all.
        ConnectivityManager cm = (ConnectivityManager) 
        		App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo(); 
        return info != null && info.isAvailable();
    }
}
