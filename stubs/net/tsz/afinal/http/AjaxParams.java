// Stand-in for afinal's AjaxParams: the named text values of one request, kept in the order they were put.
package net.tsz.afinal.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	/** Puts a value under a key, replacing an earlier one; a null value is sent as empty text. */
	public void put(String key, String value) {
		if (key != null) {
			params.put(key, value == null ? "" : value);
		}
	}

	/** The values form-encoded in UTF-8 ("k=v&k=v"), as FinalHttp sends them. */
	public String getParamString() {
		return join(true);
	}

	/** Readable "k=v&k=v" for log lines; nothing is encoded. */
	@Override
	public String toString() {
		return join(false);
	}

	private String join(boolean encode) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode ? encode(e.getKey()) : e.getKey());
			sb.append('=');
			sb.append(encode ? encode(e.getValue()) : e.getValue());
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
