/*
 * Issues a GET and reads the body as UTF-8 text or as a Drawable, both through open, which applies
 * one timeout to connecting and reading and turns any status other than 200 into an IOException.
 */
package com.branovex.utils.common;

import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET requests to the community server.
 */
public class HttpConnect {
	/**
	 * Milliseconds, so 20 seconds for the connect and again for each read.
	 */
	private static final int TIMEOUT = 20000;

	public static String getHttpString(String url) throws IOException {
		return getHttpString(url, TIMEOUT);
	}

	public static String getHttpString(String url, int timeout) throws IOException {
		InputStream in = open(url, timeout);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end of the stream; the loop also stops on 0.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public static Drawable getHttpDrawable(String url) throws IOException {
		InputStream in = open(url, TIMEOUT);
		try {
			return Drawable.createFromStream(in, "icon");
		} finally {
			in.close();
		}
	}

	private static InputStream open(String url, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			// The connection is closed before throwing, since no stream is handed back.
			conn.disconnect();
			throw new IOException("HTTP " + code + " " + url);
		}
		return conn.getInputStream();
	}
}
