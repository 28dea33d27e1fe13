/*
 * Describes one HTTP request: its URL, a method constant, string parameters and multipart parts
 * built from files or from streams read into memory. idString starts as the URL, and each added
 * key with its value or file name is appended to it. allocateID hashes idString, and equals
 * compares only that id. getEntity builds the body lazily and caches it: a ProgressMultipartEntity
 * when parts exist, otherwise a URL-encoded form.
 */
package com.obvivio.netframe;

import android.text.TextUtils;

import com.obvivio.netframe.apachebase.ByteArrayPart;
import com.obvivio.netframe.apachebase.FilePart;
import com.obvivio.netframe.apachebase.Part;
import com.obvivio.netframe.apachebase.StringPart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class RequestParameter {

	public static final int NORMAL = 0;
	public static final int POST = 1;
	public static final int GET = 2;
	public static final int PUT = 3;
	public static final int DELETE = 4;

	private static String ENCODING = "UTF-8";

	private String url = null;
	private ConcurrentHashMap<String, String> urlParams = null;
	private ArrayList<Part> miniPart = null;
	private int method = GET;
	private String idString = null;
	private int priority = 0;

	private HttpEntity entity;
	private IOBufferListener ioListener;

	/**
	 * Stays -1 until allocateID or setId assigns it.
	 */
	private int id = -1;

	private RequestParameter() {
		urlParams = new ConcurrentHashMap<String, String>();
		miniPart = new ArrayList<Part>();
	}

	public static RequestParameter build(String url) {
		return build(url, null);
	}

	public static RequestParameter build(String url, Map<String, String> source) {
		RequestParameter parameter = null;
		if (!TextUtils.isEmpty(url)) {
			parameter = new RequestParameter();
			parameter.url = url;
			StringBuffer sb = new StringBuffer(parameter.url);
			if (source != null) {
				for (Map.Entry<String, String> entry : source.entrySet()) {
					parameter.put(entry.getKey(), entry.getValue());
					sb.append(entry.getKey() + entry.getValue());
				}
			}
			parameter.idString = sb.toString();
		}
		return parameter;
	}

	protected void setIOListener(IOBufferListener ioListener) {
		this.ioListener = ioListener;
	}

	/**
	 * Requests built with the same url and the same pairs added in the same order get the same id;
	 * an empty idString returns -1 and leaves id unchanged.
	 */
	public int allocateID() {
		if (TextUtils.isEmpty(idString)) {
			return -1;
		}
		id = idString.hashCode();

		return id;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
			// Appended even when the key already exists, so put(k,a) then put(k,b) leaves both
			// "ka" and "kb" in idString.
			idString = idString + key + value;
		}
	}

	public void put(String key, File file) throws FileNotFoundException {
		miniPart.add(new FilePart(key, file));

		idString = idString + key + file.getName();
	}

	/**
	 * Only a null check uses key; each entry of source is added as a plain parameter.
	 */
	public void put(String key, Map<String, String> source) {
		if (key != null && source != null) {
			for (Map.Entry<String, String> entry : source.entrySet()) {
				put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * 缺省文件名。
	 */
	public void put(String key, InputStream is) {
		// The default file name comes from the current time, so it differs from call to call.
		put(key, is, "file" + System.currentTimeMillis());
	}

	public void put(String key, InputStream is, String fileName) {
		put(key, is, fileName, null);
	}

	public void put(String key, InputStream is, String fileName, String
			contentType)
	{
		if (key != null && is != null) {
			try {
				// The whole stream is read into memory. If reading fails, no part is added and an
				// unchecked exception is thrown.
				miniPart.add(new ByteArrayPart(key, fileName, InputStreamToByte(is)));
				idString = idString + key + fileName;
			} catch (IOException e) {
				throw new IllegalStateException("Could not read input stream for part " + key, e);
			}
		}
	}

	/**
	 * Reads to end of stream in 4 KB chunks; the stream is not closed here.
	 */
	private byte[] InputStreamToByte(InputStream is) throws IOException {
		ByteArrayOutputStream byteArrOut = new ByteArrayOutputStream();
		byte[] temp = new byte[1024 * 4];
		int len = -1;
		while ((len = is.read(temp)) != -1) {
			byteArrOut.write(temp, 0, len);
		}
		byteArrOut.flush();

		byte[] bytes = byteArrOut.toByteArray();

		return bytes;
	}

	/**
	 * A string parameter with this key is removed first; only when none exists are FileParts with
	 * this name removed, and ByteArrayParts are left. replace removes every occurrence of the key
	 * text from idString.
	 */
	public void remove(String key) {
		String value = urlParams.get(key);
		if (value != null) {
			idString = idString.replace(key + value, "");
			urlParams.remove(key);
		} else {
			if (miniPart.size() > 0) {
				Iterator<Part> it = miniPart.iterator();
				while (it.hasNext()) {
					Part part = it.next();
					if (part.getName().equals(key) && part instanceof FilePart) {
						idString = idString.replace(key + ((FilePart) part).getFileName(), "");
						it.remove();
					}
				}
			}
		}
	}

	/**
	 * Parameters are joined with "&", then each part is appended as name=FILE with no separator in
	 * front.
	 */
	public String toString() {
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			if (result.length() > 0) {
				result.append("&");
			}

			result.append(entry.getKey());
			result.append("=");
			result.append(entry.getValue());
		}

		Iterator<Part> it = miniPart.iterator();
		while (it.hasNext()) {
			Part part = it.next();
			result.append(part.getName());
			result.append("=");
			result.append("FILE");
		}

		return result.toString();
	}

	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}

	/**
	 * The first call fixes the entity, so later puts or a later setIOListener do not change it. If
	 * the encoding is unsupported, null is returned.
	 */
	public HttpEntity getEntity() {
		if (entity != null) {
			return entity;
		}
		// String parameters go first as StringParts, followed by the file and byte parts.
		if (miniPart.size() > 0) {
			ArrayList<Part> all = new ArrayList<Part>();
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				all.add(new StringPart(entry.getKey(), entry.getValue()));
			}
			for (Part part : miniPart) {
				all.add(part);
			}
			Part[] array = new Part[all.size()];
			all.toArray(array);

			ProgressMultipartEntity mpe = new ProgressMultipartEntity(array, this);

			if (ioListener != null) {
				mpe.setIOListener(ioListener);
			}

			entity = mpe;
		} else {
			try {
				entity = new UrlEncodedFormEntity(getParamsList(), ENCODING);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return entity;
	}

	public boolean isFile() {
		return miniPart.size() > 0;
	}

	private List<BasicNameValuePair> getParamsList() {
		List<BasicNameValuePair> lparams = new LinkedList<BasicNameValuePair>();

		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			lparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return lparams;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public String getUrl() {
		return url;
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	/**
	 * Built from the string parameters alone, independent of any entity.
	 */
	public String getUrlWithQueryString() {

		if (urlParams.size() > 0) {
			return url + "?" + URLEncodedUtils.format(getParamsList(), ENCODING);
		}

		return url;
	}

	/**
	 * Two requests that were never given an id both hold -1 and compare equal.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof RequestParameter)) {
			return false;
		}

		return id == ((RequestParameter) o).id;
	}
}
