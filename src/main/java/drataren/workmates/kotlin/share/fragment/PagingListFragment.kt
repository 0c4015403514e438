/*
 * Extends the list base with a paging data source. Reaching the end of the list calls onSyncNext
 * to load more, and non-empty data scrolls to the top on the first load or when paging reports a
 * FIRST scroll type.
 */
package drataren.workmates.kotlin.share.fragment

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Observable

import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.common.RecyclerViewHolder
import drataren.android.framework.database.store.IChanged
import drataren.android.framework.fragment.ListDataInfo
import drataren.android.framework.fragment.PagingDataInfo

abstract class PagingListFragment<T : IChanged, VH : RecyclerViewHolder<T>>(
    private var isFirst: Boolean = false
) : ListFragment<T, VH>() {
    override fun getListDataInfo(): ListDataInfo<T> {
        return object : PagingDataInfo<T>(recyclerView, adapter) {
            override fun source(): Observable<Collection<T>>? {
                return obsSource() as Observable<Collection<T>>?
            }

            override fun onDataChanged(data: Collection<T>) {
                hasData = (data?.size ?: 0) > 0
                onDataSourceChanged(data)
                // Clearing isFirst makes that case scroll only once; an empty first emission keeps
                // isFirst true until data arrives.
                if (hasData
                    && (isFirst || this.scrollType == PagingDataInfo.ScrollType.FIRST)
                ) {
                    isFirst = false
                    this.scrollToTop()
                }

                updateUI()
            }

            override fun onScrollToFirst() {}

            /**
             * Hitting the last item is the signal for subclasses to fetch the next page.
             */
            override fun onScrollToLast() {
                onSyncNext()
            }
        }
    }

    protected open fun onSyncNext() {}
}
