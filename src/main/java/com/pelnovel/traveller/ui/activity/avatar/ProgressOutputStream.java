/*
 * Passes every write straight to the wrapped stream and then reports the running total of bytes
 * written, so transferred receives cumulative counts. For example, writes of 1024 and then 512
 * bytes report 1024 and then 1536.
 */
package com.pelnovel.traveller.ui.activity.avatar;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class ProgressOutputStream extends FilterOutputStream
{
    //自己定义一个回调接口
    private final FileUploadProgressListener listener;
    private long bytesWritten;
    public ProgressOutputStream(OutputStream out, FileUploadProgressListener listener){
        super(out);
        this.listener=listener;
        bytesWritten=0;
    }

    //重写FilterOutputStream中的write方法
    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException{
        out.write(buffer, offset, length);
        bytesWritten+=length;
        listener.transferred(bytesWritten);
    }

    @Override
    public void write(int oneByte) throws IOException{
        out.write(oneByte);
        bytesWritten+=1;
        listener.transferred(bytesWritten);
    }

}
