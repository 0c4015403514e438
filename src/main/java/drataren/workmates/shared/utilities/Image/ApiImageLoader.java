/*
 * Specializes URL image loading for the app's API by setting up the HTTP connection used to fetch
 * each image. The caching, decoding and view updates come from the UrlImageLoader superclass.
 */
package drataren.workmates.shared.utilities.Image;

import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import drataren.android.network.utilities.SSLFactoryHelper;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.shared.utilities.FileHelper;

/**
 * Loads images from the app's API and sends the stored API token with each request to the API's
 * host. The first constructor always sizes from the view's layout params.
 */
public class ApiImageLoader extends UrlImageLoader {
    public ApiImageLoader(ImageView view, String keyUrl, FileHelper.Directory direct) {
        super(view, keyUrl, true, direct);
    }

    /**
     * Width and height are passed to UrlImageLoader as an explicit size instead of being read from
     * layout params.
     */
    public ApiImageLoader(ImageView view, String keyUrl, int width, int height, FileHelper.Directory direct)
    {
        super(view, keyUrl, width, height, direct);
    }

    @Override
    protected URLConnection onCreateConnection(String url) throws Exception
    {
        try {
            // The cast expects an HTTP or HTTPS URL, and any other scheme fails here and reaches
            // the catch below.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Accept-Encoding", "");
            if (isApiUrl(connection.getURL()))
                connection.setRequestProperty("Mobile_AuthToken", AuthenticationStore.getApiToken());

            // HTTPS connections get their socket factory from SSLFactoryHelper instead of the
            // platform default.
            if(connection instanceof HttpsURLConnection)
                ((HttpsURLConnection) connection).setSSLSocketFactory(SSLFactoryHelper.getSSLSocketFactory());

            return connection;
        }
        catch (Exception e){
            // Logs the failure, then rethrows it so the caller still sees the error.
            e.printStackTrace();
            throw  e;
        }
    }
}
