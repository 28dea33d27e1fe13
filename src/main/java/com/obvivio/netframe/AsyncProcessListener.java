/*
 * Moves a request's network callbacks onto the thread that built the listener. Each
 * ProcessListener method packs its arguments into a Message with a code from 0 to 5 and posts it
 * to a Handler, and handleMessage turns the message into the abstract on* calls. onComplete
 * follows success, error and cancel, but not retry or progress. parseResult runs on the thread
 * that calls finished, not on the handler's thread.
 */
package com.obvivio.netframe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class AsyncProcessListener<T> implements ProcessListener<HttpRequest>
{
  /**
   * Stays null when the constructor runs on a thread without a Looper. Every callback checks it
   * and drops the event, so the subclass then hears nothing.
   */
  private Handler handler;
  
  public AsyncProcessListener()
  {
    if (Looper.myLooper() != null) {
      // new Handler() binds to the current thread's Looper, which is why the Looper is checked
      // first.
      this.handler = new Handler()	{
           // Time of the last progress delivery, shared by upload (4) and download (5) messages.
           private long lastUpdate =0;
          @Override
          public void handleMessage(Message msg) { 
            // Code 2 carries the request itself as obj, and every other code carries an Object[]
            // laid out by the method that sent it.
            Object[] args = msg.what == 2 ? null : (Object[])msg.obj;
            switch(msg.what){
            case 0: // 成功
              AsyncProcessListener.this.onSuccess((HttpRequest)args[0], (T)args[1]);
              AsyncProcessListener.this.onComplete((HttpRequest)args[0]);
              break;
            case 1:  // 失败
              AsyncProcessListener.this.onError((HttpRequest)args[0], (Exception)args[1]);
              AsyncProcessListener.this.onComplete((HttpRequest)args[0]);
              break;
            case 2: // 取消
              AsyncProcessListener.this.onCanceled((HttpRequest)msg.obj);
              AsyncProcessListener.this.onComplete((HttpRequest)msg.obj);
              break;
            case 3: // 重试
              // A retry does not end the request, so onComplete is not called here.
              AsyncProcessListener.this.onRetry((HttpRequest)args[0],
                ((Integer)args[1]).intValue(),
                (Exception)args[2]);
              break;
            case 4: // 上传数据
        	     long current=System.currentTimeMillis();
        	     // The gap is compared with 0 ms, so every update passes unless the clock reading
        	     // goes back; for example, readings of 1000 and then 1000 still pass. Because
        	     // lastUpdate is shared, any larger gap would hold back upload and download
        	     // updates together.
        	     if(current- lastUpdate>=0)
		         {
		        	 lastUpdate=current;
		        	 AsyncProcessListener.this.onUpProgress((HttpRequest)args[0],
			                ((Long)args[1]).longValue(),
			                ((Long)args[2]).longValue());
		          }
            break;
            case 5://  下载数据
            	current=System.currentTimeMillis();
       	     if(current- lastUpdate>=0)
	         {
	        	 lastUpdate=current;
	        	 AsyncProcessListener.this.onDownProgress((HttpRequest)args[0], ((Long)args[1]).longValue(), ((Long)args[2]).longValue());
	          }
            }
            
          }
        };
    }
  }  

  @Override
  public void upBufferd(final HttpRequest request, long process, long total)
  {
    if (this.handler != null) {
      // The values are boxed because Message.obj holds an Object, and the handler unboxes slots 1
      // and 2.
      Object[] args = { request, Long.valueOf(process), Long.valueOf(total) };
      this.handler.sendMessage(this.handler.obtainMessage(4, args));     
    }  
  }

  @Override
  public void downBufferd(final HttpRequest request, long process, long total)
  {
    if (this.handler != null) {
      Object[] args = { request, Long.valueOf(process), Long.valueOf(total) };	  
      this.handler.sendMessage(this.handler.obtainMessage(5, args));	 
    }
  }

  @Override
  public void finished(HttpRequest request, String data)
  {
    if (this.handler != null)
      try {
        // parseResult runs here before posting. If it throws, the request is reported through
        // failed, so onError and onComplete fire instead of onSuccess.
        Object[] args = { request, parseResult(data) };        
        this.handler.sendMessage(this.handler.obtainMessage(0, args));
      } catch (Exception e) {
        failed(request, e);
      }
  }

  @Override
  public void canceled(HttpRequest request)
  {
    if (this.handler != null) {
      // The request goes in as obj itself, not in an array, to match the code-2 branch.
      Message msg = this.handler.obtainMessage(2, request);
      this.handler.sendMessage(msg);
    }
  }

  @Override
  public void failed(HttpRequest request, Exception e)
  {
    if (this.handler != null) {
      Object[] args = { request, e };
      this.handler.sendMessage(this.handler.obtainMessage(1, args));
    }
  }

  @Override
  public void retry(HttpRequest request, int index, Exception e)
  {
    if (this.handler != null) {
      Object[] args = { request, Integer.valueOf(index), e };
      this.handler.sendMessage(this.handler.obtainMessage(3, args));
    }
  }

  /**
   *处理返回结果
   * @param data
   * @return
   * @throws Exception
   */
  public abstract T parseResult(String data) throws Exception;

  /**
   * 请求完成,请求成功，出错，取消操作都会回调此方法
   * @param request
   */
  public abstract void onComplete(HttpRequest request);

  /**
   * 上传数据 
   * @param request
   * @param process
   * @param total
   */
  public abstract void onUpProgress(HttpRequest request, long process, long total);

  /**
   * 下载数据
   * @param request
   * @param process
   * @param total
   */
  public abstract void onDownProgress(HttpRequest request, long process, long total);
  
  /**
   * 执行重试
   * 
   * @param index
   * @param e
   */
  public abstract void onRetry(HttpRequest request, int index, Exception e);

  /**
   * 请求失败
   * @param request
   * @param e
   */
  public abstract void onError(HttpRequest request, Exception e);

  /**
   * 成功返回结果
   * 
   * @param data
   */
  public abstract void onSuccess(HttpRequest request, T data);

  /**
   * 取消执行
   * @param request
   */
  public abstract void onCanceled(HttpRequest request);

}
