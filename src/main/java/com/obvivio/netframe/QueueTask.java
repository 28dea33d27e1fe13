/*
 * A single background worker drains the shared request queue: it polls a RequestParameter, or
 * waits on queueLock while the queue is empty. Each request is sent through ApacheHttpClient with
 * retries, and the body is read as UTF-8. Outcomes go to the ProcessListener as finished, failed
 * or retry. Callers enqueue and then call process() to wake the worker, while cancel flags
 * suppress the current request's callbacks and shutDown ends the loop. An unexpected exception in
 * run reports a failure and restarts the worker through start, up to a fixed number of times.
 */
package com.obvivio.netframe;

import com.obvivio.netframe.apachebase.ApacheHttpClient;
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

public class QueueTask implements Runnable {

	private final String TAG = this.getClass().getName();
	private LinkedList<RequestParameter> queue = null;
	private int executionCount = 0;
	private ApacheHttpClient client;
	private RequestParameter currentProcess = null;

	private ProcessListener listener;
	private volatile boolean running = true;

	private volatile boolean cancel = false;
	/**
	 * Created in init, so start must run before process or shutDown can synchronize on it.
	 */
	private byte[] queueLock = null;

	private Thread background = null;

	/**
	 * Counts calls to start and is never reset: with a limit of 10 the checks pass for counts 0
	 * through 10, giving eleven starts in total, after which start only logs.
	 */
	private int recoverTime = 0;
	private int MAX_RECOVER_TIME = 10;
	
	public QueueTask(ApacheHttpClient client, LinkedList<RequestParameter> queue, ProcessListener listener) {
		this.client = client;
		this.queue = queue;
		this.listener = listener;
	}

	private void init() {
		running = true;
		cancel = false;
		queueLock = new byte[0];
		executionCount = 0;
	}

	public void start() {
		if (recoverTime > MAX_RECOVER_TIME) {
			Logger.d(TAG, "Queue Task restart max time...");
		}else {
			recoverTime++;
			Logger.d(TAG, "Queue Task start...");
			init();
			// On a restart from run's catch block, start runs on the old thread itself, so that
			// thread interrupts itself just before it ends.
			if (background != null) {
				background.interrupt();
			}
			background = new Thread(this);
			background.start();
		}
	}

	public void shutDown() {
		running = false;
		cancel();
		// Wakes a worker blocked in wait so it can see running is false and leave the loop.
		process();
	}

	public RequestParameter getCurrentProcess() {
		return currentProcess;
	}

	public void process() {
		synchronized (queueLock) {
			queueLock.notify();
		}
	}

	@Override
	public void run() {
		try {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			while (running) {
				// Cleared on every pass, so a cancel only affects the request that was current
				// when it was set.
				cancel = false;
				currentProcess = queue.poll();

				if (currentProcess == null) {
					try {
						currentProcess = null;
						// Polls again while holding the lock, so an item queued and signalled
						// before the lock was taken is not missed; after wait returns,
						// currentProcess is still null and the loop polls again.
						synchronized (queueLock) {
							currentProcess = queue.poll();
							if (currentProcess == null) {
								queueLock.wait();
							}
						}
					} catch (InterruptedException e) {
						// An interrupt, such as one sent by start, ends this worker's loop.
						Logger.d(TAG, "current thread interrupt.");
						break;
					}
				}
				if (currentProcess != null && !cancel) {
					try {
						makeRequestWithRetries(currentProcess);
					} catch (IOException e) {
						Logger.d(TAG, "retry failed.");
						if (listener != null) {
							listener.failed(currentProcess, e);
						}
					}
				}
			}
			
			Logger.d(TAG, "queue task stop.");
		} catch (Exception e) {
			if (listener != null) {
				listener.failed(currentProcess, e);
			}
			Logger.e(TAG, "uncatch exception" + e.getMessage() + "\n\t restart Task...");
			start();
		}
	}

