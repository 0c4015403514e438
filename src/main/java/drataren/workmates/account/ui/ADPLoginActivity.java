/*
 * Shows a login web page in a WebView, loaded from the URL passed in the start intent, and watches
 * each navigation for a redirect that carries a "code" or "error" query parameter. Such a redirect
 * counts only when it goes to one of the app's own hosts. When it does, both values go to
 * ADPApp.setADPInfo and the screen closes without loading that redirect. Callers open the screen
 * through startActivity, which stores the URL under the private extra key that onCreateContentView
 * reads back. The toolbar shows the page title, and its up button closes the screen.
 */
package drataren.workmates.account.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import drataren.workmates.R;
import drataren.workmates.account.business.ADPApp;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.StringHelper;

public class ADPLoginActivity extends ProcessActivity
{
    /**
     * Extra key written by startActivity and read back in onCreateContentView; both sides must use
     * this same constant.
     */
    private static final String URL = "$url";

    private LoadingIndicator _webContainer;
    private WebView _wvAdpLogin;
    private TextView _txtUrl;
    private String _url;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState)
    {
        setContentView(R.layout.adp_login_activity);
        // Null when the intent carries no such extra, as happens when the screen is started other
        // than through startActivity.
        _url = getIntent().getStringExtra(URL);

        // create navigation bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.addressBar);
        setSupportActionBar(toolbar);

        // This is non-null because setSupportActionBar ran just above. The title is blanked
        // because the page title is shown in _txtUrl instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        _txtUrl = (TextView) findViewById(R.id.txtUrl);

        _webContainer = (LoadingIndicator) findViewById(R.id.webContainer);
        _wvAdpLogin = (WebView) findViewById(R.id.wvAdpLogin);

        // JavaScript, DOM storage and multiple windows are enabled for the login page, and wide
        // viewport with overview mode fits the page to the screen width.
        final WebSettings settings = _wvAdpLogin.getSettings();
        settings.setSupportMultipleWindows(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setUseWideViewPort(true);

        CookieManager cookieManager = CookieManager.getInstance();
        if(cookieManager != null)
        {
            // Clears every cookie in the app-wide WebView cookie store, asynchronously. The empty
            // callback ignores the Boolean result.
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {}
            });
        }

        _wvAdpLogin.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Uri uri = Uri.parse(url);

                String code = uri.getQueryParameter("code");
                String error = uri.getQueryParameter("error");

                // Requires a valid host and at least one of code or error to be non-empty. A page
                // on a valid host with neither parameter loads normally.
                if(_checkHostValid(url) && !(StringHelper.isEmpty(code) && StringHelper.isEmpty(error)) )
                {
                    ADPApp.setADPInfo(code, error);
                    finish();
                    // Returning true stops the WebView from loading the redirect URL itself.
                    return true;
                }

                // The default WebViewClient returns false, which lets the WebView load the URL.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Runs after each finished page, including intermediate pages of the login flow,
                // so the indicator is hidden after the first load.
                _webContainer.hideIndicator();
            }
        });
        _wvAdpLogin.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                super.onReceivedTitle(view, title);
                // The field named _txtUrl holds the page title, not the address.
                _txtUrl.setText(view.getTitle());
            }
        });

        _wvAdpLogin.loadUrl(_url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The up arrow enabled in onCreateContentView closes the screen without passing any code
        // or error to ADPApp.
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean _checkHostValid(String uri)
    {
        // The host is lowercased and must match the whole pattern, because String.matches needs a
        // full match. That means an optional prefix ending in a dot, one of the listed words, then
        // a dot and exactly one final label. For example, "sso.corehr.example" passes,
        // "corehr.co.uk" fails because of the two labels after the word, and "mycorehr.example"
        // fails because the prefix must end in a dot. A URL with no host, such as "about:blank",
        // returns false.
        String host;
        Uri uriServer = Uri.parse(uri);
        // Gets host
        if (uriServer == null || uriServer.getHost() == null) host = null;
        else host = uriServer.getHost().toLowerCase();

        // One of the app's domains or a subdomain of one (after a dot), not any host that merely holds the word
        return host == null ? false : host.matches("(.+\\.)?(drataren|corehr|workmates|hrcloud|onboard)\\.[^.]+");
    }

    public static void startActivity(Context context, String url)
    {
        // The URL is passed as a string extra under the same key that onCreateContentView reads.
        Intent intent = new Intent(context, ADPLoginActivity.class);
        intent.putExtra(ADPLoginActivity.URL, url);
        context.startActivity(intent);
    }
}
