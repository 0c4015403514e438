/*
 * Shows a task's web page in a WebView and keeps the user signed in there. startActivity passes
 * the URL as an intent extra, and onCreateContentView sets up the view, clears old cookies and
 * sends downloads to the system DownloadManager. The task URL is loaded only when the TaskStore
 * cookie stream emits a result for that same URL. That result's JSON becomes a cookie string,
 * which is set before the page loads with an auth header. New windows open in a popup WebView
 * inside _webContainer, and file-picker requests wait in _filePathCallback until onActivityResult
 * answers them.
 */
package drataren.workmates.task.taskDetail.ui;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.shared.business.PermissionHelper;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.task.taskDetail.models.TaskCookieResult;
import drataren.workmates.task.taskList.store.TaskStore;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action3;

public class CompleteTaskOnWebActivity extends ProcessActivity {
    /**
     * Intent extra key under which startActivity stores the task URL and onCreateContentView reads
     * it back.
     */
    private static final String URL = "$url";

    /**
     * Host part of _url, or null when the activity was started without a URL. Each navigation's
     * host is compared against it to decide how the link is handled.
     */
    private String _host;
    private String _url;
    private WebView _wvCompleteTask;
    /**
     * WebView created by onCreateWindow for a page-opened window, or null when no popup is
     * showing.
     */
    private WebView _wvPopup;
    private LoadingIndicator _webContainer;
    /**
     * Callback the WebView handed to onShowFileChooser. It is held until the picker activity
     * returns, then answered once and cleared.
     */
    private ValueCallback<Uri[]> _filePathCallback;
    /**
     * Links the startActivityForResult call in onShowFileChooser to the check in the activity
     * result handler.
     */
    private final int INPUT_FILE_REQUEST_CODE = 990;
    private TextView _txtUrl;

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        lifeCycle.addOnResume(new Action0() {
            @Override
            public void call() {
                // Runs on every resume because the download listener writes into the public
                // Downloads directory. 900 is the request code passed with the permission request.
                PermissionHelper.requestPermission(CompleteTaskOnWebActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, "Write a download file to external storage", 900);
            }
        });

        //Intent from onShowFileChooser()
        lifeCycle.addOnActivityResult(new Action3<Integer, Integer, Intent>() {
            @Override
            public void call(Integer requestCode, Integer resultCode, Intent intent) {
                // Results for other request codes are ignored. The null check stops a callback
                // that was already answered from being answered again.
                if (requestCode == INPUT_FILE_REQUEST_CODE && _filePathCallback != null) {
                    // Stays null when the picker was cancelled or returned no data, and a null
                    // value tells the WebView that no file was chosen.
                    Uri[] results = null;

                    // Check that the response is a good one
                    if (resultCode == Activity.RESULT_OK && intent != null) {
                        String dataString = intent.getDataString();
                        if (!StringHelper.isEmpty(dataString)) {
                            // The picked document's data URI becomes a one-element array, the form
                            // the WebView callback expects.
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }

                    _filePathCallback.onReceiveValue(results);
                    // Cleared so the next onShowFileChooser starts with a fresh callback and this
                    // one is never reused.
                    _filePathCallback = null;
                }
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        setContentView(R.layout.complete_task_on_web_activity);
        Toolbar toolbar = findViewById(R.id.addressBar);
        setSupportActionBar(toolbar);

        // Not null here because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // May be null; then _host is null and the cookie handler's URL comparison decides whether
        // anything loads.
        _url = getIntent().getStringExtra(URL);
        _host = _url == null ? null : Uri.parse(_url).getHost();
        _webContainer = findViewById(R.id.webContainer);
        _wvCompleteTask = findViewById(R.id.wvCompleteTask);
        _txtUrl = findViewById(R.id.txtUrl);

        WebSettings webSettings = _wvCompleteTask.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Needed so that pages opening new windows reach TaskWebChromeClient.onCreateWindow.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);

        _wvCompleteTask.setWebChromeClient(new TaskWebChromeClient());
        _wvCompleteTask.setWebViewClient(new TaskWebViewClient());

        // Start with no cookies left from earlier sessions
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
            }
        });

