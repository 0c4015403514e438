/*
 * Opens server-authenticated web pages in an in-app activity. obsCookieRequest posts to the cookie
 * endpoint and wraps the target URL and the parsed cookie, or the error, in a WebRequest.
 * openWebRequestActivity subscribes to such an observable off the main thread and shows a progress
 * indicator until it answers. It then starts WebRequestActivity, or TaskWebRequestActivity when a
 * task id is given. loadDataToWebView renders an HTML string in a WebView.
 */
package drataren.workmates.shared.utilities;

import android.content.Context;
import android.util.Base64;
import android.webkit.WebView;

import java.net.UnknownHostException;

import drataren.android.network.HttpResult;
import drataren.workmates.R;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.WebRequest;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.WebRequestActivity;
import drataren.workmates.task.taskDetail.ui.TaskWebRequestActivity;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WebRequestHelper {
    public static Observable<WebRequest> obsCookieRequest(final String url) {
        return NetworkHelper.rxNetwork
                .post(WebApiUrl.getCookieUrl(), null)
                .map(new Func1<HttpResult<String>, WebRequest>() {
                    @Override
                    public WebRequest call(HttpResult<String> result) {
                        // A failed post gives a WebRequest with no URL or cookie that carries the
                        // error from NetworkHelper.getError.
                        return !result.isSuccess() ? new WebRequest(null, null, NetworkHelper.getError(result))
                                : new WebRequest(url, CookieHelper.parseCookie(result.data), null);
                    }
                });
    }

    public static Subscription openWebRequestActivity(final Context context, final boolean closeOnChange, Observable<WebRequest> obsWebRequest) {
        return openWebRequestActivity(context, null, closeOnChange, obsWebRequest);
    }

    public static Subscription openWebRequestActivity(final Context context, final String taskId, final boolean closeOnChange, Observable<WebRequest> obsWebRequest) {
        // Progress is shown before subscribing, and both the success and the error callback hide
        // it.
        UIHelper.showWorkingProgress(context);
        return obsWebRequest
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<WebRequest>() {
                    @Override
                    public void call(WebRequest webRequest) {
                        UIHelper.hideProgress();
                        // A null or invalid request only hides the progress; nothing is opened and
                        // no message is shown.
                        if (webRequest != null && webRequest.isValid())
                            if (StringHelper.isEmpty(taskId))
                                WebRequestActivity.startActivity(context, webRequest.url, webRequest.cookie, closeOnChange);
                            else
                                TaskWebRequestActivity.startActivity(context, webRequest.url, webRequest.cookie, closeOnChange, taskId);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        UIHelper.hideProgress();
                        // An UnknownHostException is passed over silently; any other error shows
                        // the generic error snackbar.
                        if (!(throwable instanceof UnknownHostException)) // No internet or couldn't connect to the host
                            SnackBarMessage.showError(context.getResources().getString(R.string.generic_error_msg));
                    }
                });
    }

    public static void loadDataToWebView(WebView webView, String html) {
        if (webView != null && html != null)
            webView.loadData(Base64.encodeToString(html.getBytes(), Base64.NO_PADDING), "text/html; charset=UTF-8;", "base64");
    }
}
