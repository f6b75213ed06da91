package com.branovex.utils.ui;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtil {

	/** The text URL-encoded as UTF-8, for a query parameter. */
	public static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}