	/**
	 * Unknown-host, socket and timeout errors are reported once and not retried. Other
	 * IOExceptions and NPEs ask client.retryRequest with the incremented count; once it answers
	 * false, a ConnectException wrapping the last cause is thrown, which run reports through
	 * failed.
	 */
	private void makeRequestWithRetries(RequestParameter rq) throws ConnectException {
		boolean retry = true;
		IOException cause = null;
		executionCount = 0;
		while (retry) {
			try {
				if (!cancel) {
					makeRequest(rq);
				}
				// Also reached when cancelled, so a cancelled request ends with no callback at
				// all.
				return;
			} catch (UnknownHostException e) {
				Logger.i(TAG, e.getMessage());
				if (listener != null && !cancel) {
					listener.failed(rq, e);
				}
				return;
			} catch (SocketException e) {
				Logger.i(TAG, e.getMessage());
				if (listener != null && !cancel) {
					listener.failed(rq, e);
				}
				return;
			} catch (SocketTimeoutException e) {
				Logger.i(TAG, e.getMessage());
				if (listener != null && !cancel) {
					listener.failed(rq, e);
				}
				return;
			} catch (IOException e) {
				Logger.i(TAG, e.getMessage());
				// While cancelled, retry stays true, and the next pass skips makeRequest and
				// returns.
				if (!cancel) {
					cause = e;
					// executionCount is reset at the start of each request.
					retry = client.retryRequest(cause, ++executionCount);
					if (listener != null) {
						listener.retry(rq, executionCount, e);
					}
				}
			} catch (NullPointerException e) {
				Logger.i(TAG, e.getMessage());
				if (!cancel) {
					cause = new IOException("NPE in HttpClient" + e.getMessage());
					retry = client.retryRequest(cause, ++executionCount);
					if (listener != null) {
						listener.retry(rq, executionCount, e);
					}
				}
			}
		}
		
		ConnectException ex = new ConnectException();
		ex.initCause(cause);
		throw ex;
	}

	/**
	 * The ProcessListener is handed to the request as its IO listener for upload progress.
	 * IOExceptions are dropped once the request is cancelled or the thread is interrupted, so no
	 * retry follows.
	 */
	private void makeRequest(RequestParameter rq) throws IOException {
		if (!Thread.currentThread().isInterrupted() && !cancel) {
			try {
				if (listener != null) {
					rq.setIOListener(listener);
				}
				HttpResponse response = client.sendRequest(rq);

				if (!Thread.currentThread().isInterrupted() && !cancel) {
					processResponse(response, rq);
				}
			} catch (IOException e) {
				if (!Thread.currentThread().isInterrupted() && !cancel) {
					throw e;
				}
			}
		}
	}

	/**
	 * The entity is buffered and decoded as UTF-8, then consumeContent releases it in finally.
	 * Status 300 or above is reported as failed even though the body was read. Every callback
	 * needs a listener, no cancel and no interrupt.
	 */
	private void processResponse(HttpResponse response, RequestParameter rq) {
		StatusLine status = response.getStatusLine();
		String responseBody = null;
		HttpEntity temp = null;
		boolean releaseFailed = false;
		try {
			temp = response.getEntity();
			if (temp != null) {
				HttpEntity entity = new BufferedHttpEntity(temp);
				responseBody = EntityUtils.toString(entity, "UTF-8");
			}
			Logger.d(TAG, "http response string[" + responseBody + "]");
		} catch (IOException e) {
			if (listener != null && !cancel && !Thread.currentThread().isInterrupted()) {
				listener.failed(rq, e);
			}
			return;
		} finally {
			if (temp != null) {
				try {
					temp.consumeContent();
				} catch (IOException e) {
					releaseFailed = true;
					if (listener != null && !cancel && !Thread.currentThread().isInterrupted()) {
						listener.failed(rq, e);
					}
				}
			}
		}

		if (releaseFailed) {
			return;
		}

		if (status.getStatusCode() >= 300) {
			if (listener != null && !cancel && !Thread.currentThread().isInterrupted()) {
				listener.failed(rq, new Exception("服务器错误"));
			}
			return;
		}

		if (listener != null && !cancel && !Thread.currentThread().isInterrupted()) {
			listener.finished(rq, responseBody);
		}
	}

	/**
	 * Compares against a snapshot of the running request; queued requests with this id are not
	 * removed, and false is returned for them.
	 */
	public boolean cancel(int id) {
		RequestParameter current = currentProcess;
		if (current != null && current.getId() == id) {
			cancel();
			return true;
		}
		return false;
	}

	public void cancel() {
		cancel = true;
	}
}
