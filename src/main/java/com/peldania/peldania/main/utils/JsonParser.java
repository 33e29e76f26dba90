/*
 * Static helpers that parse a JSON response and return one string field, throwing JSONException on
 * malformed text.
 */
package com.peldania.peldania.main.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	private static final int Max = 1000;
	
	public static String parseWelcomeImageUrl(String json) throws JSONException{
		JSONObject jsonObject = new JSONObject(json);
		return jsonObject.optString("data", "");
	}

	public static String parseThirdWelcomeImageUrl(String json) throws JSONException{
		JSONObject jsonObject = new JSONObject(json);
		return jsonObject.optString("data_list", "");
	}


	public static String parseCustomString(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		String data = "";
		// errcode is compared as a string, and a non-zero code yields the empty string; a missing
		// errcode or data key throws.
		if(jsonObject.getString("errcode").equals("0")){
			data = jsonObject.getString("data");
		}
		return data;
	}

}
