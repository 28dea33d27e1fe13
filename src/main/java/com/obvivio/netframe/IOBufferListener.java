package com.obvivio.netframe;

/**
 * process is the count of bytes moved so far; total is the length the sender expects.
 * R is the request type: HttpRequest under NetCenter, RequestParameter under QueueTask.
 */
public abstract interface IOBufferListener<R> 
{
  public abstract void downBufferd(R request, long process, long total);

  public abstract void upBufferd(R request, long process, long total);  
}
