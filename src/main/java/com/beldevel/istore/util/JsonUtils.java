/*
 * Pretty-prints a JSON string through Gson and returns the input text unchanged whenever parsing
 * or writing throws.
 */
package com.beldevel.istore.util;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

/**
 * JSON helpers.
 */
public class JsonUtils {

	private JsonUtils() {
	}

	/**
	 * Gives the JSON pretty-printed, or the text unchanged when it is not JSON.
	 */
	public static String beautify(String json) {
		try {
			return new GsonBuilder().setPrettyPrinting().create().toJson(JsonParser.parseString(json));
		} catch (RuntimeException e) {
			// Any runtime failure, such as malformed JSON, returns the input as given, so callers
			// get no exception from here.
			return json;
		}
	}
}
