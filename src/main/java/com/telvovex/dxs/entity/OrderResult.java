package com.telvovex.dxs.entity;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/** Server reply {IsSuccess, Msg, ExtraData}, read with Gson. */
public class OrderResult {
	public boolean IsSuccess;
	public String Msg;
	/** An object or number sent here is kept as its JSON text. */
	@JsonAdapter(AnyAsString.class)
	public String ExtraData;

	public boolean isIsSuccess() {
		return IsSuccess;
	}

	public void setIsSuccess(boolean isSuccess) {
		IsSuccess = isSuccess;
	}

	public void setMsg(String msg) {
		Msg = msg;
	}

	public void setExtraData(String extraData) {
		ExtraData = extraData;
	}

	/** Reads any JSON value as a String: text as is, null as null, anything else as JSON text. */
	public static class AnyAsString extends TypeAdapter<String> {
		@Override
		public void write(JsonWriter out, String value) throws IOException {
			// Writes back as a JSON string, so 42 read in goes out as "42".
			out.value(value);
		}

		@Override
		public String read(JsonReader in) throws IOException {
			JsonElement e = JsonParser.parseReader(in);
			if (e.isJsonNull()) {
				return null;
			}
			// Examples: 42 gives "42", true gives "true", {"a":1} gives its JSON text {"a":1}.
			return e.isJsonPrimitive() ? e.getAsString() : e.toString();
		}
	}
}
