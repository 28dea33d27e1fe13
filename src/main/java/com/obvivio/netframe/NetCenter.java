/*
 * Runs HTTP requests on two RequestWorker instances, each with its own queue, and fans each
 * request's progress and outcome out to every listener registered for it. start() must come before
 * submit(), which otherwise fails the listener at once. Requests are grouped by the hash computed
 * in enqueue: the first submission of a hash is queued and gets a listener list, and later equal
 * submissions only add their listener. queueLock guards enqueue and the hash-to-listeners map,
 * which the dispatch listener given to both workers reads, forwards from and clears.
 */
package com.obvivio.netframe;

import android.util.SparseArray;

import com.obvivio.netframe.apachebase.RequestExecutor;
import com.obvivio.netframe.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 网络访问管理中心
 *
 */
public class NetCenter {
  private final String tag = getClass().getName();
  /**
   * Created lazily by the first getInstance() call.
   */
  private static NetCenter instance = null;
  private LinkedList<HttpRequest> normalQueue = null;
  private LinkedList<HttpRequest> priorityQueue = null;
  /**
   * Listener lists keyed by getHash(). A key is present from enqueue until a finished, canceled or
   * failed callback removes it.
   */
  private SparseArray<List<ProcessListener>> listenersByRequest = null;
  private Lock queueLock = null;
  private RequestExecutor requestExecutor;
  private ProcessListener dispatchListener = null;
  private RequestWorker normalDispatcher;
  private RequestWorker priorityDispatcher;
  /**
   * Set only at the end of start(), after both workers restart; submit() refuses requests until
   * then.
   */
  private boolean started = false;

  /**
   * 获取实例
   * @return
   */
  public static NetCenter getInstance() {
    if (instance == null) {
      instance = new NetCenter();
    }
    return instance;
  }

