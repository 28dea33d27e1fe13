/*
 * Adapts the network library's listener callbacks into four abstract hooks for subclasses, so a
 * request ends in a single onFinish call whether it succeeds, fails or is cancelled. Success goes
 * to onResponse; errors may show a toast and then go to onFailure. Parsing of the raw response
 * string is handed to parseResponse, while progress and retry events are only logged.
 */
package com.pelnovel.traveller.ui.activity;

import android.content.Context;
import android.widget.Toast;

import com.obvivio.netframe.AsyncProcessListener;
import com.obvivio.netframe.HttpRequest;
import com.obvivio.netframe.log.Logger;
import com.pelnovel.traveller.R;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public abstract class BaseNetCallback<T> extends AsyncProcessListener<T> {

	/**
	 * Uses the runtime subclass's name, so log lines identify the concrete callback rather than
	 * this base class.
	 */
	private final String TAG = getClass().getName();

	private Context context;
	
	public BaseNetCallback(Context context){
		this.context = context;
	}
	
	@Override
	public void onCanceled(HttpRequest httpRequest) {
		// Cancellation skips onResponse and onFailure and goes straight to the common finishing
		// hook.
		onFinish(httpRequest);
	}

	/**
	 * 是否显示失败吐司
	 * @return 返回true表示子类自己处理了显示
	 */
	protected boolean shouldShowErrorToast(){
		return false;
	}
	
	@Override
	public void onComplete(HttpRequest httpRequest) {
	}

	@Override
	public void onDownProgress(HttpRequest httpRequest, long arg1, long arg2) {
		Logger.info(TAG, "[url:"+httpRequest.getUrl()+"]" + "downBufferd:total:" + arg2 + " down↓:" + arg1 );
	}

	@Override
	public void onError(HttpRequest httpRequest, Exception exception) {
		// A true return from shouldShowErrorToast suppresses the toasts here. Only unknown-host
		// and timeout errors ever produce a toast; other exceptions show nothing.
		if(!shouldShowErrorToast()){//如果子类不需要自己处理失败
			if(exception instanceof UnknownHostException){
				Toast.makeText(context, context.getString(R.string.string_net_error), Toast.LENGTH_SHORT).show();
			}else if(exception instanceof SocketTimeoutException){
				Toast.makeText(context, context.getString(R.string.string_net_timeout), Toast.LENGTH_SHORT).show();
			}
		}
		// onFailure runs before onFinish, so a subclass can record the error before whatever
		// shared cleanup it puts in onFinish.
		onFailure(httpRequest,exception);
		onFinish(httpRequest);
		Logger.info(TAG, "failed[url:"+httpRequest.getUrl()+"]"+" failed exception:"+exception.getMessage());
	}
	
	
	@Override
	public void onSuccess(HttpRequest httpRequest, T result) {
		onResponse(httpRequest,result);
		onFinish(httpRequest);
		Logger.info(TAG, "finished[url:"+httpRequest.getUrl()+"]");
	}


	@Override
	public void onRetry(HttpRequest httpRequest, int retryCount, Exception exception) {
		Logger.info(TAG, "request retry[url:"+httpRequest.getUrl()+"] count:"+retryCount+";retry exception:"+exception.getMessage());
	}
	
	@Override
	public void onUpProgress(HttpRequest httpRequest, long arg1, long arg2) {
		Logger.info(TAG, "[url:"+httpRequest.getUrl()+"]" + "upBufferd:total:" + arg2 + "" + arg1 );
	}

	@Override
	public T parseResult(String json) throws Exception {
		return parseResponse(json);
	}

	protected  abstract void onResponse(HttpRequest httpRequest, T result);
	protected abstract void onFailure(HttpRequest httpRequest, Exception exception);
	protected abstract void onFinish(HttpRequest httpRequest);
	protected abstract T parseResponse(String data) throws Exception;

}
