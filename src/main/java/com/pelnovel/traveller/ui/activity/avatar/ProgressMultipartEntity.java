/*
 * A multipart entity that wraps the target stream in ProgressOutputStream when written, so the
 * given listener receives a running byte count for the whole body as it is sent.
 */
package com.pelnovel.traveller.ui.activity.avatar;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

//可以得到上传进度的MultipartEntity
class ProgressMultipartEntity extends MultipartEntity
{

    private final FileUploadProgressListener listener;

    public ProgressMultipartEntity( final HttpMultipartMode mode, final FileUploadProgressListener listener ){
        super( mode );
        this.listener = listener;
    }

    @Override
    public void writeTo( final OutputStream outstream ) throws IOException{
        super.writeTo(new ProgressOutputStream(outstream, listener));
    }

}
