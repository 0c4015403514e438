/*
 * Hosts one web page in a WebView, opening it with the API token in a request header and a
 * caller-supplied cookie stored for that URL. Callers fill an intent with putIntentExtra or use
 * startActivity, and onCreateContentView reads those extras, configures the WebView, attaches the
 * two nested clients and starts the load. The nested clients write back into the activity's
 * fields. The view client hides the loading indicator and may finish the activity, and the chrome
 * client updates the toolbar text and parks a file-chooser callback that the activity-result
 * handler completes later. Downloads started by the page go to the system DownloadManager.
 */
package drataren.workmates.shared.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.shared.business.PermissionHelper;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.utilities.StringHelper;

import rx.functions.Action0;
import rx.functions.Action3;

/**
 * Shows a web page in a WebView, sending the API token and the given cookie
 */
public class WebRequestActivity extends ProcessActivity {
    /**
     * Extra keys shared by putIntentExtra and onCreateContentView; a value stored under any other
     * key reads back as null or, for the flag, false.
     */
    protected static final String URL_PARAM = "$url";
    protected static final String COOKIE_PARAM = "$cookie";
    protected static final String CLOSE_ON_CHANGE = "$closeOnChange";
    /**
     * Request code for the document picker; the activity-result handler acts only on results
     * carrying this value.
     */
    private final int INPUT_FILE_REQUEST_CODE = 990;
    private LoadingIndicator _webContainer;
    private WebView _wvRequest;
    private TextView _txtUrl;
    private String _url;
    private String _cookie;
    private boolean _closeOnChange;
    /**
     * Callback the WebView handed to onShowFileChooser; it is non-null only while a picker started
     * here is pending and is cleared once it has been answered.
     */
    private ValueCallback<Uri[]> _filePathCallback;

    /**
     * Writes the three values under the same keys onCreateContentView reads, so an intent built
     * elsewhere opens this screen the same way.
     */
    public static void putIntentExtra(Intent intent, String url, String cookie, boolean closeOnChange){
        intent.putExtra(CLOSE_ON_CHANGE, closeOnChange);
        intent.putExtra(COOKIE_PARAM,cookie);
        intent.putExtra(URL_PARAM,url);
    }

