/*
 * Runs a background loop that takes HttpRequest objects from a queue shared with its owner. It
 * sends each one through a RequestExecutor and reports the outcome to a ProcessListener as
 * finished, retry or failed. When the queue is empty the thread waits on a lock until wake() is
 * called. restart() creates that lock and the thread, so it must run before wake(). Transport
 * failures are resent while the executor allows, and an unexpected exception ends the loop and
 * starts a fresh thread.
 */
package com.obvivio.netframe;

import com.obvivio.netframe.apachebase.RequestExecutor;
import com.obvivio.netframe.log.Logger;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.LinkedList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * HttpRequest工作线程
 * 
 */
public class RequestWorker implements Runnable
{
	private final String	tag				= getClass().getName();
	
	private LinkedList<HttpRequest>	queue = null;
	private int retryCount = 0;
	private HttpRequest currentRequest = null;
	private boolean running = true;
	private boolean cancelled = false;
	private byte[] lock = null;
	private Thread thread = null;
	private int restartCount = 0;
	private int maxRestarts = 10;
	
	private RequestExecutor executor;
	private ProcessListener listener;
	
    /**
     * 构造函数
     */
    public RequestWorker(RequestExecutor exec,LinkedList<HttpRequest> queue,ProcessListener listener)
    {
    	this.executor = exec;
    	this.queue = queue;
    	this.listener = listener;
    }
    
	/**
	 * 初始化变量
	 */
	private void reset()
	{
		running = true;
		cancelled = false;
		lock = new byte[0];
		retryCount = 0;
	}
	
	/**
	 * 重新启动任务
	 */
	public void restart()
	{
		// restartCount is never reset: starts happen at counts 0 through 10, so with maxRestarts
		// at 10 at most eleven threads are ever launched, the first included.
		if (restartCount > maxRestarts)
		{
			Logger.debug(tag, "Queue Task restart max time...");
			return;
		}
		restartCount++;
		Logger.debug(tag, "Queue Task start...");
		reset();
		if (thread != null)
		{
			// Interrupting the previous thread makes a wait in run() end with
			// InterruptedException, which stops that loop.
			thread.interrupt();
		}
		thread = new Thread(this);
		thread.start();
	}
	
	/**
	 * 当前请求
	 */
	public HttpRequest getCurrentRequest()
	{
		return currentRequest;
	}
	
	/**
	 * 唤醒等待中的工作线程
	 */
	public void wake()
	{
		synchronized (lock)
		{
			lock.notify();
		}
	}

	private HttpRequest poll()
	{
		// NetCenter changes the queue under the same monitor.
		synchronized (queue)
		{
			return queue.poll();
		}
	}
	
	@Override
    public void run() 
    {
		try
		{
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			while (running)
			{
				// 初始化标志
				cancelled = false;
				currentRequest = poll();
				if (currentRequest == null)
				{
					try
					{
						// Polling again while holding the lock means a wake() that follows an
						// enqueue cannot slip in between this check and wait(), since wake() needs
						// the same lock.
						synchronized (lock)
						{
							currentRequest = poll();
							if (currentRequest == null)
							{
								lock.wait();
							}
						}
					}
					catch (InterruptedException e)
					{
						Logger.debug(tag, "current thread interrupt.");
						// An interrupt ends the loop and the thread for good; only restart()
						// starts another.
						break;
					}
				}
				if (currentRequest != null && !cancelled)
				{
					try
					{
						execute(currentRequest);
					}
					catch (IOException e)
					{
						Logger.debug(tag, "retry failed.");
						if (listener != null)
						{
							listener.failed(currentRequest, e);
						}
					}
				}
			}
			Logger.debug(tag, "queue task stop.");
		}
		catch (Exception e)
		{
			// Any other exception, including a RuntimeException thrown by a listener, is reported
			// against the current request and hands over to a new thread.
			if (listener != null)
			{
				listener.failed(currentRequest, e);
			}
			Logger.error(tag, "uncatch exception" + e.getMessage() + "\n\t restart Task...");
			restart();
			return;
		}
    }
    
