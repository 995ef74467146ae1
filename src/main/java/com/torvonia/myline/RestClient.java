package com.torvonia.myline;

import android.util.Log;

import com.torvonia.data.net.UrlCreator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Plain HTTP client of the legacy screens. Parameters are added with AddParam and sent as the
 * query string of a GET. After Execute, getResponse holds the body of a 200 answer, or null for
 * any other status.
 */
public class RestClient {

	public enum RequestMethod {
		GET
	}

	private String url;
	private ArrayList<String[]> params = new ArrayList<String[]>();
	private String response;

	/**
	 * The url's host is swapped for the railservice.url setting when that is set.
	 */
	public RestClient(String url) {
		this.url = UrlCreator.applyServiceHost(url);
	}

	public void AddParam(String name, String value) {
		params.add(new String[] { name, value });
	}

	public String getResponse() {
		return response;
	}

	/**
	 * Sends the request and waits for the answer; meant for a background thread. Network errors
	 * are thrown to the caller.
	 */
	public void Execute(RequestMethod method) throws Exception {
		response = null;

		// Values are URL-encoded; a null value is sent empty.
		StringBuilder query = new StringBuilder();
		for (String[] p : params) {
			if (query.length() > 0) query.append("&");
			query.append(p[0]).append("=");
			query.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
		}

		String fullUrl = url;
		if (query.length() > 0) fullUrl = fullUrl + "?" + query;

		Log.v("RestClient", method + " " + fullUrl);

		HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl).openConnection();
		try {
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(30000);

			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
					response = out.toString("UTF-8");
				} finally {
					in.close();
				}
			} else {
				Log.e("RestClient", "status " + responseCode + " for " + fullUrl);
			}
		} finally {
			connection.disconnect();
		}
	}
}
