/*
 * Parses a server reply once, in the constructor, and keeps result as raw JSON text. getResult and
 * getResultList parse that text again on each call. Both turn the named entry into model objects
 * through build, which creates the class by reflection and copies matching keys into its fields as
 * strings.
 */
package com.brasanex.byetuo.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * A server reply: {"code":"10000","message":"…","result":{"Customer":{…}}}. The result's models are
 * built by name as com.brasanex.byetuo.model classes, their fields filled from the JSON keys.
 */
public class BaseMessage {

	private String code;
	private String message;
	private String result;

	/**
	 * A missing key does not throw here; only text that is not a JSON object does.
	 */
	public BaseMessage(String json) throws JSONException {
		JSONObject reply = new JSONObject(json);
		code = reply.optString("code");
		message = reply.optString("message");
		result = reply.optString("result");
	}

	/**
	 * Only the code 10000 counts as success; any other code, or none, fails.
	 */
	public boolean isSuccess() {
		return "10000".equals(code);
	}

	public String getMessage() {
		return message;
	}

	public Object getResult(String model) throws Exception {
		return build(model, new JSONObject(result).getJSONObject(model));
	}

	public ArrayList<?> getResultList(String model) throws Exception {
		JSONArray array = new JSONObject(result).getJSONArray(model);
		ArrayList<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			list.add(build(model, array.getJSONObject(i)));
		}
		return list;
	}

	/**
	 * Fills each non-static declared field whose name is a key with json.getString of that key.
	 * The model class therefore needs a no-argument constructor and String fields. Inherited
	 * fields are not filled, and keys without a matching field are ignored.
	 */
	private Object build(String model, JSONObject json) throws Exception {
		Class<?> modelClass = Class.forName("com.brasanex.byetuo.model." + model);
		Object object = modelClass.newInstance();
		for (Field field : modelClass.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && json.has(field.getName())) {
				field.setAccessible(true);
				field.set(object, json.getString(field.getName()));
			}
		}
		return object;
	}

	@Override
	public String toString() {
		return "code: " + code + ", message: " + message + ", result: " + result;
	}
}
