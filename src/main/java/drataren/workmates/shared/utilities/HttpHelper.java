/*
 * Sends HTTPS requests and turns every outcome, including failures, into an HttpResult. Each
 * public static method picks headers and an optional body, then builds one of the private request
 * classes (Get, Post, ImagePost, Put, Delete) and calls execute, or delegates to a sibling method
 * that does. execute opens and configures the connection, lets the subclass write its body, reads
 * the response code and hands the connection to a factory that builds the result. Most
 * api-prefixed methods add a JSON Content-Type and the Mobile_AuthToken read from
 * AuthenticationStore, while the plain get, post and put send only the headers they are given.
 */
package drataren.workmates.shared.utilities;

import android.graphics.Bitmap;
import android.os.Build;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.network.utilities.SSLFactoryHelper;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.shared.infrastructure.dataStructure.HttpResult;
import drataren.workmates.shared.infrastructure.dataStructure.HttpResultBase;
import drataren.workmates.shared.utilities.Image.ImageHelper;

import org.json.JSONObject;

public class HttpHelper
{
	private enum HttpMethod
	{
		GET,
		POST,
		PUT,
		DELETE
	}

	/**
	 * Builds the result from a connection whose response code has already been read; Network
	 * supplies one that wraps the connection in an HttpResult.
	 */
	private interface HttpResultFactory<T extends HttpResultBase>
	{
		T create(HttpsURLConnection connection) throws SocketTimeoutException;
	}

	public static HttpResult post(String url, byte[] data)
	{
		return post(url, null, data);
	}

	public static HttpResult post(String url, Map<String, String> header, byte[] data)
	{
		return new Post(url, header, data).execute();
	}

	public static HttpResult apiPost(String urlAction, Map<String, String> args, JSONObject data)
	{
		return apiPost(urlAction, args, data.toString());
	}

	public static HttpResult apiPost(String urlAction, Map<String, String> args, String data)
	{
		// String.getBytes without a charset encodes the text with the platform default charset.
		return post(urlAction, _buildApiRequestHeader(args), data.getBytes());
	}

	public static HttpResult apiPostImage(String urlAction, Map<String, String> args, String absolutePath)
	{
		return new ImagePost(urlAction, _buildApiRequestHeader(args), absolutePath).execute();
	}

	public static HttpResult apiPostImage(String urlAction, Map<String, String> args, String absolutePath, int toWidth, int toHeight)
	{
		return new ImagePost(urlAction, _buildApiRequestHeader(args), absolutePath, toWidth, toHeight).execute();
	}

	public static HttpResult apiPostImage(String urlAction, Map<String, String> args, Bitmap bitmap)
	{
		return new ImagePost(urlAction, _buildApiRequestHeader(args), bitmap).execute();
	}

	public static HttpResult apiDelete(String url)
	{
		return new Delete(url, _buildApiRequestHeader(null)).execute();
	}

	/**
	 * Unlike the other apiDelete overloads, this sends the header map exactly as given, with no
	 * JSON headers or token added.
	 */
	public static HttpResult apiDelete(String url, Map<String, String> header)
	{
		return new Delete(url, header).execute();
	}

	public static HttpResult apiDelete(String url, Map<String, String> header, String data)
	{
		return new Delete(url, _buildApiRequestHeader(header), data).execute();
	}

	public static HttpResult get(String url)
	{
		return get(url, null);
	}

	public static HttpResult get(String url, Map<String, String> header)
	{
		return new Get(url, header).execute();
	}

	public static <T> T apiGet(Type type, String action, T defaultObject)
	{
		HttpResult httpResult = apiGet(action);
		// Only a 200 response is parsed; any other code returns defaultObject, and deSerialize
		// also falls back to it when the body is empty or cannot be parsed, so a 404 yields
		// defaultObject unchanged.
		return httpResult.responseCode == 200 ? JsonHelper.deSerialize(type, httpResult.getResult(), defaultObject) : defaultObject;
	}

	public static HttpResult apiGet(String action)
	{
		return apiGet(action, null);
	}

	public static HttpResult apiGet(String action, Map<String, String> args)
	{
		return get(action, _buildApiRequestHeader(args));
	}

	public static HttpResult put(String urlAction, Map<String, String> args)
	{
		return new Put(urlAction, args).execute();
	}

	public static HttpResult put(String urlAction, Map<String, String> args, byte[] data)
	{
		return new Put(urlAction, args, data).execute();
	}

