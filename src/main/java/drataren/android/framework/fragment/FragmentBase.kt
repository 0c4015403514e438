/*
 * Base fragment that ties dispatched actions and DataInfo subscriptions to its lifecycle. onCreate
 * subscribes to Dispatcher.obsAction, and events accepted by onFilterAction reach
 * onSubscribeAction on the main thread. That subscription is disposed in onDestroy. onResume
 * builds the DataInfo list once and subscribes each item, and onPause disposes them, so data
 * arrives only while the fragment is resumed. The lifecycle overrides are final, so subclasses
 * hook in through the on-prefixed methods instead.
 */
package drataren.android.framework.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.annotation.Nullable
import androidx.fragment.app.Fragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import drataren.android.framework.database.Dispatcher
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.ActionEvent
import drataren.android.framework.function.IAction0
import drataren.android.framework.helper.LogHelper

abstract class FragmentBase : Fragment() {
    private var action: Disposable? = null
    private var rootView: View? = null
    private var dataInfo: ArrayList<DataInfo<*>>? = null

    @LayoutRes
    protected abstract fun getViewResId(): Int

    @CallSuper
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        action = Dispatcher.obsAction.filter {
            filterAction(it)
        }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSubscribeAction(it)
                }, {
                    LogHelper.error(it)
                })
    }

    @CallSuper
    final override fun onResume() {
        super.onResume()

        if (dataInfo == null)
            dataInfo = setupDataInfo()

        for (item in dataInfo!!) item.subscribe()

        onFragmentResume()
    }

    @CallSuper
    final override fun onPause() {
        // The list is non-null here because Android always calls onResume before onPause.
        for (item in dataInfo!!) item.dispose()

        onFragmentPause()

        super.onPause()
    }

    @CallSuper
    @Nullable
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is cached and returned on later calls, such as when the fragment comes
        // back from the back stack. So onInitView runs once per fragment instance.
        val tmpRootView = rootView

        if (tmpRootView != null)
            return tmpRootView

        rootView = inflater.inflate(getViewResId(), container, false)
        onInitView(rootView!!)

        return rootView
    }

    @CallSuper
    final override fun onDestroy() {
        action?.dispose()

        super.onDestroy()
    }

    private fun filterAction(ev: ActionEvent): Boolean {
        return onFilterAction(ev.action, ev.throwable)
    }

    protected open fun setupDataInfo(): ArrayList<DataInfo<*>> {
        return ArrayList()
    }

    /**
     * The default rejects every event, so a subclass receives no actions until it overrides this.
     */
    protected open fun onFilterAction(action: ActionBase<*>, throwable: Throwable?): Boolean {
        return false
    }

    protected open fun onSubscribeAction(action: ActionEvent) {

    }

    protected open fun onFragmentResume() {

    }

    protected open fun onFragmentPause() {

    }

    protected abstract fun onInitView(rootView: View)

    var closeAction: IAction0? = null

    fun setCloseFragmentAction(action: IAction0) {
        closeAction = action
    }
}
