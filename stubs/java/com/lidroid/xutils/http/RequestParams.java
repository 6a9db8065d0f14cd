// Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams: only the members this app calls,
// plus getters through which com.selnetra.util.HttpXUtils reads the form back.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
	private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	/** A text field of the form; a later value for the same name replaces the earlier one. */
	public void addBodyParameter(String name, String value) {
		// xUtils keeps every value in a list, so there a repeated name is sent more than once.
		bodyParams.put(name, value);
	}

	/** A file field; the form is then sent as multipart/form-data. */
	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	/** Text fields, in the order they were added. */
	public Map<String, String> getBodyParams() {
		return bodyParams;
	}

	/** File fields, in the order they were added. */
	public Map<String, File> getFileParams() {
		return fileParams;
	}
}
