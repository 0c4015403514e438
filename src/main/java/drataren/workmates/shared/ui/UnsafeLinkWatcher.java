/*
 * Turns each edit into a stream of text and waits for 800 milliseconds without edits. It drops
 * text equal to the last text checked and checks the links of the rest on an I/O thread. A newer
 * text cancels a check still running, so only the latest text's answer reaches onCheckResult.
 */
package drataren.workmates.shared.ui;

import android.text.Editable;
import android.text.TextWatcher;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import drataren.android.network.HttpResult;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.PatternHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Watches typed text for links and, once typing pauses, asks the server about each
 * (article-details); the text is unsafe when the server refuses any of its links. onCheckResult
 * gets the answer on the main thread; text without links is safe.
 */
public abstract class UnsafeLinkWatcher implements TextWatcher {
    private static final int DELAY_MILLISECONDS = 800;
    private final PublishSubject<String> _textChanged = PublishSubject.create();

    public UnsafeLinkWatcher() {
        // The chain is subscribed once, when the watcher is built; an error reaching the
        // subscriber is only printed.
        _textChanged.debounce(DELAY_MILLISECONDS, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .switchMap(new Func1<String, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(String text) {
                        return _checkLinks(text).subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onCheckResult(result), Throwable::printStackTrace);
    }

    /**
     * Collects every match of the URL pattern in order; two links, for instance, give two
     * requests, sent one after the other by concatMap.
     */
    private static Observable<Boolean> _checkLinks(String text) {
        List<String> links = new ArrayList<>();
        Matcher matcher = PatternHelper.URL_REGEX.matcher(text);
        while (matcher.find()) links.add(matcher.group());
        if (links.isEmpty()) return Observable.just(true);

        // The all step emits false at the first unsafe link and stops there, or emits true once
        // every link has passed.
        return Observable.from(links)
                .concatMap(new Func1<String, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(String link) {
                        return NetworkHelper.rxNetwork.get(WebApiUrl.getLoadArticleDetailsUrl(URLEncoder.encode(link)))
                                .map(new Func1<HttpResult<String>, Boolean>() {
                                    @Override
                                    public Boolean call(HttpResult<String> result) {
                                        // Only a 4xx code counts against a link: 404 gives false,
                                        // while 200, 302, 500 or no result at all give true.
                                        return result == null || result.responseCode < 400 || result.responseCode >= 500;
                                    }
                                })
                                // A link that cannot be checked (offline) is not held against the text.
                                .onErrorReturn(throwable -> true);
                    }
                })
                .all(safe -> safe);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A null Editable is sent as empty text, which finds no links and so reports safe.
        _textChanged.onNext(s == null ? "" : s.toString());
    }

    public abstract void onCheckResult(Boolean isSafe);
}
