/*
 * Loads URL images like its parent but sends only the caller's header map: no Accept-Encoding and
 * no API token. The width/height constructor leaves the map null, so those requests carry no extra
 * headers.
 */
package drataren.workmates.shared.utilities.Image;

import android.widget.ImageView;

import java.net.URLConnection;
import java.util.Map;

import drataren.workmates.shared.utilities.FileHelper;

public class UrlOffice365ImageLoader extends UrlImageLoader {
	protected Map<String, String> header;

	public UrlOffice365ImageLoader(Map<String, String> headers, ImageView imageView, String url, boolean fitInside, FileHelper.Directory cacheDir) {
		super(imageView, url, fitInside, cacheDir);
		header = headers;
	}

	public UrlOffice365ImageLoader(ImageView imageView, String url, int width, int height, FileHelper.Directory cacheDir) {
		super(imageView, url, width, height, cacheDir);
	}

	@Override
	protected void setRequestProperties(URLConnection connection) {
		if (header == null)
			return;

		// Each map entry becomes one request property. A later call for the same key replaces the
		// earlier value.
		for (Map.Entry<String, String> entry: header.entrySet()) {
			connection.setRequestProperty(entry.getKey(), entry.getValue());
		}
	}
}
