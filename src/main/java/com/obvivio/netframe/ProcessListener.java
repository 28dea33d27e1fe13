package com.obvivio.netframe;

/**
 * NetCenter drops a request's listeners after finished, canceled or failed, but not after retry or
 * progress calls.
 */
public abstract interface ProcessListener<R> extends IOBufferListener<R>
{
	/**
	   * 下载或者上传成功
	   * @param request
	   * @param data
	   */
	  public abstract void finished(R request, String data);
	  
	  /**
	   * 请求被取消
	   * @param request
	   */
	  public abstract void canceled(R request);
	  
	  /**
	   * 请求失败
	   * @param request
	   * @param e
	   */
	  public abstract void failed(R request, Exception e);
	  
	  /**
	   * 执行重试
	   * @param request
	   * @param index
	   * @param e
	   */
	  public abstract void retry(R request, int index, Exception e); 
}
