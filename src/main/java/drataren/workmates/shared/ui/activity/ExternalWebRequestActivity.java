/*
 * Opens a URL in an in-app WebView and watches its navigation for a code or error query parameter.
 * Whichever appears is handed to OfficeApp.setOfficeInfo, and the screen closes. startActivity
 * passes the URL under the "$url" extra that onCreateContentView reads. The page title is shown in
 * the toolbar text view, the loading indicator is hidden once a page finishes, and the toolbar's
 * up arrow also closes the screen.
 */
package drataren.workmates.shared.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import drataren.workmates.R;
import drataren.workmates.account.business.OfficeApp;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.utilities.StringHelper;

public class ExternalWebRequestActivity extends ProcessActivity {
    private WebView _wvRequest;
    private TextView _txtUrl;
    private LoadingIndicator _webContainer;
    private String _url;

    @Override
    protected void onCreateContentView(Bundle inState) {
        super.onCreateContentView(inState);
        setContentView(R.layout.web_request_activity);

        Toolbar toolbar = findViewById(R.id.addressBar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        // The key must match the one startActivity writes.
        _url = getIntent().getStringExtra("$url");

        _txtUrl = findViewById(R.id.txtUrl);
        _wvRequest = findViewById(R.id.wvRequest);
        _webContainer = findViewById(R.id.webContainer);
        _wvRequest.setWebViewClient(new ExternalWebViewClient());
        _wvRequest.setWebChromeClient(new ExternalWebChromeClient());

        WebSettings settings = _wvRequest.getSettings();
        // JavaScript, DOM storage and multiple windows are enabled, and the wide viewport with
        // overview mode fits the page to the screen width.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportMultipleWindows(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setUseWideViewPort(true);

        _wvRequest.loadUrl(_url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, ExternalWebRequestActivity.class);
        intent.putExtra("$url", url);
        context.startActivity(intent);
    }

    private class ExternalWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The URL is parsed as it stands; getQueryParameter decodes code and error once.
            Uri uri = Uri.parse(url);
            String access_code = uri.getQueryParameter("code");
            String error = uri.getQueryParameter("error");
            // Either value is enough; the other may be null and is passed along as it is. After
            // finish is called, the method still returns the default result below.
            if (!StringHelper.isEmpty(access_code) || !StringHelper.isEmpty(error)) {
                OfficeApp.setOfficeInfo(access_code, error);
                finish();
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the indicator on each finished page; nothing in this activity shows it again.
            _webContainer.hideIndicator();
        }
    }

    private class ExternalWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Reads the title back from the WebView rather than using the title argument.
            _txtUrl.setText(view.getTitle());
        }
    }
}
