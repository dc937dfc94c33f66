package com.elberio.cfeduplatform.Activity.ClientHttpApi;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.util.Constant;
import com.elberio.cfeduplatform.util.UtilHttp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request, built as init(...).with(key, value)...: the parameters go as a UTF-8
 * form-url-encoded body for method 1 (POST) and as a query string for any other method (GET).
 * A status other than 200 or an I/O failure throws AppException.
 */
public class HTTPRequestor {

	private static final byte METHOD_POST = 1;

	private byte method;
	private String url;
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	/**
	 * appContext is taken for the callers' sake; the request itself needs nothing from it.
	 */
	public HTTPRequestor init(AppContext appContext, byte method, String url) {
		this.method = method;
		this.url = url;
		params.clear();
		return this;
	}

	/**
	 * The value is sent as its text, for example 15 as "15"; null is sent as "". A key given twice
	 * keeps the last value.
	 */
	public HTTPRequestor with(String key, Object value) {
		params.put(key, value == null ? "" : String.valueOf(value));
		return this;
	}

	public String getResponseBodyString() throws AppException {
		HttpURLConnection conn = open();
		try {
			InputStream in = conn.getInputStream();
			String body = new String(UtilHttp.readAll(in), "UTF-8");
			in.close();
			return body;
		} catch (IOException e) {
			throw AppException.network(e);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * The connection stays open until the caller closes the returned stream.
	 */
	public InputStream getResponseBodyStream() throws AppException {
		HttpURLConnection conn = open();
		try {
			return conn.getInputStream();
		} catch (IOException e) {
			conn.disconnect();
			throw AppException.network(e);
		}
	}

	private HttpURLConnection open() throws AppException {
		HttpURLConnection conn = null;
		try {
			String body = encodeParams();
			boolean post = method == METHOD_POST;
			String target = url;
			if (!post && body.length() > 0) {
				target = url + (url.contains("?") ? "&" : "?") + body;
			}
			conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setConnectTimeout(Constant.timeOut);
			conn.setReadTimeout(Constant.timeOut);
			if (post) {
				byte[] bytes = body.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream os = conn.getOutputStream();
				os.write(bytes);
				os.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				throw AppException.http(code);
			}
			return conn;
		} catch (IOException e) {
			if (conn != null) {
				conn.disconnect();
			}
			throw AppException.network(e);
		}
	}

	private String encodeParams() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