	/** API send data as json text directly to server */
	public static HttpResult apiPut(String action, String jsonText)
	{
		// Only Content-Type is set here; no Accept, X-Requested-With or auth token header is sent.
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");

		return put(action, headers, jsonText.getBytes());
	}

	public static HttpResult apiPutWithToken(String action)
	{
		return put(action, _buildApiRequestHeader(null));
	}

	public static HttpResult apiPutWithToken(String action, String jsonText)
	{
		// Sets just Content-Type and the token, not the Accept and X-Requested-With headers that
		// _buildApiRequestHeader would add.
		Map<String, String> header = new HashMap<>();
		header.put("Content-Type", "application/json");
		header.put("Mobile_AuthToken", AuthenticationStore.getApiToken());
		return put(action, header, jsonText.getBytes());
	}

	/** API send data as json text directly to server */
	public static HttpResult apiPutWithToken(String action, Map<String, String> args, String jsonText)
	{
		// A caller-supplied map is changed in place: both headers are added to it and replace any
		// values it already held for those names.
		if (args == null)
		{
			args = new HashMap<>();
		}
		args.put("Content-Type", "application/json");
		args.put("Mobile_AuthToken", AuthenticationStore.getApiToken());
		return put(action, args, jsonText.getBytes());
	}

	public static Map<String, String> getApiHeader(String securityToken)
	{
		// Returns a new map holding the four API headers with the given token instead of the
		// stored one.
		return _buildApiRequestHeader(new HashMap<String, String>(), securityToken);
	}

	//region[PRIVATE]
	private static Map<String, String> _buildApiRequestHeader(Map<String, String> args, String securityToken)
	{
		// Adds the four API headers to args and returns that same map, so a caller's map is
		// modified and earlier values for these names are replaced; null args gets a fresh map.
		if (args == null)
		{
			args = new HashMap<>();
		}
		args.put("Content-Type", "application/json");
		args.put("Accept", "application/json");
		args.put("X-Requested-With", "XMLHttpRequest");
		args.put("Mobile_AuthToken", securityToken);
		return args;
	}

	private static Map<String, String> _buildApiRequestHeader(Map<String, String> args)
	{
		// The token is read from AuthenticationStore each time a request is built, not cached
		// here.
		return _buildApiRequestHeader(args, AuthenticationStore.getApiToken());
	}

	//endregion

	//region[CLASS]
	private abstract static class NetworkBase<R extends HttpResultBase>
	{
		protected final HttpMethod _method;
		protected final HttpResultFactory<R> _factory;
		protected String url;
		protected Map<String, String> _header;

		public NetworkBase(HttpMethod method, String url, Map<String, String> header, HttpResultFactory<R> factory)
		{
			this._method = method;
			this.url = url;
			this._header = header;
			this._factory = factory;
		}

		/**
		 * Runs the steps in a fixed order: create and configure the connection, write any body,
		 * read the response code, then build the result.
		 */
		public R execute()
		{
			// Offline returns the shared HttpResult.Offline instance before any connection is
			// opened.
			if (ApplicationState.isOffline())
				return (R) HttpResult.Offline;

			HttpsURLConnection connection = null;
			try
			{
				connection = onCreateConnection();
				onSendData(connection);
				// Reading the response code sends the request and waits for the reply, so network
				// failures are thrown inside this try and mapped below.
				connection.getResponseCode();
				return onResult(connection);
			}
			catch (SocketTimeoutException ste)
			{
				// A timeout becomes HttpResult(408, message) instead of propagating to the caller.
				return (R) new HttpResult(408, ste.getMessage());
			}
			catch (ConnectException ce)
			{
				// A failed or refused connection is also reported as 408.
				return (R) new HttpResult(408, ce.getMessage());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Any other exception becomes status 500, including the RuntimeException that
				// ImagePost throws when image encoding runs out of memory.
				return (R) new HttpResult(500, e.getMessage());
			}
			finally
			{
				if (connection != null)
				{
					// Disconnect runs on every path after onResult has returned, so the result
					// factory must read everything it needs from the connection before then.
					connection.disconnect();
				}
			}
		}

