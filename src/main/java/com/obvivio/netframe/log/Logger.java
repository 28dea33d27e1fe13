package com.obvivio.netframe.log;

import android.util.Log;

/**
 * log类用来控制是否向控台打印调试和错误信息
 */
public class Logger {
	/**
	 * 打印日志等级
	 */
    public static int level = Log.ERROR;
    
    /**
     * 错误日志
     * @param tag 语义tag
     * @param msg 日志信息 
     */
    public static void error(String tag,String msg)
    {
        // A message prints only when level is above that method's threshold. At the default
        // Log.ERROR (6), all three print. At Log.DEBUG (3), only error prints.
        if( level > 1 && tag != null && msg != null )
        {
            Log.e(tag, msg);
        }
    }
    
    /**
     * 输出一般信息
     * @param tag 语义tag
     * @param msg 日志信息
     */
    public static void info(String tag,String msg)
    {
        if( level > Log.INFO && tag != null && msg != null )
        {
            Log.i(tag, msg);
        }
    }
    
    /**
     * 输出调试信息
     * @param tag 语义tag
     * @param msg 日志信息
     */
    public static void debug(String tag,String msg)
    {
        if( level > Log.DEBUG && tag != null && msg != null )
        {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg)
    {
        error(tag, msg);
    }

    public static void i(String tag, String msg)
    {
        info(tag, msg);
    }

    public static void d(String tag, String msg)
    {
        debug(tag, msg);
    }
}
