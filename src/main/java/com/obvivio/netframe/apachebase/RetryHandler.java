/*
 * Decides for HttpClient whether a failed request is sent again. It refuses once the execution
 * count passes the maximum or the exception is a listed non-retryable type, and otherwise agrees.
 * It then vetoes any POST and sleeps 1.5 seconds before each approved attempt.
 */
package com.obvivio.netframe.apachebase;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * 失败重试实现类
 *
 */
class RetryHandler implements HttpRequestRetryHandler
{
	/**
	 * 最大重发次数
	 */
	private final int							maxRetries;
	private static HashSet<Class<?>>			retryableExceptions	= new HashSet<Class<?>>();
	private static HashSet<Class<?>>			nonRetryableExceptions	= new HashSet<Class<?>>();

	static
	{
		retryableExceptions.add(NoHttpResponseException.class);
		retryableExceptions.add(UnknownHostException.class);
		retryableExceptions.add(SocketException.class);
		nonRetryableExceptions.add(InterruptedIOException.class);
		nonRetryableExceptions.add(SSLException.class);
	}

	/**
	 * 初始化构造函数
	 * @param maxRetries 最大重发次数
	 */
	public RetryHandler(int maxRetries)
	{
		this.maxRetries = maxRetries;
	}

	@Override
	public boolean retryRequest(IOException exception, int executionCount, HttpContext context)
	{
		boolean retry = false;
		Boolean b = (Boolean) context.getAttribute(ExecutionContext.HTTP_REQ_SENT);
		boolean sent = (b != null && b.booleanValue());
		// With maxRetries 2, executions 1 and 2 may be retried and execution 3 never is.
		if (executionCount > maxRetries)
		{
			retry = false;
		}
		else if (matchesAny(nonRetryableExceptions, exception))
		{
			// This set is checked before the retryable one, so a SocketTimeoutException, being an
			// InterruptedIOException, is not retried.
			retry = false;
		}
		else if (matchesAny(retryableExceptions, exception))
		{
			retry = true;
		}
		else if (!sent)
		{
			retry = true;
		}
		else
		{
			retry = true;
		}

		if (retry)
		{
			HttpUriRequest currentReq = (HttpUriRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
			String requestType = currentReq.getMethod();
			// This handler never approves resending a POST, whatever the exception.
			retry = !requestType.equals("POST");
		}
		
		if (retry)
		{
			// SystemClock.sleep ignores interrupts, so the calling thread blocks for the full 1500
			// ms.
			SystemClock.sleep(1500);
		}
		else
		{
			exception.printStackTrace();
		}
		return retry;
	}

	/**
	 * 匹配异常列表
	 * @param classes 异常类型集合
	 * @param ex 待匹配的异常
	 */
	protected boolean matchesAny(HashSet<Class<?>> classes, Throwable ex)
	{
		for (Class<?> classObject : classes)
		{
			// isInstance matches subclasses too, so listing a base class covers its descendants.
			if (classObject.isInstance(ex)) { return true; }
		}
		return false;
	}
}
