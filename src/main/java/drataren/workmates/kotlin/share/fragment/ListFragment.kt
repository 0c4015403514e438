/*
 * Base fragment for a list screen that ties a header, a swipe-to-refresh layout and a RecyclerView
 * to a reactive data source. onInitView looks up views, builds the adapter and data info, attaches
 * callbacks, starts network monitoring and then calls the subclass hook. Each data emission sets
 * hasData and redraws the sync UI through ShareHelper. Sync actions end the refresh spinner and
 * mark the list synced, and the network callback is released in onDetach.
 */
package drataren.workmates.kotlin.share.fragment

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import java.util.Date

import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.common.RecyclerViewHolder
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.ActionEvent
import drataren.android.framework.database.store.IChanged
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.fragment.ListDataInfo
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.LogHelper
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.holder.LoadingHolder
import drataren.workmates.kotlin.share.view.HeaderView

/**
 * The unchecked cast is in the data source, where obsSource's Observable of out Collection is
 * treated as an Observable of Collection<T>.
 */
@Suppress("UNCHECKED_CAST")
abstract class ListFragment<T : IChanged, VH : RecyclerViewHolder<T>> : FragmentBase() {
    protected var headerView: HeaderView? = null
    protected var loadingHolder: LoadingHolder? = null
    protected var emptyView: View? = null
    protected var emptySearchView: View? = null
    protected var internetView: View? = null
    protected var offlineView: View? = null
    protected var txtOffline: TextView? = null

    protected lateinit var adapter: DetectRecyclerAdapter<T, VH>
    protected lateinit var recyclerView: RecyclerView
    protected lateinit var swipeRefreshLayout: SwipeRefreshLayout
    protected lateinit var dataView: ListDataInfo<T>
    /**
     * These flags and the nullable views above are what updateUI hands to ShareHelper; initially
     * no data, no search, unsynced and online.
     */
    protected var hasData: Boolean = false
    protected var isSearch: Boolean = false
    protected var isSynced: Boolean = false
    protected var isOnline: Boolean = true
    /**
     * Holds the latest network availability and its time; a late subscriber receives the most
     * recent pair at once.
     */
    protected val networkSubject: BehaviorSubject<Pair<Boolean, Date>>
            = BehaviorSubject.create()
    private var networkManager: ConnectivityManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    final override fun onInitView(view: View) {
        headerView = view.findViewById(R.id.headerView)
        recyclerView = view.findViewById(R.id.recyclerView)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        // The adapter and recyclerView must exist before getListDataInfo runs, since the default
        // data info is built from both.
        adapter = createAdapter()
        dataView = getListDataInfo()

        swipeRefreshLayout.setOnRefreshListener { onSwipeRefresh(); }
        headerView?.setBackClickAction(object : IAction0 {
            override fun call() {
                onBackAction()
            }
        })
        headerView?.setSearchClickAction(object : IAction0 {
            override fun call() {
                onSearchClickAction()
            }
        })
        headerView?.setSearchChangedAction(object : IAction1<String> {
            override fun call(value: String?) {
                onSearchChangedAction(value)
            }
        })

        // Monitoring starts before the subclass hook, so networkSubject already holds a value if
        // onAfterInitView subscribes to it.
        registerNetworkCallback()
        onAfterInitView(view)
    }

    override fun onSubscribeAction(action: ActionEvent) {
        super.onSubscribeAction(action)

        // A finished sync stops the pull-to-refresh spinner and records that at least one sync has
        // completed.
        if (isSyncAction(action.action)) {
            swipeRefreshLayout.isRefreshing = false
            isSynced = true
        }
    }

    /**
     * The list's own data info always comes first, followed by whatever addDataInfo appends.
     */
    final override fun setupDataInfo(): ArrayList<DataInfo<*>> {
        val result = ArrayList<DataInfo<*>>()
        result.add(dataView)
        addDataInfo(result)

        return result
    }

    /**
     * Only actions accepted by isSyncAction pass; the error is not consulted, so a failed sync
     * passes like a successful one.
     */
    override fun onFilterAction(action: ActionBase<*>, error: Throwable?): Boolean {
        return isSyncAction(action)
    }

    override fun onDetach() {
        // Unregistering can throw, so the error is only logged and both references are cleared
        // before the superclass detaches.
        try {
            networkCallback?.let { networkManager?.unregisterNetworkCallback(it) }
        } catch (ex: Throwable) {
            LogHelper.error(ex)
        }
        networkCallback = null
        networkManager = null
        super.onDetach()
    }

    private fun registerNetworkCallback() {
        try {
            val connectivityManager =
                    context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            // Seeds the subject with the current availability, read through ShareHelper and
            // stamped with the current time.
            networkSubject.onNext(Pair(ShareHelper.isNetworkAvailable(connectivityManager), Date()))

            val callback = object :
                    ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    networkSubject.onNext(Pair(true, Date()))
                }

                override fun onLost(network: Network) {
                    super.onLost(network)
                    networkSubject.onNext(Pair(false, Date()))
                }
            }
            // Without a ConnectivityManager nothing is registered; an exception anywhere above is
            // logged and leaves both references null.
            connectivityManager?.registerDefaultNetworkCallback(callback)
            networkManager = connectivityManager
            networkCallback = callback
        } catch (ex: Throwable) {
            LogHelper.error(ex)
        }
    }

    protected fun updateUI() {
        ShareHelper.updateSyncUI(hasData, isSynced, isSearch, isOnline,
                loadingHolder, recyclerView, emptyView, emptySearchView, internetView, offlineView, txtOffline)
    }

    protected open fun getListDataInfo(): ListDataInfo<T> {
        // The default data info binds recyclerView and adapter and takes its column count from
        // getColumnSize.
        return object : ListDataInfo<T>(recyclerView, adapter, 1, getColumnSize()) {
            override fun source(): Observable<Collection<T>>? {
                return obsSource() as Observable<Collection<T>>?
            }

            override fun onDataChanged(data: Collection<T>) {
                // An empty collection gives hasData false, three items give true; the subclass
                // hook runs before the redraw, so it can adjust state first.
                hasData = (data?.size ?: 0) > 0
                onDataSourceChanged(data)
                updateUI()
            }
        }
    }

    protected open fun addDataInfo(list: ArrayList<DataInfo<*>>) {}
    protected open fun onAfterInitView(view: View) {}
    protected open fun onSwipeRefresh() {}
    protected open fun onBackAction() {}
    protected open fun onSearchClickAction() {}
    protected open fun onSearchChangedAction(value: String?) {}
    protected open fun onDataSourceChanged(data: Collection<T>?) {}
    protected open fun getColumnSize(): Int = 0
    protected open fun hasFilter(): Boolean = false
    protected open fun isSyncAction(action: ActionBase<*>): Boolean = false
    protected abstract fun obsSource(): Observable<out Collection<T>?>?
    protected abstract fun createAdapter(): DetectRecyclerAdapter<T, VH>
}
