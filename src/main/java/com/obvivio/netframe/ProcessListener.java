package com.obvivio.netframe;

/**
 * NetCenter drops a request's listeners after finished, canceled or failed, but not after retry or
 * progress calls.
 */
public abstract interface ProcessListener extends IOBufferListener
{
	/**
	   * 下载或者上传成功
	   * @param request
	   * @param data
	   */
	  public abstract void finished(HttpRequest request, String data);
	  
	  /**
	   * 请求被取消
	   * @param request
	   */
	  public abstract void canceled(HttpRequest request);
	  
	  /**
	   * 请求失败
	   * @param request
	   * @param e
	   */
	  public abstract void failed(HttpRequest request, Exception e);
	  
	  /**
	   * 执行重试
	   * @param request
	   * @param index
	   * @param e
	   */
	  public abstract void retry(HttpRequest request, int index, Exception e); 
}
