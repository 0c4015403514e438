/*
 * Shows a web page inside the app. A caller passes a URL through the static startActivity helper,
 * which stores it as an intent extra; onCreateContentView reads it back and loads it into a
 * WebView. Page-start and page-finish callbacks refresh the back and forward arrows through
 * _updateNavigateBtn, while the chrome client drives the progress bar and swaps the address text
 * for the page title. A bottom sheet offers copying the current URL or handing it to an external
 * app through a chooser. The hardware back key walks the WebView history, and the up arrow closes
 * the screen.
 */
package drataren.workmates.shared.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.net.MalformedURLException;
import java.net.URL;

import drataren.workmates.R;
import drataren.workmates.shared.ui.media.TransformImage;

public class InappBrowserActivity extends SettingsObserverActivity {
    /**
     * Key used by startActivity to store the URL extra and by onCreateContentView to read it back,
     * so both sides must use this constant.
     */
    private static final String REQUEST_URL   = "$URL";
    private              WebView       _webView;
    private              TransformImage    _btnBack;
    private              TransformImage    _btnForward;
    private              ProgressBar   _indLoadPage;
    private              TextView      _txtUrl;
    private              BottomSheetDialog _dlgAction;
    private              Toolbar       _toolbar;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        setContentView(R.layout.inapp_browse_activity);

        //Toolbar will now take on default Action Bar characteristics
        setSupportActionBar(_toolbar = findViewById(R.id.addressBar));
        // The up arrow's press arrives in onOptionsItemSelected as android.R.id.home; the empty
        // title leaves the toolbar's visible text to _txtUrl.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // Requires the activity to have been started with extras, as startActivity does; without
        // any extras getExtras returns null and this line throws.
        String url = getIntent().getExtras().getString(REQUEST_URL);
        _webView = findViewById(R.id.viewWebContent);
        _txtUrl = findViewById(R.id.txtUrl);

        //refresh the back/forward buttons while navigating
        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Refreshing when a load starts, and not only when it finishes, updates the arrows
                // as soon as a navigation changes the history.
                _updateNavigateBtn(view);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                _updateNavigateBtn(view);
            }
        });

        //custom webview for binding loading indicator
        _webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress arrives in the range 0 to 100 and is copied straight into the bar, so
                // 99 keeps it visible and only 100 hides it.
                _indLoadPage.setProgress(newProgress);
                //hidding or showing loading indicatior when checking the progress
                _indLoadPage.setVisibility(newProgress == 100 ? View.INVISIBLE: View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                //take the page's title instead of the url
                _txtUrl.setText(view.getTitle());
            }
        });

        //enabling javascript and wide viewport
        WebSettings  webSettings = _webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Overview mode together with a wide viewport zooms out, so a page laid out for a wide
        // screen fits the screen width when it first loads.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // These fields must be assigned before loadUrl and before the closing _updateNavigateBtn
        // call, because both that call and the page callbacks dereference them.
        _btnBack = findViewById(R.id.btnBack);
        _btnForward = findViewById(R.id.btnForward);
        _indLoadPage = findViewById(R.id.indLoadPage);

        // The action sheet is built once and reused: btnAction shows it, and each of its three
        // buttons dismisses it.
        _dlgAction = new BottomSheetDialog(this, R.style.WmBottomSheetDialogTheme);
        _dlgAction.setContentView(R.layout.inapp_browser_action_dlg_layout);

        _dlgAction.findViewById(R.id.btnCopyLink).setOnClickListener(_onCopyLinkBtnPressed);
        _dlgAction.findViewById(R.id.btnOpenBrowser).setOnClickListener(_onOpenBrowserBtnPressed);
        _dlgAction.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _dlgAction.dismiss();
            }
        });

        _btnBack.setOnClickListener(_onBackBtnPressed);
        _btnForward.setOnClickListener(_onForwardBtnPressed);
        findViewById(R.id.btnAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _dlgAction.show();
            }
        });

        // A fresh WebView has no history, so the follow-up _updateNavigateBtn call greys out both
        // arrows before any page callback arrives.
        _webView.loadUrl(url);
        _updateNavigateBtn(_webView);
    }

    /**
     * Moves back only when there is history; otherwise the press does nothing.
     */
    private View.OnClickListener _onBackBtnPressed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_webView.canGoBack()) {
                _webView.goBack();
            }
        }
    };

    private View.OnClickListener _onForwardBtnPressed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _webView.canGoForward();
            _webView.goForward();
        }
    };

    private View.OnClickListener _onCopyLinkBtnPressed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Copies the WebView's current URL, which can differ from the one passed in once the
            // user follows links. It then closes the sheet and confirms with a toast.
            ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Wm Copied Link", _webView.getUrl());

            clipboard.setPrimaryClip(clip);
            _dlgAction.dismiss();

            Toast.makeText(InappBrowserActivity.this, "Link copied to clipboard", Toast.LENGTH_SHORT).show();
        }
    };

    private View.OnClickListener _onOpenBrowserBtnPressed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Wrapping the view intent in a chooser makes the user pick the app each time; the
            // sheet is dismissed before control leaves this screen.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_webView.getUrl()));
            browserIntent = Intent.createChooser(browserIntent, "Select Browser");
            _dlgAction.dismiss();
            startActivity(browserIntent);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks the WebView history; only when there is nothing left to go back
        // to does the default handling run and close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && _webView.canGoBack()) {
            _webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Returns true after finishing for the up arrow; every other item goes to the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Entry point for callers: puts the URL under REQUEST_URL so that onCreateContentView can load
     * it.
     */
    public static void startActivity(Context context, String url){
        Intent intent = new Intent(context, InappBrowserActivity.class);
        intent.putExtra(REQUEST_URL, url);
        context.startActivity(intent);
    }

    /**
     * Each arrow is enabled only when its history direction exists, and then tinted
     * colorPrimaryDark; otherwise the tint is removed. For example, on the first page the back
     * arrow is disabled and untinted.
     */
    private void _updateNavigateBtn(WebView view){
        _btnBack.setEnabled(view.canGoBack());
        if(view.canGoBack())
            _btnBack.setTransformColor(getResources().getColor(R.color.colorPrimaryDark));
        else
            _btnBack.removeTransformColor();

        _btnForward.setEnabled(view.canGoForward());
        if(view.canGoForward())
            _btnForward.setTransformColor(getResources().getColor(R.color.colorPrimaryDark));
        else
            _btnForward.removeTransformColor();
    }

    /**
     * Looks up the shared WebView cookie store by the URL's host alone, dropping any scheme and
     * path. A malformed URL throws MalformedURLException, and a host with no cookies gives null.
     */
    public static String getCookieFromAppCookieManager(String url) throws MalformedURLException {
        CookieManager cookieManager = CookieManager.getInstance();
        if(cookieManager == null)
            return null;

        URL cookieUrl = new URL(url);
        String host = cookieUrl.getHost();
        String cookies = cookieManager.getCookie(host);

        if(cookies == null)
            return null;

        return cookies;
    }
}
