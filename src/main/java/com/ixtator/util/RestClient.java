package com.ixtator.util;

import com.ixtator.rap.util.RapUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One call to a REST service: GET, or POST with a JSON body.
 */
public class RestClient {

	public enum RequestMethod {
		GET, POST
	}

	private final String url;
	private String postBody;
	private String response;

	public RestClient(String url) {
		this.url = url;
	}

	public void setPostBody(String postBody) {
		this.postBody = postBody;
	}

	/** Runs the call; connectTimeout is in milliseconds, 0 waits for good. */
	public void execute(RequestMethod method, int connectTimeout) {
		response = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setRequestMethod(method.name());
			if (method == RequestMethod.POST) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json");
				OutputStream out = conn.getOutputStream();
				out.write((postBody == null ? "" : postBody).getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() / 100 == 2) {
				InputStream in = conn.getInputStream();
				response = RapUtils.convertStreamToString(in);
				in.close();
			} else {
				Logger.info("RestClient: HTTP " + conn.getResponseCode() + " from " + url);
			}
		} catch (Exception e) {
			Logger.info("RestClient: " + url + " failed: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** The body of the answer, or null where the call failed. */
	public String getResponse() {
		return response;
	}
}
