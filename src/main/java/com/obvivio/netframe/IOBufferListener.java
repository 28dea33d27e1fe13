package com.obvivio.netframe;

/**
 * process is the count of bytes moved so far; total is the length the sender expects.
 */
public abstract interface IOBufferListener 
{
  public abstract void downBufferd(HttpRequest request, long process, long total);

  public abstract void upBufferd(HttpRequest request, long process, long total);  
}
