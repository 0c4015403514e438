/*
 * Turns each text edit into a stream of strings and calls onDelayChanged only after the text has
 * stayed the same for a quiet period and differs from the last text delivered. afterTextChanged
 * calls onAfterChanged straight away, then feeds the subject. The subscription made in the
 * constructor debounces, drops repeats and delivers on the Android main thread.
 */
package drataren.workmates.shared.listener;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public abstract class DelayTextChangedWatcher implements TextWatcher {
    //====================================================
    // Fields
    //====================================================
    private PublishSubject<String> _obsTextChanged = PublishSubject.create();

    //====================================================
    // Constructors
    //====================================================
    public DelayTextChangedWatcher() {
        // The default quiet period is one second.
        this(1000);
    }

    public DelayTextChangedWatcher(int milliseconds) {
        // With 1000 ms, typing "a", "ab", "abc" within a second gives one call with "abc".
        // Changing it to "ab" and quickly back to "abc" gives no new call, because
        // distinctUntilChanged drops the repeat.
        _obsTextChanged.debounce(milliseconds, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String query) {
                        onDelayChanged(query);
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        // The error is only printed; after onError the subscription has ended, so
                        // no further onDelayChanged calls arrive.
                        throwable.printStackTrace();
                    }
                });
    }

    //====================================================
    // Methods
    //====================================================

    /**
     * Do nothing for sub-view
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Do nothing for sub-view
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        // This runs on every edit on the caller's thread, before the debounced path is fed.
        onAfterChanged(s);
        _obsTextChanged.onNext(s.toString());
    }

    protected void onAfterChanged(Editable s) {
    }

    protected abstract void onDelayChanged(String query);
}
