/*
 * Stand-in for the app's backend database (see README, stubs/server): in-memory tables of rows,
 * each row a map of column name to text value, as the backend answers them.
 */
package com.selnetra.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Db {
	private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, Integer> ids = new HashMap<String, Integer>();

	/** All rows of a table (created empty on first use). */
	public synchronized List<Map<String, String>> table(String name) {
		List<Map<String, String>> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<Map<String, String>>();
			tables.put(name, t);
		}
		return t;
	}

	/** Adds a row with the next id of its table and returns it. */
	public synchronized Map<String, String> insert(String name, Map<String, String> row) {
		Integer id = ids.containsKey(name) ? ids.get(name) + 1 : 1;
		ids.put(name, id);
		Map<String, String> r = new LinkedHashMap<String, String>(row);
		r.put("id", String.valueOf(id));
		table(name).add(r);
		return r;
	}

	/** The first row whose column equals value, or null. */
	public synchronized Map<String, String> find(String name, String column, String value) {
		for (Map<String, String> r : table(name)) {
			if (value != null && value.equals(r.get(column))) {
				return r;
			}
		}
		return null;
	}

	/** Every row whose column equals value. */
	public synchronized List<Map<String, String>> where(String name, String column, String value) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : table(name)) {
			if (value != null && value.equals(r.get(column))) {
				out.add(r);
			}
		}
		return out;
	}
}
