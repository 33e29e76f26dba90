package com.peldania.peldania.main.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	private static final int Max = 1000;
	
	public static String paraseWelcomImageUrl(String json) throws JSONException{
		String imageUrl = "";
		JSONObject jsonObject = new JSONObject(json);
		imageUrl = jsonObject.optString("data", "");
		return imageUrl;
	}

	public static String paraseThirdWelcomImageUrl(String json) throws JSONException{
		String imageUrl = "";
		JSONObject jsonObject = new JSONObject(json);
		imageUrl = jsonObject.optString("data_list", "");
		return imageUrl;
	}


	public static String paraseCustomString(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		String data = "";
		if(jsonObject.getString("errcode").equals("0")){
			data = jsonObject.getString("data");
		}
		return data;
	}

}