  /**
   * 开始执行
   */
  public void start() {
    // A second start would build new queues and a new map and lose pending requests, so it returns
    // early.
    if (this.started) {
      Logger.debug(this.tag, "Net Center service is already started!");
      return;
    }
    Logger.debug(this.tag, "Net Center service start...");
    initQueues();
    // The workers are created in initQueues, so that call must come before these restarts.
    this.normalDispatcher.restart();
    this.priorityDispatcher.restart();
    try {
      // The pause comes before started is set, so submit() keeps failing requests until it ends.
      Thread.sleep(300L);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    this.started = true;
  }

  /**
   *初始化队列
   */
  private void initQueues() {
	//普通请求队列
    this.normalQueue = new LinkedList<HttpRequest>();
    //优先请求队列
    this.priorityQueue = new LinkedList<HttpRequest>();
    //保存对象和监听器的Map
    this.listenersByRequest = new SparseArray<List<ProcessListener>>();   
    //线程锁
    this.queueLock = new ReentrantLock();
    
    this.requestExecutor = new RequestExecutor();
    
    //请求监听器
    this.dispatchListener = new ProcessListener<HttpRequest>()    {
      @Override
      public void upBufferd(HttpRequest request, long process, long total)
      {
        // Progress and retry read the listener map under queueLock, like the terminal callbacks,
        // which also remove the entry.
        NetCenter.this.queueLock.lock();
        try {
          List<ProcessListener> listeners = (List<ProcessListener>)NetCenter.this.listenersByRequest.get(request.getHash());

          if (listeners != null) {
            for (ProcessListener listener : listeners) {
              listener.upBufferd(request, process, total);
            }
          }
        } finally {
          NetCenter.this.queueLock.unlock();
        }
        
		Logger.info(NetCenter.this.tag,"[url:"+request.getUrl()+"]"+"upBufferd:"+"total:"+total+" up↑:"+ process);
      }

      @Override
      public void downBufferd(HttpRequest request, long process, long total)
      {
        NetCenter.this.queueLock.lock();
        try {
          List<ProcessListener> listeners = (List<ProcessListener>)NetCenter.this.listenersByRequest.get(request.getHash());

          if (listeners != null) {
            for (ProcessListener listener : listeners) {
              listener.downBufferd(request, process, total);
            }
          }
        } finally {
          NetCenter.this.queueLock.unlock();
        }
        
        Logger.info(NetCenter.this.tag,"[url:"+request.getUrl()+"]"+"downBufferd:"+"total:" + total+" down↓:"+ process);
      }

      @Override
      public void finished(HttpRequest request, String data)
      {
        NetCenter.this.queueLock.lock();
        try {
          List<ProcessListener> listeners = (List<ProcessListener>)NetCenter.this.listenersByRequest.get(request.getHash());
          if (listeners != null) {
            for (ProcessListener listener : listeners) {
              listener.finished(request, data);
            }
            // Removing the entry after notifying means a later equal request is queued again
            // instead of joining an ended list. Listeners run while queueLock is held, so a
            // listener that blocks stalls enqueue and every other callback.
            NetCenter.this.listenersByRequest.remove(request.getHash());
          }
        }
        finally
        {
          NetCenter.this.queueLock.unlock();
        }
        
        Logger.info(NetCenter.this.tag,"finished[url:"+request.getUrl()+"]");
      }

      @Override
      public void canceled(HttpRequest request)
      {
        NetCenter.this.queueLock.lock();
        try {
          List<ProcessListener> listeners = (List<ProcessListener>)NetCenter.this.listenersByRequest.get(request.getHash());
          if (listeners != null) {
            for (ProcessListener listener : listeners) {
              listener.canceled(request);
            }
            NetCenter.this.listenersByRequest.remove(request.getHash());
          }
        }
        finally
        {
          NetCenter.this.queueLock.unlock();
        }
       
        Logger.info(NetCenter.this.tag,"canceled[url:"+request.getUrl()+"]");
      }

      @Override
      public void failed(HttpRequest request, Exception e)
      {
        NetCenter.this.queueLock.lock();
        try {
          List<ProcessListener> listeners = (List<ProcessListener>)NetCenter.this.listenersByRequest.get(request.getHash());
          if (listeners != null) {
            for (ProcessListener listener : listeners) {
              listener.failed(request, e);
            }
            NetCenter.this.listenersByRequest.remove(request.getHash());
          }
        } finally {
          NetCenter.this.queueLock.unlock();
        }
        Logger.info(NetCenter.this.tag,"failed[url:"+request.getUrl()+"]"+" failed exception:"+e.getMessage());
      }

      @Override
      public void retry(HttpRequest request, int count, Exception e)      {
        NetCenter.this.queueLock.lock();
        try {
          List<ProcessListener> listeners = (List<ProcessListener>)NetCenter.this.listenersByRequest.get(request.getHash());
          if (listeners != null) {
            for (ProcessListener listener : listeners) {
              listener.retry(request, count, e);
            }
          }
        } finally {
          NetCenter.this.queueLock.unlock();
        }
        Logger.info(NetCenter.this.tag,"request retry[url:"+request.getUrl()+"]"+" count:"+count+";retry exception:"+e.getMessage());
      }     
    };
    //最高优先级执行器
    this.priorityDispatcher = new RequestWorker(this.requestExecutor, this.priorityQueue, this.dispatchListener);
    // Both workers share one executor and the same dispatch listener; only their queues differ.
    this.normalDispatcher = new RequestWorker(this.requestExecutor, this.normalQueue, this.dispatchListener);
  }

  /**
   * 提交请求
   * @param request 请求对象
   * @param listener 请求监听器
   * @throws IllegalStateException
   */
  public void submit(HttpRequest request, ProcessListener listener) throws IllegalStateException  {
    if (!this.started) {
      Logger.debug(this.tag, "Net Center service can not provide services,may be you need start service first.");     
     // Before start(), the listener is failed on the caller's thread and nothing is queued.
     listener.failed(request, new IllegalStateException("service not start."));     
      return;
    }
    // Once started, a null request is dropped with no callback.
    if (request != null) {
      request.setRetryCount(2);
      enqueue(request, listener);
    }
  }

  /**
   * 添加到队列
   * @param request
   * @param listener
   */
  private void enqueue(HttpRequest request, ProcessListener listener) {
    // The hash is computed before the lock is taken. It keys the listener map that the dispatch
    // callbacks read through the same getHash().
    request.computeHash();
    this.queueLock.lock();
    try { 
      LinkedList<HttpRequest> queue= null;
    	  
      // Only a request with retry count 1 and file parts uses the priority queue; all others use
      // the normal one. The same test, run after unlocking, picks which worker to wake.
      if((request.getRetryCount() == 1)&& request.hasFileParts())
      {
        // In both branches, a request equal to the one the priority worker reports as current
        // returns before its listener is registered. That listener gets no callbacks, finally
        // still unlocks, and no worker is woken.
        if (request.equals(this.priorityDispatcher.getCurrentRequest()))
		  return;

	      queue=this.priorityQueue;
      }
      else{
    	  queue=this.normalQueue;
    	  if (request.equals(this.priorityDispatcher.getCurrentRequest())) {     
           return;
  	    }
      }
      
      List<ProcessListener> listeners = (List)this.listenersByRequest.get(request.getHash());

      // No listeners under this hash means the request is not queued yet. A request already
      // attempted goes to the head, a new one to the tail. The workers poll under the queue's
      // monitor.
      synchronized (queue) {
      if (listeners == null) {
    	  if(request.getAttempts() >0){
    		  queue.addFirst(request);
    	  }
    	  else{
    		  queue.add(request);
    	  }
    	 
        listeners = new ArrayList<ProcessListener>();   
      }
      //如果重试放在队列头部
      else if(request.getAttempts() >0){
          // An already queued request that has been attempted moves to the head: the first equal
          // entry is removed and the passed instance is put first. If no equal entry is in this
          // queue, only the listener is added.
          Iterator<HttpRequest> it = queue.iterator();
    	    while(it.hasNext()){
      		  if(it.next().equals(request)){
      			  it.remove();
      			  queue.addFirst(request);
      			  break;
      		  }
      	  }
   	  }
      }
      
      // A null listener still lets the request be queued, with an empty list.
      if (listener != null) {
        listeners.add(listener);
      }
      // For an existing key this puts back the same list. For a new key it marks the request as
      // queued, so equal submissions join it.
      this.listenersByRequest.put(request.getHash(), listeners);     
    } finally {
      this.queueLock.unlock();     
    }
    
    // 重试次数为1且有上传文件时，由优先执行器处理
    if((request.getRetryCount() == 1)&& request.hasFileParts()){
      // Waking happens outside queueLock, after the request and its listener are both stored, so a
      // woken worker finds them in place.
      priorityDispatcher.wake();
    }
    else{
    	normalDispatcher.wake();
    }
      
  }
}
