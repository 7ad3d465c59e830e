/*
 * Parses a JSON response envelope and hands its first "data" array entry to a subclass. There are
 * three variants: one on org.json, one on kotlinx.serialization that requires data[0] to be an
 * object, and one that passes data[0] on as any element. Each public parse is final, so the
 * envelope checks always run before the abstract parse. Structural problems raise
 * IllegalArgumentException, while malformed text fails inside the JSON library's own parser.
 */
package com.dorsazo.net;

import com.dorsazo.server.base.util.JSONKt;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ResultParser<T> {

	T parse(String json) throws Throwable;
	
	abstract class JSONResultParser<T> implements ResultParser<T> {

		public final T parse(String json) throws Throwable {
			JSONObject jobj = new JSONObject(json);
			JSONArray data = jobj.optJSONArray("data");
			// optJSONArray returns null both when the key is missing and when its value is not an
			// array, so both cases throw here.
			if (data == null) throw new IllegalArgumentException("No 'data' key!");
			if (data.length() == 0) throw new IllegalArgumentException("'data' array empty!");
			jobj = data.optJSONObject(0);
			if (jobj == null) throw new IllegalArgumentException("'data[0]' not a json object!");
			return parse(jobj);
		}

		protected abstract T parse(JSONObject jobj) throws Throwable;
	}

	abstract class KotlinJsonResultParser<T> implements ResultParser<T> {

		public final T parse(String json) throws Throwable {
			JsonElement jobj = JSONKt.getNonstrict(Json.Default).parseToJsonElement(json);
			if (!(jobj instanceof JsonObject)) throw new IllegalArgumentException("Not json obj.");
			JsonElement data = ((JsonObject) jobj).get("data");
			// The instanceof test also rejects a missing key, because get then returns null.
			if (!(data instanceof JsonArray)) throw new IllegalArgumentException("No 'data' key!");
			JsonArray dataArray = (JsonArray) data;
			if (dataArray.isEmpty()) throw new IllegalArgumentException("'data' array empty!");
			jobj = dataArray.get(0);
			if (!(jobj instanceof JsonObject)) throw new IllegalArgumentException("'data[0]' not a json object!");
			return parse((JsonObject) jobj);
		}

		protected abstract T parse(JsonObject jobj) throws Throwable;
	}

	abstract class KotlinJsonResultParser2<T> implements ResultParser<T> {

		public final T parse(String json) throws Throwable {
			JsonElement jobj = JSONKt.getNonstrict(Json.Default).parseToJsonElement(json);
			if (!(jobj instanceof JsonObject)) throw new IllegalArgumentException("Not json obj.");
			JsonElement data = ((JsonObject) jobj).get("data");
			if (!(data instanceof JsonArray)) throw new IllegalArgumentException("No 'data' key!");
			JsonArray dataArray = (JsonArray) data;
			if (dataArray.isEmpty()) throw new IllegalArgumentException("'data' array empty!");
			// Unlike KotlinJsonResultParser, data[0] is not checked, so {"data":[5]} reaches parse
			// as a primitive element instead of throwing.
			jobj = dataArray.get(0);
			return parse(jobj);
		}

		protected abstract T parse(JsonElement jobj) throws Throwable;
	}
}