		protected HttpsURLConnection onCreateConnection() throws IOException
		{
			URL url = new URL(this.url);
			// The cast requires an https URL; a plain http URL gives a connection of another type,
			// the cast throws and execute reports 500.
			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

			connection.setRequestMethod(_method.name());

			connection.setDoInput(true);

			// setRequestProperty replaces any earlier value for the same name, which is how
			// ImagePost later overrides the JSON Content-Type.
			if (_header != null)
			{
				for (Map.Entry<String, String> entry : _header.entrySet())
				{
					connection.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			// Every connection uses the socket factory from SSLFactoryHelper in place of the
			// default one.
			connection.setSSLSocketFactory(SSLFactoryHelper.getSSLSocketFactory());

			return connection;
		}

		/**
		 * Sends no body by default; Get relies on this.
		 */
		protected void onSendData(HttpURLConnection connection) throws IOException
		{
		}

		protected R onResult(HttpsURLConnection connection) throws IOException
		{
			return _factory.create(connection);
		}
	}

	private abstract static class Network extends NetworkBase<HttpResult>
	{
		public Network(HttpMethod method, String url, Map<String, String> header)
		{
			super(method, url, header, new HttpResultFactory<HttpResult>()
			{
				@Override
				public HttpResult create(HttpsURLConnection connection)
				{
					return new HttpResult(connection);
				}
			});
		}

		@Override
		protected HttpResult onResult(HttpsURLConnection connection) throws IOException
		{
			HttpResult result = super.onResult(connection);
			// For an unsuccessful response the body is parsed as an ErrorModel; the result
			// returned is the same either way.
			if (!result.isSuccess())
			{
				ErrorModel errorModel = JsonHelper.deSerialize(ErrorModel.class, result.getResult(), null);
			}

			return result;
		}
	}

	private static class Get extends Network
	{
		public Get(String url, Map<String, String> header)
		{
			super(HttpMethod.GET, url, header);
		}
	}

	private static class Post extends Network
	{
		private byte[] _data;

		public Post(String url, Map<String, String> header, byte[] data)
		{
			super(HttpMethod.POST, url, header);
			_data = data;
		}

		@Override
		protected HttpsURLConnection onCreateConnection() throws IOException
		{
			HttpsURLConnection connection = super.onCreateConnection();
			// Output must be enabled before onSendData calls getOutputStream.
			connection.setDoOutput(true);
			return connection;
		}

		@Override
		protected void onSendData(HttpURLConnection connection) throws IOException
		{
			// try-with-resources closes the stream even when writing fails; the exception still
			// reaches execute.
			try (DataOutputStream dos = new DataOutputStream(connection.getOutputStream()))
			{
				dos.write(_data);

				dos.flush();
				dos.close();
			}
		}
	}

	private static class ImagePost extends Post
	{
		/**
		 * The same boundary string goes into the Content-Type header and into the markers written
		 * around the part.
		 */
		private static final String boundary = "----ProfilePictureImage";
		private String _absolutePath;
		private Bitmap _bitmap;
		/**
		 * -1 means no target size was given; both values are passed to ImageHelper.decodeFile with
		 * the path.
		 */
		private int _scaleToWidth = -1;
		private int _scaleToHeight = -1;

		public ImagePost(String url, Map<String, String> header, String absolutePath)
		{
			// No byte body is kept, because onSendData is overridden to write the image instead.
			super(url, header, null);
			_absolutePath = absolutePath;
		}

		public ImagePost(String url, Map<String, String> header, String absolutePath, int scaleToWidth, int scaleToHeight)
		{
			this(url, header, absolutePath);
			_scaleToWidth = scaleToWidth;
			_scaleToHeight = scaleToHeight;
		}

		public ImagePost(String url, Map<String, String> header, Bitmap bitmap)
		{
			// The path is a generated unique string, and the _bitmap set below is used in place of
			// decoding a file.
			this(url, header, StringHelper.createUniqueString());
			_bitmap = bitmap;
		}

		@Override
		protected HttpsURLConnection onCreateConnection() throws IOException
		{
			HttpsURLConnection connection = super.onCreateConnection();
			// Replaces the application/json Content-Type that the API header map set in the base
			// method.
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Cache-Control", "no-cache");
			return connection;
		}

		@Override
		protected void onSendData(HttpURLConnection connection) throws IOException
		{
			try (DataOutputStream dos = new DataOutputStream(connection.getOutputStream()))
			{
				String fileName = StringHelper.createUniqueString() + ".jpeg";

				// Writes the multipart layout in order: opening boundary line, the disposition
				// header naming the part file with a unique .jpeg name, a blank line, the JPEG
				// bytes, a line break, then the closing boundary ending in --.
				dos.writeBytes("--" + boundary + "\r\n");
				dos.writeBytes(String.format("Content-Disposition: form-data; name=\"%s\";" + "filename=\"%s\"" + "\r\n", "file", fileName));
				dos.writeBytes("\r\n");

				_writeBitmapToStream(dos);

				dos.writeBytes("\r\n");
				dos.writeBytes("--" + boundary + "--" + "\r\n");

				dos.flush();
				dos.close();
			}
		}

		/**
		 * The bitmap is recycled in the finally block whether it was decoded here or supplied by
		 * the caller, so a Bitmap passed to apiPostImage cannot be drawn after the upload.
		 */
		private void _writeBitmapToStream(OutputStream outputStream)
		{
			Bitmap bitmap = null;
			try
			{
				// Files above 10 MB get scaled down in proportion to their size
				File file = new File(_absolutePath);
				if (file.exists())
				{
					long fileSize = file.length();
					// Integer division means scaling starts only at 11 whole megabytes or more.
					long fileSizeInMB = fileSize / (1024 * 1024);
					if (fileSizeInMB > 10)
					{
						// The divisor is the whole number of 10 MB blocks: a 25 MB file with width
						// 1000 gives divisor 2 and width 500, while an 11 MB file gives divisor 1
						// and keeps its size.
						_scaleToWidth = (int) (_scaleToWidth / (fileSize / (10 * 1024 * 1024)));
						_scaleToHeight = (int) (_scaleToHeight / (fileSize / (10 * 1024 * 1024)));
					}
				}

				bitmap = _bitmap != null ? _bitmap : ImageHelper.decodeFile(_absolutePath, _scaleToWidth, _scaleToHeight);

				if (bitmap != null)
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

			}
			catch (OutOfMemoryError e)
			{
				e.printStackTrace();
				// Rethrown unchecked so execute turns it into a 500 result.
				throw new RuntimeException("Out of memory while encoding image", e);
			}
			finally
			{
				if (bitmap != null)
					bitmap.recycle();
			}
		}
	}

	private static class Put extends Network
	{
		private byte[] _data;

		/**
		 * Output is still enabled without data, but onSendData writes nothing.
		 */
		public Put(String url, Map<String, String> header)
		{
			super(HttpMethod.PUT, url, header);
		}

		public Put(String url, Map<String, String> header, byte[] data)
		{
			this(url, header);
			_data = data;
		}

		@Override
		protected HttpsURLConnection onCreateConnection() throws IOException
		{
			HttpsURLConnection connection = super.onCreateConnection();
			connection.setDoOutput(true);
			return connection;
		}

		@Override
		protected void onSendData(HttpURLConnection connection) throws IOException
		{
			// A null body is allowed: the PUT goes out with no bytes written.
			if (_data == null)
			{
				return;
			}

			try (DataOutputStream dos = new DataOutputStream(connection.getOutputStream()))
			{
				dos.write(_data);

				dos.flush();
				dos.close();
			}
		}
	}

	private static class Delete extends Network
	{
		private byte[] _data;

		public Delete(String url, Map<String, String> header)
		{
			super(HttpMethod.DELETE, url, header);
		}

		public Delete(String url, Map<String, String> header, String data)
		{
			super(HttpMethod.DELETE, url, header);
			// The string is converted to bytes here, so a body exists only when this constructor
			// is used.
			_data = data.getBytes();
		}

		@Override
		protected HttpsURLConnection onCreateConnection() throws IOException
		{
			HttpsURLConnection connection = super.onCreateConnection();

			// Output is enabled only when there is a body to write.
			if (_data != null)
			{
				connection.setDoOutput(true);
			}

			// On API 19 a DELETE with a body is sent as POST with a method override header
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && _data != null)
			{
				connection.setRequestMethod(HttpMethod.POST.name());
				connection.setRequestProperty("X-HTTP-Method-Override", "DELETE");
			}

			return connection;
		}

		@Override
		protected void onSendData(HttpURLConnection connection) throws IOException
		{
			if (_data != null)
			{
				try (DataOutputStream dos = new DataOutputStream(connection.getOutputStream()))
				{
					dos.write(_data);

					dos.flush();
					dos.close();
				}
			}
		}
	}
	//endregion
}
