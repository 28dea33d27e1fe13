/*
 * Sends files as a multipart POST over HttpURLConnection and returns the server's JSON reply.
 * openConnection sets up the POST with a bearer token, timeouts and no caching. upload adds each
 * existing file as a part named after its file name, writes the entity through
 * ProgressMultipartEntity so the listener sees byte counts, and then reads the response.
 * readStream drains a stream into a byte array. The listener's onCompleted is called from the
 * finally block in every case, with null when the upload or parsing threw.
 */
package com.pelnovel.traveller.ui.activity.avatar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

public class AvatarUploader {
    
    public static JSONObject upload(String fileUploadUrl,String token,final ArrayList<String> avatarPics,final FileUploadProgressListener listener) throws Exception {
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			JSONObject result = null;
			try {
				conn = openConnection(fileUploadUrl, token);
				ProgressMultipartEntity multipartEntity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,listener);
				if (avatarPics != null && avatarPics.size() > 0) {
					for (String one : avatarPics) {
						File f = new File(one);
						if (f.isFile() && f.exists()) {
							FileBody fileBody = new FileBody(f);
							multipartEntity.addPart(f.getName(), fileBody);
						}
					}
				}
				
				// Length and content type, including the multipart boundary, are taken from the
				// entity, so they are set after all parts are added and before getOutputStream
				// starts the body.
				conn.addRequestProperty( "Content-length", multipartEntity.getContentLength()+"");
				conn.addRequestProperty( multipartEntity.getContentType().getName(),multipartEntity.getContentType().getValue());
				out = new BufferedOutputStream(conn.getOutputStream());
				//写数据
				multipartEntity.writeTo(out);
				out.flush();
				out.close();
				// the stream is already closed; keep the cleanup below from closing it again
				out = null;
				// 读取
				conn.connect();
				// For any non-200 status, the error stream's body becomes the exception message,
				// which the catch below wraps in another Exception.
				if (conn.getResponseCode() == 200) {// 访问正常
					in = new BufferedInputStream(conn.getInputStream());
				} else {
					in = new BufferedInputStream(conn.getErrorStream());
					String resultStr = new String(readStream(in));
					throw new Exception(resultStr);
				}
				String resultStr = new String(readStream(in));

				result = new JSONObject(resultStr);

				return result;
			} catch (Exception e) {
                            e.printStackTrace();
                            throw new Exception(e);
			} finally {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
				// Runs after the streams are closed and the connection is dropped; result is still
				// null if anything above threw.
				listener.onCompleted(result);
			}
		

    }

    public static HttpURLConnection openConnection(String urlStr,String token) throws IOException {
		URL url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		if(token!=null){
			conn.addRequestProperty("Authorization", "Bearer " + token);
		}
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		// Timeouts are in milliseconds: 60 s to read and 30 s to connect.
		conn.setReadTimeout(60000);
		conn.setConnectTimeout(30000);
		conn.setRequestProperty("Connection", "close");
		conn.setRequestProperty("Cache-Control", "no-cache");
		return conn;
	}
    public static byte[] readStream( InputStream in ) throws Exception {
		 ByteArrayOutputStream fromFile = new ByteArrayOutputStream();
		 // Copies in 1024-byte chunks until read returns -1; an empty stream yields a zero-length
		 // array.
		 byte[] buffer = new byte[1024];
		 int len;
		 while((len = in.read(buffer)) != -1){
			 fromFile.write(buffer, 0, len);
		 }
		 byte[] bytes = fromFile.toByteArray();
		 fromFile.close();
		 return bytes;
	}
}
