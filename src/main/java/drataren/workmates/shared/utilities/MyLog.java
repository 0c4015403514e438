/*
 * Wraps android.util.Log, building a myLog.-prefixed tag from any object and a message from any
 * number of values.
 */
package drataren.workmates.shared.utilities;

import android.util.Log;

public class MyLog
{
	private String _tagName;

	public MyLog(Object tag)
	{
		_tagName = _buildTag(tag);
	}

	public void i(Object ... messages) { Log.i(_tagName, _buildMessage(messages)); }
	public void w(Object ... messages) { Log.w(_tagName, _buildMessage(messages)); }
	public void e(Object ... messages) { Log.e(_tagName, _buildMessage(messages)); }

	public static void info(Object tag, Object ... messages)
	{
		Log.i(_buildTag(tag), _buildMessage(messages));
	}

	public static void warn(Object tag, Object ... messages)
	{
		Log.w(_buildTag(tag), _buildMessage(messages));
	}

	public static void error(Object tag, Object ... messages)
	{
		Log.e(_buildTag(tag), _buildMessage(messages));
	}

	private static String _buildTag(Object tag)
	{
		// A String is used as is, another object gives its simple class name and null gives
		// nothing, so new MyLog(this) in a class Foo tags as myLog.Foo.
		return "myLog." + (tag instanceof String ? (String) tag : tag == null ? "" : tag.getClass().getSimpleName());
	}

	private static String _buildMessage(Object ... messages)
	{
		StringBuilder builder  = new StringBuilder();
		if (messages != null)
		{
			for (Object message : messages)
			{
				// Values are joined with one space and null prints as empty; a space is added only
				// once the text is non-empty, so ("", "x") gives x.
				builder.append(builder.length() > 0 ? " " : "").append(message == null ? "" : message.toString());
			}
		}

		return builder.toString();
	}
}
