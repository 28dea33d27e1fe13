/*
 * Holds one HTTP call's URL, form parameters and file parts, and turns them into either a query
 * string (getFullUrl) or a request body (buildEntity). Parameters go into a concurrent map while
 * an identity string built from the URL and each key and value grows alongside. computeHash turns
 * that string into the hash that equals compares. buildEntity keeps its first result, so
 * everything it reads must be in place before that call.
 */
package com.obvivio.netframe;

import android.text.TextUtils;

import com.obvivio.netframe.apachebase.EntityPart;
import com.obvivio.netframe.apachebase.StringPart;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class HttpRequest {
	/**
	 * 默认字符集
	 */
	private static String charset = "UTF-8";
	/**
	 * 请求地址
	 */
	private String url = null;
	/**
	 * 完整请求地址
	 */
	private String urlWithParams = null;
	/**
	 * 请求参数
	 */
	private ConcurrentHashMap<String, String> params = null;
	/**
	 * 文件参数
	 */
	private ArrayList<EntityPart> fileParts = null;
	/**
	 * 失败重发次数
	 */
	private int retryCount = 2;
	/**
	 * 异常后尝试次数
	 */
	private int attempts = 0;
	/**
	 * 标识
	 */
	private int hash = -1;

	private HttpEntity entity;
	
	private IOBufferListener bufferListener;

	private HttpRequest() {
		params = new ConcurrentHashMap<String, String>();
		fileParts = new ArrayList<EntityPart>();
	}

	/**
	 * 创建请求
	 * 
	 * @param url 请求地址
	 */
	public static HttpRequest create(String url) {
		return create(url, null);
	}

	/**
	 * 创建请求
	 * 
	 * @param url 请求地址
	 * @param params 请求参数
	 */
	public static HttpRequest create(String url, Map<String, String> params) {
		// An empty or null url yields null rather than a request, so callers must check the
		// result.
		HttpRequest r = null;
		if (!TextUtils.isEmpty(url)) {
			r = new HttpRequest();
			r.url = url;
			// urlWithParams records the url, keys and values, each prefixed with its length, so
			// different parameter sets give different strings.
			StringBuffer _uriParams = new StringBuffer(identityPart(r.url));
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					r.addParam(entry.getKey(), entry.getValue());
					_uriParams.append(identityPart(entry.getKey())).append(identityPart(entry.getValue()));
				}
			}
			// This replaces whatever addParam appended during the loop, so the identity holds the
			// url plus the given map once; url "u" with {id=7} gives "1:u2:id1:7".
			r.urlWithParams = _uriParams.toString();
		}
		return r;
	}
	
	protected void setBufferListener(IOBufferListener listener)
	{
		bufferListener = listener;
	}
	
	/**
	 * 计算当前请求标识
	 */
	public int computeHash() {
		// Returns -1 without touching the stored hash when there is no identity string; the stored
		// hash is only refreshed here, so call this again after adding parameters.
		if (TextUtils.isEmpty(urlWithParams)) {
			return -1;
		}
		hash = urlWithParams.hashCode();
		return hash;
	}

	/**
	 * 尝试请求次数
	 */
	public int getAttempts() {
		return attempts;
	}
	
	/**
	 * 构造httpentity
	 */
	public HttpEntity buildEntity()
	{
		if (entity != null)
		{
			return entity;
		}
		// With any file part the body is multipart: plain parameters become string parts placed
		// ahead of the file parts, in the map's iteration order.
		if (fileParts.size() > 0)
		{
			List<EntityPart> complexParams = new ArrayList<EntityPart>();
			for (Map.Entry<String, String> entry : params.entrySet())
			{
				complexParams.add(new StringPart(entry.getKey(), entry.getValue()));
			}
			for (EntityPart p : fileParts)
			{
				complexParams.add(p);
			}
			EntityPart[] parts = new EntityPart[complexParams.size()];
			parts = complexParams.toArray(parts);
			UploadEntity entity = new UploadEntity(parts,this);
			if (bufferListener != null)
			{
				entity.setListener(bufferListener);
			}
			this.entity = entity;
		}
		else
		{
			try
			{
				// Without files the parameters are form-encoded in UTF-8; if that encoding is
				// rejected the exception is printed and null may be returned.
				entity = new UrlEncodedFormEntity(toNameValuePairs(), charset);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		return entity;
	}
	
	public boolean hasFileParts()
	{
		return fileParts.size() > 0;
	}
	
	private List<BasicNameValuePair> toNameValuePairs()
	{
		List<BasicNameValuePair> nameValuePairs = new LinkedList<BasicNameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			nameValuePairs.add(new BasicNameValuePair(
					entry.getKey(), entry.getValue()));
		}
		return nameValuePairs;
	}
	
	public int getHash() {
		return hash;
	}
	
	/**
	 * 返回请求地址
	 */
	public String getUrl()
	{
		return url;
	}

	/**
	 * 获取重发次数
	 */
	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * 设置重发次数
	 * 
	 * @param retryCount 重发次数
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * 获取完整地址
	 */
	public String getFullUrl() {
		// File parts never appear here; parameters are URL-encoded in map iteration order, which a
		// concurrent map does not fix.
		return params.size() > 0 ? url + "?" + URLEncodedUtils.format(toNameValuePairs(), charset) : url;
	}

	/**
	 * 添加请求参数
	 * 
	 * @param param 参数名
	 * @param value 参数值
	 */
	public void addParam(String param, String value) {
		if (param != null && value != null) {
			params.put(param, value);
			urlWithParams = urlWithParams + identityPart(param) + identityPart(value);
		}
	}

	private static String identityPart(String s) {
		// Length prefixes keep pieces apart: "ab" then "c" gives "2:ab1:c" while "a" then "bc"
		// gives "1:a2:bc", so the joined strings differ.
		return s == null ? "-" : s.length() + ":" + s;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey());
			sb.append("=");
			sb.append(entry.getValue());
		}
		for (EntityPart p : fileParts) {
			sb.append(p.getName());
			sb.append("=");
			sb.append("FILE");
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof HttpRequest) {
			// Equality rests only on the stored hash, which is -1 until computeHash succeeds, so
			// compare requests after hashing them.
			return hash == ((HttpRequest) o).hash;
		}
		return false;
	}
}
