package drataren.android.common.ui.dialog;

import android.content.Context;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * A dialog that answers with a value: showForResult shows it and emits the value given to
 * dismissForResult; a dialog closed otherwise completes without a value.
 */
public abstract class DialogForResult<T> extends DialogBase {
    private PublishSubject<T> _result;

    public DialogForResult(Context context, int layoutId) {
        super(context, layoutId);
    }

    public Observable<T> showForResult() {
        PublishSubject<T> result = PublishSubject.create();
        _result = result;
        show();
        return result.asObservable();
    }

    public void dismissForResult(T value) {
        PublishSubject<T> result = _result;
        _result = null;
        if (result != null) {
            result.onNext(value);
            result.onCompleted();
        }
        dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PublishSubject<T> result = _result;
        _result = null;
        if (result != null)
            result.onCompleted();
    }
}
