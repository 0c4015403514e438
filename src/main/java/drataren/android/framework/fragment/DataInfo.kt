/*
 * Wraps a lazily built Observable source. subscribe subscribes on a new thread and hands each item
 * to onData on the Android main thread. Errors are only printed. dispose ends the current
 * subscription.
 */
package drataren.android.framework.fragment

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

abstract class DataInfo<T> {
    private var observable: Observable<T>? = null
    private var disposable: Disposable? = null

    protected abstract fun onData(data: T)

    open fun subscribe() {
        if (observable == null)
            // source() is asked once and reused. A null source is asked for again on the next
            // subscribe, and meanwhile subscribe leaves disposable null.
            observable = source()

        disposable = observable?.subscribeOn(Schedulers.newThread())?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    onData(it)
                }, {
                    it.printStackTrace()
                })
    }

    protected abstract fun source(): Observable<T>?

    fun dispose() {
        disposable?.dispose()
    }
}
