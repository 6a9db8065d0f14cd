/*
 * Stand-in backend (see README, stubs/server): one request's form fields and uploaded files.
 */
package com.selnetra.server;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Req {
	public final Map<String, String> params = new HashMap<String, String>();
	public final Map<String, File> files = new HashMap<String, File>();

	/** A form field, or null when it was not sent. */
	public String p(String key) {
		return params.get(key);
	}

	/** An uploaded file field, or null. */
	public File file(String key) {
		return files.get(key);
	}
}