        // Each download the page starts becomes a DownloadManager request carrying the page's
        // cookie and user agent. The file is named by guessFileName and saved to public Downloads,
        // with a notification shown while it runs and after it finishes.
        _wvCompleteTask.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            String cookie = CookieManager.getInstance().getCookie(url);
            request.setMimeType(mimeType);
            // Reads the cookies CookieManager holds for the download URL, including any set by the
            // cookie subscription below.
            request.addRequestHeader("cookie", cookie);
            request.setDescription("Downloading file...");
            request.addRequestHeader("User-Agent", userAgent);
            request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));

            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            dm.enqueue(request);
        });
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Subscribes to TaskStore's cookie results; each emission may set cookies and trigger the
        // first real page load.
        SubscriptionInfo taskCookieSubscriptionInfo = new SubscriptionInfo<TaskCookieResult>() {
            @Override
            protected Observable<TaskCookieResult> createDataSource() {
                return StoreFactory.get(TaskStore.class).obsTaskCookieSource;
            }

            @Override
            protected void onDataChanging(TaskCookieResult data) {
                // Emissions for any other URL are ignored, so a cookie meant for a different task
                // never loads here.
                if (data == null || !StringHelper.equals(_url, data.url)) {
                    return;
                }

                // If the JSON is missing or malformed the string is null, and the method returns
                // without loading anything.
                String cookieString = _getCookieString(data.jsonString);
                if (StringHelper.isEmpty(cookieString)) {
                    return;
                }
                // The cookie is set before loadUrl so that the very first request to _url already
                // carries it.
                CookieManager.getInstance().setCookie(_url, cookieString);
                // Adds a Mobile_AuthToken header holding the current API token to this one load
                // request.
                _wvCompleteTask.loadUrl(_url, _getTaskCookieHeader());
            }

            private Map<String, String> _getTaskCookieHeader() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Mobile_AuthToken", AuthenticationStore.getApiToken());
                return map;
            }

            // Expects an object with a "cookies" object plus "path" and "domain" strings. For
            // example {"cookies":{"a":"1","b":"2"},"path":"/","domain":"d"} gives "a=1; b=2;
            // path=/; domain=d;". A missing key or a non-primitive value throws, is caught, and
            // the method returns null.
            private String _getCookieString(String jsonString) {
                JsonObject taskCookie = JsonHelper.getJsonObject(jsonString);
                if (taskCookie == null) {
                    return null;
                }

                try {
                    StringBuilder cookieStringBuilder = new StringBuilder("");
                    Set<Map.Entry<String, JsonElement>> cookies = taskCookie.getAsJsonObject("cookies").entrySet();
                    for (Map.Entry<String, JsonElement> cookie : cookies) {
                        cookieStringBuilder.append(cookie.getKey())
                                .append("=")
                                .append(cookie.getValue().getAsString())
                                .append("; ");
                    }
                    cookieStringBuilder.append("path=")
                            .append(taskCookie.get("path").getAsString())
                            .append("; domain=")
                            .append(taskCookie.get("domain").getAsString())
                            .append(";");
                    return cookieStringBuilder.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };

        return new SubscriptionInfo[]{taskCookieSubscriptionInfo};
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's Up button is handled here; it closes the activity.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        finish();
        return true;
    }

    /**
     * Entry point for other screens; the URL given here is what the cookie subscription later
     * matches against.
     */
    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, CompleteTaskOnWebActivity.class);
        intent.putExtra(URL, url);
        context.startActivity(intent);
    }

    /**
     * Used by both the main view and every popup view, so both follow the same host rule.
     */
    private class TaskWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The URL is decoded before parsing so that an encoded link still yields the host that
            // is compared with _host.
            Uri targetUrl = Uri.parse(Uri.decode(url));
            // A link to any other host is loaded into the same view with loadUrl. Returning true
            // stops the WebView's own handling of that link.
            if (!StringHelper.equals(targetUrl.getHost(), _host)) {
                view.loadUrl(url);
                return true;
            }

            // Going back to the task's host closes the popup: it is hidden, removed from the
            // container and the reference dropped.
            if (_wvPopup != null) {
                _wvPopup.setVisibility(View.GONE);
                _webContainer.removeView(_wvPopup);
                _wvPopup = null;
            }

            // Returning false lets the WebView load same-host links itself.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hide the loading indicator once the page has finished loading
            _webContainer.hideIndicator();
        }
    }

    private class TaskWebChromeClient extends WebChromeClient {
        /**
         * For every window request, a new WebView replaces _wvPopup, is stacked on the page inside
         * _webContainer, and is handed back through the transport message. Returning true reports
         * that the window was created.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {

            // Open new windows in a popup web view on top of the page
            _wvPopup = new WebView(CompleteTaskOnWebActivity.this);
            _wvPopup.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    )
            );

            WebSettings webSettings = _wvPopup.getSettings();
            webSettings.setUserAgentString("Mozilla/5.0 Google");
            webSettings.setJavaScriptEnabled(true);
            _wvPopup.setWebViewClient(new TaskWebViewClient());
            _webContainer.addView(_wvPopup);
            // The transport arrives in resultMsg.obj. The popup must be set on it before
            // sendToTarget so the new window's content goes into that view.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(_wvPopup);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // Any callback still waiting is replaced by this one; it is answered in the activity
            // result handler.
            _filePathCallback = filePathCallback;

            // Opens the system document picker for any openable file type.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");

            startActivityForResult(intent, INPUT_FILE_REQUEST_CODE);
            // Returning true means this activity now owns the callback and must answer it.
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Shows the page title in the toolbar's text view each time the WebView reports a
            // title.
            _txtUrl.setText(view.getTitle());
        }
    }
}
