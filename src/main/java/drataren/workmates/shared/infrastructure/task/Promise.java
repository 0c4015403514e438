/*
 * Holds one outcome under the object's lock. The first call to resolve or reject wins and later
 * calls are ignored. Each of the two listener slots holds one Runnable, and the next set call
 * replaces it.
 */
package drataren.workmates.shared.infrastructure.task;

/**
 * A result that arrives later. A listener set after the promise settled runs at once.
 */
public class Promise<T> {
    private boolean _resolved;
    private boolean _rejected;
    private T _result;
    private Object _rejectedReason;
    private Runnable _onResolve;
    private Runnable _onReject;

    public synchronized void resolve(T result) {
        // A promise settles only once: a reject after a resolve, or a second resolve, does
        // nothing.
        if (_resolved || _rejected) return;
        _result = result;
        _resolved = true;
        // The listener runs on the settling thread while the lock is held.
        if (_onResolve != null) _onResolve.run();
    }

    public synchronized void reject(Object reason) {
        if (_resolved || _rejected) return;
        _rejectedReason = reason;
        _rejected = true;
        if (_onReject != null) _onReject.run();
    }

    public synchronized void setOnResolveListener(Runnable listener) {
        _onResolve = listener;
        // Covers a listener set after resolve, which would otherwise never be called.
        if (_resolved && listener != null) listener.run();
    }

    public synchronized void setOnRejectListener(Runnable listener) {
        _onReject = listener;
        if (_rejected && listener != null) listener.run();
    }

    public T getResult() {
        return _result;
    }

    public Object getRejectedReason() {
        return _rejectedReason;
    }
}
