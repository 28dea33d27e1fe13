/*
 * Callbacks for upload progress in cumulative bytes and for the final JSON reply.
 */
package com.pelnovel.traveller.ui.activity.avatar;

import org.json.JSONObject;

public interface FileUploadProgressListener 
{
    void transferred(long num);
    void onCompleted(JSONObject json);
}
