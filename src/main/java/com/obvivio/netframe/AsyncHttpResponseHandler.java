/*
 * Bridges request-progress callbacks, which arrive on whatever thread invokes them, to abstract
 * methods run on the thread that built this handler. Each ProcessListener method packs its
 * arguments and a message code into an Android Handler message, and handleMessage unpacks them by
 * code to call the matching abstract method. Success, failure and cancel each end with
 * onCompleted, while retry and progress do not. Response text is parsed before posting, and a
 * parse error is posted as a failure. If the creating thread had no Looper, the handler stays null
 * and every callback is dropped.
 */
package com.obvivio.netframe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Used to intercept and handle the responses from requests made using
 * ApacheHttpClient, which is designed to be used in combination with NetCenter.
 * Subclass this class to create a response handler with the expected
 * ProcessListener implementation you want. The callback methods in this handler
 * are called on the thread that created the handler; if that thread has no
 * Looper, no callbacks are delivered.
 * 
 */
public  abstract class AsyncHttpResponseHandler<T>  implements ProcessListener<RequestParameter> {
	/**
	 * Minimum gap in milliseconds between delivered progress updates; at zero, any non-negative
	 * gap passes, so every update is delivered.
	 */
	private static final int LIMIT_TIME=0;
	private Handler handler;
	protected static final int SUCCESS_MESSAGE=0;
	protected static final int FAILURE_MESSAGE=1;
	protected static final int CANCEL_MESSAGE=2;
	protected static final int RETRY_MESSAGE=3;
	protected static final int IOUP_MESSAGE=4;
	protected static final int IODWON_MESSAGE=5;
	
	
	/**
	 * 	     public AsyncHttpResponseHandler method to create your own object.
	 *       to override onFinished(),onFailed().callback request result in this method.
	 */
	public AsyncHttpResponseHandler(){
		// The no-argument Handler binds to this thread's Looper and throws without one, so the
		// handler is only created when a Looper exists.
		if(Looper.myLooper()!=null)
		handler=new Handler(){
			// Shared by upload and download progress, so with a non-zero limit one direction's
			// update can suppress the other's.
			private long lastTime=0;
		public void handleMessage(Message msg) {
			Object[] objs = null;
			// Cancel messages carry the RequestParameter itself rather than an array, so the array
			// cast must be skipped for them.
			if(msg.what!=CANCEL_MESSAGE)
			 objs=(Object[])msg.obj;
			switch (msg.what) {
			case SUCCESS_MESSAGE:
				onFinished((RequestParameter)objs[0], (T)objs[1]);
				onCompleted((RequestParameter)objs[0]);
				break;
			case FAILURE_MESSAGE:
				onFailed((RequestParameter)objs[0], (Exception)objs[1]);
				onCompleted((RequestParameter)objs[0]);
				break;
			case CANCEL_MESSAGE:
				onCanceled((RequestParameter)msg.obj);
				onCompleted((RequestParameter)msg.obj);
				break;
			case RETRY_MESSAGE:
				onRetry((RequestParameter)objs[0], (Integer)objs[1], (Exception)objs[2]);
				break;
			case IOUP_MESSAGE:
				long ctime=System.currentTimeMillis();
				// For example, with a limit of 100, updates at 1000 and 1050 ms deliver only the
				// first.
				if(ctime-lastTime>=LIMIT_TIME){
					lastTime=ctime;
					onUpBufferd((RequestParameter)objs[0], (Long)objs[1], (Long)objs[2]);
				}
				break;
			case IODWON_MESSAGE:
				long currentTime=System.currentTimeMillis();
				if(currentTime-lastTime>=LIMIT_TIME){
					lastTime=currentTime;
					onDownBufferd((RequestParameter)objs[0], (Long)objs[1], (Long)objs[2]);
				}
				break;
			}
			
			
		};
	 };

	}
	/**
	 * Called on the thread that calls finished, not the handler thread; anything it throws is
	 * reported through onFailed.
	 */
	public abstract T parser(String result) throws Exception ;
	public abstract void onFinished(RequestParameter requestParameter,T result);
	public abstract void onFailed(RequestParameter requestParameter,Exception e);
	public abstract void onCanceled(RequestParameter requestParameter);
	public abstract void onCompleted(RequestParameter requestParameter);
	public abstract void onRetry(RequestParameter requestParameter, int retryCount,
			Exception retryException);
	public abstract void onUpBufferd(RequestParameter requestParameter, long buffered, long totalSize);
	public abstract void onDownBufferd(RequestParameter requestParameter, long buffered, long totalSize);
	@Override
	public void upBufferd(RequestParameter requestParameter, long buffered,
			long totalSize) {
		if(handler!=null){
			// The longs are boxed here and cast back to Long in handleMessage.
			Object[] objs={requestParameter,buffered,totalSize};
			handler.sendMessage(handler.obtainMessage(IOUP_MESSAGE, objs));
		}
	}
	@Override
	public void downBufferd(RequestParameter requestParameter, long buffered,
			long totalSize) {
		if(handler!=null){
			Object[] objs={requestParameter,buffered,totalSize};
			handler.sendMessage(handler.obtainMessage(IODWON_MESSAGE, objs));
		}
	}
	@Override
	public void finished(RequestParameter requestParameter, String result) {
			if(handler!=null){
				try {
					// Parsing happens before posting, so a throwing parser sends FAILURE_MESSAGE
					// instead and onFinished never runs for that response.
					Object[] objs={requestParameter,parser(result)};
					handler.sendMessage(handler.obtainMessage(SUCCESS_MESSAGE, objs));
				} catch (Exception e) {
					failed(requestParameter, e);
				}
			
			}
	}
	@Override
	public void canceled(RequestParameter requestParameter) {
		if(handler!=null){
			handler.sendMessage(handler.obtainMessage(CANCEL_MESSAGE, requestParameter));
		}
	}
	@Override
	public void failed(RequestParameter requestParameter, Exception e) {
		if(handler!=null){
			Object[] objs={requestParameter,e};
			handler.sendMessage(handler.obtainMessage(FAILURE_MESSAGE, objs));
		}
	}
	@Override
	public void retry(RequestParameter requestParameter, int retryCount,
			Exception retryException) {
		if(handler!=null){
			// The count is boxed to Integer to match the cast in handleMessage; a retry does not
			// trigger onCompleted.
			Object[] objs={requestParameter,retryCount,retryException};
			handler.sendMessage(handler.obtainMessage(RETRY_MESSAGE, objs));
		}
		
	}

}
