/*
 * Converts between JSON text and Java objects with Gson and builds small JSON strings by hand. The
 * four deSerialize variants share one pattern: build a Gson for the call, parse, and return
 * defaultValue when the text is null or empty, when parsing throws, or when Gson yields null. Most
 * getJsonString overloads quote values through Gson so special characters are escaped, while
 * getJsonValue and getJsonObject read parsed text back.
 */
package drataren.workmates.shared.utilities;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Date;

public class JsonHelper
{
	/**
	 * Differs from deSerialize only in registering GsonDateAdapter rather than GsonUTCDateAdapter
	 * for Date fields.
	 */
	public static <T> T deSerializeUTC(Type type, String text, T defaultValue)
	{
		try
		{
			if (text != null && !text.isEmpty())
			{
				Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new GsonDateAdapter()).create();
				T obj = gson.fromJson(text, type);
				// Gson returns null for input such as the literal null, so the default is kept in
				// that case.
				defaultValue = obj != null ? obj : defaultValue;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return defaultValue;
	}

	public static <T> T deSerialize(Type type, String text, T defaultValue)
	{
		try
		{
			if (text != null && !text.isEmpty())
			{
				Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new GsonUTCDateAdapter()).create();
				T obj = gson.fromJson(text, type);
				defaultValue = obj != null ? obj : defaultValue;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return defaultValue;
	}

	public static <T> T deSerialize(Type type, String text, T defaultValue, FieldNamingPolicy fieldNamePolicy)
	{
		try
		{
			if (text != null && !text.isEmpty())
			{
				// The policy maps JSON names to field names, so LOWER_CASE_WITH_UNDERSCORES reads
				// user_name into a field userName.
				Gson gson = new GsonBuilder().setFieldNamingPolicy(fieldNamePolicy).registerTypeAdapter(Date.class, new GsonUTCDateAdapter()).create();
				T obj = gson.fromJson(text, type);
				defaultValue = obj != null ? obj : defaultValue;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return defaultValue;
	}

	public static <T> T deSerialize(String datePattern, Type type, String text, T defaultValue)
	{
		try
		{
			if (text != null && !text.isEmpty())
			{
				// Dates are parsed with datePattern through Gson's built-in handling; no custom
				// date adapter is registered here.
				T obj = new GsonBuilder().setDateFormat(datePattern).create().fromJson(text, type);
				defaultValue = obj != null ? obj : defaultValue;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return defaultValue;
	}

	public static String serialize(Object obj)
	{
		// A null object gives null rather than the JSON text null.
		if (obj == null)
		{
			return null;
		}
		Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new GsonUTCDateAdapter()).create();
		return gson.toJson(obj);
	}

	public static String getJsonString(String key, boolean value)
	{
		// The boolean is written bare, so key active and true give {"active": true}; keys are
		// inserted without escaping.
		return String.format("{\"%s\": %s}", key, String.valueOf(value));
	}

	public static String getJsonString(String key, String value)
	{
		return String.format("{\"%s\": %s}", key, _quote(value));
	}

	private static String _quote(String value)
	{
		// Gson's string output adds the surrounding quotes and escapes quotes and backslashes;
		// HTML escaping is off so < and > stay literal, and a null value becomes the quoted text
		// null.
		return new GsonBuilder().disableHtmlEscaping().create().toJson(String.valueOf(value));
	}

	public static String getJsonString(String key1, String key2, String value1, String value2)
	{
		return String.format("{\"%s\": %s, \"%s\": %s}", key1, _quote(value1), key2, _quote(value2));
	}

	public static String getJsonString(String key1, String key2, String key3, String value1, String value2, String value3)
	{
		return String.format("{\"%s\": %s, \"%s\": %s, \"%s\": %s}", key1, _quote(value1), key2, _quote(value2), key3, _quote(value3));
	}

	public static String getJsonString(String[] keys, String[] values)
	{
		// Returns null when either array is null or their lengths differ.
		if (keys == null || values == null || keys.length != values.length)
		{
			return null;
		}
		int length = keys.length;
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		for (int i = 0; i < length; i++)
		{
			// Keys a and b with values 1 and 2 give {"a":"1","b":"2"}, with no spaces.
			sb.append("\"").append(keys[i]).append("\":").append(_quote(values[i]));
			if (i < length - 1)
			{
				sb.append(",");
			}
		}
		sb.append("}");

		return sb.toString();
	}

	public static String getJsonString(String key, Collection<String> values)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{").append("\"").append(key).append("\":").append(" [");
		int index = 0;
		for (String value : values)
		{
			if (index > 0)
			{
				sb.append(", ");
			}
			// Values are wrapped in quotes as they are, without passing through _quote; an empty
			// collection gives the key with [].
			sb.append("\"").append(value).append("\"");
			index++;
		}
		sb.append("]}");

		return sb.toString();
	}

	public static String getJsonValue(String jsonString, String keySearch)
	{
		String result = "";
		if (!StringHelper.isEmpty(jsonString))
		{
			try
			{
				JsonParser parser = new JsonParser();
				JsonObject object = parser.parse(jsonString).getAsJsonObject();
				// A missing key makes get return null and the call throws; that is caught, so the
				// result stays the empty string, as it does for text that is not an object.
				result = object.get(keySearch).getAsString();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		return result;
	}

	public static JsonObject getJsonObject(String jsonString)
	{
		JsonObject result = null;
		if (!StringHelper.isEmpty(jsonString))
		{
			try
			{
				JsonParser parser = new JsonParser();
				// Stays null for empty input or text that is not a JSON object.
				result = parser.parse(jsonString).getAsJsonObject();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		return result;
	}

}
