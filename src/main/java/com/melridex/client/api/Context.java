package com.melridex.client.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * SDK 共用的对象。
 */
public final class Context {

	/**
	 * 解析/生成服务器 JSON 的 Gson。日期(Date)按毫秒时间戳(long)读写。
	 */
	public static final Gson GSON_INSTANCE = new GsonBuilder()
			.registerTypeAdapter(Date.class, new DateMillisAdapter())
			.create();

	private Context() {
	}

	private static final class DateMillisAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

		@Override
		public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
			return src == null ? JsonNull.INSTANCE : new JsonPrimitive(src.getTime());
		}

		@Override
		public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			if (json == null || json.isJsonNull()) {
				return null;
			}
			try {
				return new Date(json.getAsLong());
			} catch (NumberFormatException e) {
				throw new JsonParseException("date must be epoch millis: " + json, e);
			}
		}
	}
}
