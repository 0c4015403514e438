/*
 * Loads an ImageView's picture from a URL through a file cache. The cache file name is derived
 * from the URL. loadImage reads the cached file and, on a miss while online and not cancelled,
 * downloads into the cache and reads it again. GIF files are returned as a File; other images are
 * decoded at the requested size. Subclasses change how the connection is opened or which headers
 * it carries by overriding onCreateConnection and setRequestProperties.
 */
package drataren.workmates.shared.utilities.Image;

import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.network.utilities.SSLFactoryHelper;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.FileHelper;
import drataren.workmates.shared.utilities.StringHelper;

public class UrlImageLoader extends ImageLoader {
	protected String _url;
	protected String _fileName;
	protected FileHelper.Directory _dirCache;

	public UrlImageLoader(ImageView imageView, String url, boolean fitInside, FileHelper.Directory cacheDir) {
		super(imageView, fitInside);

		// With an empty URL, _url, _fileName and _dirCache stay null, and loadImage returns null
		// before touching the cache.
		if (StringHelper.isEmpty(url))
			return;

		_url = url;
		// The name is the last path segment followed by the URL's hash code. Two URLs ending in
		// the same segment, such as ".../a/photo.png" and ".../b/photo.png", still get different
		// cache files.
		_fileName = Uri.parse(url).getLastPathSegment() + url.hashCode();
		_dirCache = cacheDir;
	}

	public UrlImageLoader(ImageView imageView, String url, int width, int height, FileHelper.Directory cacheDir) {
		super(imageView, width, height);

		if (StringHelper.isEmpty(url))
			return;

		_url = url;
		_fileName = Uri.parse(url).getLastPathSegment() + url.hashCode();
		_dirCache = cacheDir;
	}

	@Override
	protected String onBuildKeyCache() {
		return _fileName;
	}

	@Override
	protected Object loadImage(int width, int height) {
		if (StringHelper.isEmpty(_url))
			return null;

		File file = FileHelper.loadFile(_dirCache, _fileName);
		// Cancellation is checked before downloading so a cancelled load does no network work.
		// Offline, a cache miss simply yields null.
		if (file == null && !ApplicationState.isOffline() && !cancellation.isCancel) {
			// not cached yet: download it, then load from the cache
			downloadFile();

			file = FileHelper.loadFile(_dirCache, _fileName);
		}

		if (file == null) {
			return null;
		}

		// GIF files go back as the File itself, not a decoded image. The caller must handle both
		// result types.
		if (FileHelper.isGifFile(file)) {
			return file;
		}

		return FileHelper.loadImage(_dirCache, _fileName, width, height);
	}

	protected void downloadFile() {
		InputStream in = null;
		URLConnection connection = null;
		try {
			connection = onCreateConnection(_url);
			if (connection != null) {
				setRequestProperties(connection);
				in = connection.getInputStream();

				// The cancellation object is handed to the save so the write can observe a cancel
				// mid-stream.
				FileHelper.saveImage(_dirCache, _fileName, in, (cancellation));
			}
		} catch (Exception e) {
			// Any failure is only logged. The second cache lookup in loadImage then finds no file
			// and returns null.
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore close failure
				}
			}

			// Non-HTTP connections have no disconnect, so only HttpURLConnection instances are
			// released here.
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
		}
	}

	protected URLConnection onCreateConnection(String url) throws Exception {
		try {
			// A URL whose connection is not an HttpURLConnection fails this cast. The exception is
			// rethrown and ends up logged in downloadFile.
			HttpURLConnection connection = (HttpURLConnection) (new URL(url).openConnection());
			// HTTPS connections use the socket factory from SSLFactoryHelper instead of the
			// default one.
			if (connection instanceof HttpsURLConnection) {
				((HttpsURLConnection) connection)
                  .setSSLSocketFactory(SSLFactoryHelper.getSSLSocketFactory());
			}
			return connection;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	protected void setRequestProperties(URLConnection connection) {
		connection.setRequestProperty("Accept-Encoding", "");

		if (isApiUrl(connection.getURL())) {
			String apiToken = AuthenticationStore.getApiToken();
			// The token header is added only when isApiUrl matches, so image hosts outside the API
			// never receive it.
			connection.setRequestProperty("Mobile_AuthToken", apiToken);
		}
	}

	/** The API token goes only to the app's own API host, over the scheme of the API's URLs. */
	protected static boolean isApiUrl(URL url) {
		Uri api = Uri.parse(WebApiUrl.WEB_API_ROOT);
		// Only scheme and host are compared, case-insensitively. The port and path of the URL play
		// no part.
		return url.getProtocol().equalsIgnoreCase(api.getScheme()) && url.getHost().equalsIgnoreCase(api.getHost());
	}
}
