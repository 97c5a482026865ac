/*
 * Serializes java.util.Date as its epoch-millisecond long and reads such a number back into a
 * Date, through one Gson instance built on the first getGson call and reused after that.
 * DateSerializer and DateDeserializer each handle one direction and are both attached to the
 * builder before the instance is created.
 */
package com.yixia.videoeditor.commom.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * JSON序列化反序列化帮助类
 */
public class GsonUtils {

	/**
	 * Cached instance, null until the first getGson call.
	 */
	private static Gson gson = null;

	/**
	 * 获取Gson
	 */
	public static Gson getGson() {
		// Only the first call builds the instance, so the adapters below are registered once for
		// the life of the process.
		if (gson == null) {
			GsonBuilder gsonBuilder = new GsonBuilder();
			// Registration is for the exact Date class, so subclasses such as java.sql.Date do not
			// pass through these adapters.
			gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer());
			gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
			gson = gsonBuilder.create();
		}
		return gson;
	}

	public static class DateDeserializer implements JsonDeserializer<Object> {
		@Override
		public Object deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			return deserializeDate(json, typeOfT, context);
		}

		public Date deserializeDate(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			// Expects a JSON number of milliseconds, e.g. 1000 becomes one second after the epoch;
			// a non-numeric value fails inside getAsLong.
			return new Date(json.getAsLong());
		}
	}

	public static class DateSerializer implements JsonSerializer<Object> {
		@Override
		public JsonElement serialize(Object src, Type typeOfSrc,
				JsonSerializationContext context) {
			// The cast holds because the serializer is only registered for Date.
			return serializeDate((Date) src, typeOfSrc, context);
		}

		public JsonElement serializeDate(Date src, Type typeOfSrc,
				JsonSerializationContext context) {
			Date date = src;
			// getTime keeps full millisecond precision, so a round trip through deserializeDate
			// gives an equal Date.
			return new JsonPrimitive(date.getTime());
		}
	}

}