    private void execute(HttpRequest request) throws ConnectException
    {
 	   boolean retry = true;
 	   IOException cause = null;
 	   retryCount = 0;
 	   // Unknown-host, socket and timeout errors are reported once and end the request without
 	   // another attempt; other IOExceptions and NullPointerExceptions loop while
 	   // executor.shouldRetry approves.
 	   while (retry)
 	   {
 		   try
 		   {
 	            if (!cancelled)
 	            {
 	            	sendRequest(request);
 	            }
 	            return;
 		   }
 		   catch (UnknownHostException e)
 		   {
 			   Logger.info(tag, e.getMessage());
 			   if (listener != null && !cancelled)
 			   {
 				   listener.failed(request, e);
 			   }
 			   return;
 		   }
 		   catch (SocketException e)
 		   {
 			   Logger.info(tag, e.getMessage());
 			   if (listener != null && !cancelled)
 			   {
 				   listener.failed(request, e);
 			   }
 			   return;
 		   }
 		   catch (SocketTimeoutException e)
 		   {
 			   Logger.info(tag, e.getMessage());
 			   if (listener != null && !cancelled)
 			   {
 				   listener.failed(request, e);
 			   }
 			   return;
 		   }
 		   catch (IOException e)
 		   {
 			   cause = e;
 			   Logger.info(tag, cause.getMessage());
 			   if (!cancelled)
 			   {
 				   // retryCount belongs to the request; execute() sets it back to zero for each
 				   // request.
 				   retry = executor.shouldRetry(cause, ++retryCount);
 				   if (listener != null)
 				   {
 					   // The listener hears about each attempt even when shouldRetry has just
 					   // refused; that refusal then ends the loop and the ConnectException below
 					   // is thrown.
 					   listener.retry(request, retryCount, cause);
 				   }
 			   }
 			   else
 			   {
 				   return;
 			   }
 		   }
 		   catch (NullPointerException e)
 		   {
 			   Logger.info(tag, e.getMessage());
 			   if (!cancelled)
 			   {
 				   cause = new IOException("NPE in HttpClient"+e.getMessage());
 				   retry = executor.shouldRetry(cause, ++retryCount);
 				   if (listener != null)
 				   {
 					   listener.retry(request, retryCount, e);
 				   }
 			   }
 			   else
 			   {
 				   return;
 			   }
 		   }
 	   }
 	   // The last IOException becomes the cause, so the failure reported from run() shows why
 	   // attempts stopped.
 	   ConnectException hex = new ConnectException();
 	   hex.initCause(cause);
 	   throw hex;
    }
     
    private void sendRequest(HttpRequest request) throws IOException 
    {
		if (!Thread.currentThread().isInterrupted() && !cancelled)
		{
			try
			{
				if (listener != null)
				{
					request.setBufferListener(listener);
				}
			    HttpResponse response = executor.execute(request);
			    if (!Thread.currentThread().isInterrupted() && !cancelled)
			    {
			        handleResponse(response, request);
			    }
			}
			catch (IOException e)
			{
				// Errors after cancel or interrupt are dropped, so execute() returns as if the
				// request succeeded and no listener is told.
				if (!Thread.currentThread().isInterrupted() && !cancelled)
				{
				    throw e;
				}
			}
		}
	}
    
    private void handleResponse(HttpResponse response, HttpRequest request)
    {
        String content = null;
        StatusLine status = response.getStatusLine();
        HttpEntity entity = null;
        boolean consumeFailed = false;
        try 
        {
            entity = response.getEntity();
            if (entity != null) 
            {
            	// The body is buffered before decoding as UTF-8; content stays null when the
            	// response has no entity and may reach finished() as null.
            	HttpEntity e = new BufferedHttpEntity(entity);
            	content = EntityUtils.toString(e, "UTF-8");	
            }
            Logger.debug(tag, "http response string[" + content + "]");
        }
        catch (IOException e) 
        {
        	if (listener != null && !cancelled && !Thread.currentThread().isInterrupted())
        	{
        		listener.failed(request, e);
    		}
        	return;
        }
        finally
        {
        	if (entity != null) 
            {
        		try
        		{
                    // The flag is true only while consumeContent() runs, so it stays true only
                    // when that call threw; that failure is already reported, and the return after
                    // finally skips the status checks.
                    consumeFailed = true;
                    entity.consumeContent();
                    consumeFailed = false;
        		}
        		catch (IOException e) 
                {
        			if (listener != null && !cancelled && !Thread.currentThread().isInterrupted())
                	{
                		listener.failed(request, e);
            		}
                }
            }
        }
        if (consumeFailed)
        {
            return;
        }
        // Any status of 300 or more, redirects included, is reported as a failure with a fixed
        // message instead of the body.
        if(status.getStatusCode() >= 300)
        {
            if (listener != null && !cancelled && !Thread.currentThread().isInterrupted())
            {
            	listener.failed(request, new Exception("服务器错误"));
            }
            return;
        }
		if (listener != null && !cancelled && !Thread.currentThread().isInterrupted())
		{
			listener.finished(request, content);
		}
    }
}
