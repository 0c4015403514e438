/*
 * Turns SearchView typing into debounced calls to onTextChanged. Each text change goes into a
 * subject; a value reaches onTextChanged only after 300 ms with no newer change, and only if it
 * differs from the last one delivered. Submitting the query is consumed and does nothing else.
 */
package drataren.workmates.shared.ui.event;

import androidx.appcompat.widget.SearchView;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;
import rx.subjects.PublishSubject;

public abstract class SearchViewTextChangeListener implements SearchView.OnQueryTextListener {

    public final PublishSubject<String> obsTextChanged = PublishSubject.create();

    public SearchViewTextChangeListener() {
        // In RxJava this form of debounce emits on the computation scheduler, so onTextChanged is
        // not called on the UI thread.
        obsTextChanged
                .debounce(300, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        onTextChanged(s);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Errors are only printed; after an error the subscription ends and no
                        // more changes are delivered.
                        e.printStackTrace();

                    }
                });

    }

    public abstract void onTextChanged(String query);

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true marks the submit as handled, so the SearchView takes no default action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke is pushed, including an empty string when the field is cleared.
        obsTextChanged.onNext(newText);
        return true;
    }

}