    /**
     * Builds an explicit intent for this class and starts it from the given context.
     */
    public static void startActivity(Context context, String url, String cookie, boolean closeOnChange) {
        Intent intent = new Intent(context, WebRequestActivity.class);
        putIntentExtra(intent, url, cookie, closeOnChange);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.web_request_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.addressBar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        _url = getIntent().getStringExtra(URL_PARAM);
        _cookie = getIntent().getStringExtra(COOKIE_PARAM);
        // When CLOSE_ON_CHANGE is absent the activity never closes itself on navigation.
        _closeOnChange = getIntent().getBooleanExtra(CLOSE_ON_CHANGE,false);

        _webContainer = (LoadingIndicator) findViewById(R.id.webContainer);
        _wvRequest = (WebView) findViewById(R.id.wvRequest);
        _txtUrl = (TextView) findViewById(R.id.txtUrl);

        // JavaScript, DOM storage and caching are enabled, and wide viewport with overview mode
        // lets desktop-width pages fit the screen.
        WebSettings webSettings = _wvRequest.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        _wvRequest.setWebChromeClient(new TaskWebChromeClient());
        _wvRequest.setWebViewClient(new TaskWebViewClient());
        // The hook runs after both clients are set and before the first load, so anything it
        // attaches sees that load.
        attachWebListener(_wvRequest);

        // Clears cookies held by the process-wide CookieManager; the callback ignores whether
        // anything was removed.
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {
            }
        });

        // The cookie is stored against the target URL before the load so the first request can
        // carry it; the token travels separately as a header from _getHeader.
        CookieManager.getInstance().setCookie(_url, _cookie);
        _wvRequest.loadUrl(_url,_getHeader());

        // Parameters follow DownloadListener.onDownloadStart: s is the URL, s1 the user agent, s2
        // the content disposition, s3 the MIME type and l the content length, which is not read
        // here.
        _wvRequest.setDownloadListener((s, s1, s2, s3, l) -> {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(s));
            // DownloadManager fetches outside the WebView, so the WebView's cookie for the file
            // URL and its user agent are copied onto the request to keep the same session.
            final String cookie = CookieManager.getInstance().getCookie(s);

            request.setMimeType(s3);
            request.addRequestHeader("cookie", cookie);
            request.setDescription("Downloading file...");
            request.addRequestHeader("User-Agent", s1);
            // The name is guessed from URL, content disposition and MIME type and used both as the
            // notification title and as the file name in the public Downloads folder.
            request.setTitle(URLUtil.guessFileName(s, s2, s3));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(s, s2, s3));

            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            dm.enqueue(request);
        });
    }

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // Runs on every resume, not just the first, asking PermissionHelper with request code 900
        // for write access to external storage, where downloads are saved.
        lifeCycle.addOnResume(new Action0() {
            @Override
            public void call() {
                PermissionHelper.requestPermission(
                        WebRequestActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        "Write a download file to external storage",
                        900);
            }
        });

        // A successful pick with a non-empty data string yields a one-element Uri array. A cancel,
        // a null intent or empty data yields null, which the WebView treats as no file chosen. The
        // field is cleared afterwards so the callback is answered only once.
        lifeCycle.addOnActivityResult(new Action3<Integer, Integer, Intent>() {
            @Override
            public void call(Integer requestCode, Integer resultCode, Intent intent) {
                if(requestCode == INPUT_FILE_REQUEST_CODE && _filePathCallback != null){
                    Uri[] results = null;
                    if(resultCode == Activity.RESULT_OK && intent != null){
                        String dataString = intent.getDataString();
                        if( !StringHelper.isEmpty(dataString)){
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }

                    _filePathCallback.onReceiveValue(results);
                    _filePathCallback = null;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the up arrow enabled in onCreateContentView; it closes the activity rather than
        // going back inside the page.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Empty by default; called once from onCreateContentView with the configured WebView.
     */
    protected void attachWebListener(WebView wvRequest) {

    }

    private class TaskWebViewClient extends WebViewClient {

        /**
         * Keeps every link inside this WebView by loading it here and returning true. These
         * follow-up loads pass no header map, so Mobile_AuthToken goes only with the initial load.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Hidden on every finished page, including redirects and later navigations.
            _webContainer.hideIndicator();

            // With close-on-change set, a finished URL matching one of the four hash-route
            // suffixes below ends the activity.
            if (_closeOnChange && _isCloseWeb(url)) {
                finish();
            }
        }

        private Boolean _isCloseWeb(String url) {
            return StringHelper.isEndWith(url, "#/Dashboard") ||
                    StringHelper.isEndWith(url, "#/MandatoryTasks") ||
                    StringHelper.isEndWith(url, "#/CloseForMobileApp") ||
                    StringHelper.isEndWith(url, "#/Workmates/HomePage");
        }
    }

    private class TaskWebChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Any earlier pending callback is replaced. Returning true tells the WebView this code
            // will answer the callback, which the activity-result handler does.
            _filePathCallback = filePathCallback;

            // The picker offers any openable file of any type; the accepted types and
            // multiple-selection flag in fileChooserParams are not applied.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(intent, INPUT_FILE_REQUEST_CODE);

            return true;
        }

        @Override
        public void onReceivedTitle(WebView webView, String title){
            super.onReceivedTitle(webView,title);
            // Although the field name refers to a URL, it receives the page title.
            _txtUrl.setText(webView.getTitle());
        }
    }

    /**
     * Builds a fresh map on each call, reading the token from AuthenticationStore at that moment.
     */
    private Map<String,String> _getHeader() {
        Map<String,String> headerRequest = new HashMap<>();
        headerRequest.put("Mobile_AuthToken", AuthenticationStore.getApiToken());

        return headerRequest;
    }
}
