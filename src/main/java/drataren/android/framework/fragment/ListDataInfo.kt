/*
 * Binds a RecyclerView to a DetectRecyclerAdapter and pushes each emitted collection into the
 * adapter. The constructor installs the adapter and layout manager. It also registers a callback
 * through which the adapter's data-changed notifications reach onDataChanged.
 */
package drataren.android.framework.fragment

import androidx.annotation.CallSuper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.database.store.IChanged
import drataren.android.framework.function.IAction1

abstract class ListDataInfo<T : IChanged>(val recyclerView: RecyclerView,
                                          val adapter: DetectRecyclerAdapter<T, *>,
                                          orientation: Int = RecyclerView.VERTICAL,
                                          columnSize: Int = 0,
                                          isRevert: Boolean = false
) : DataInfo<Collection<T>>() {
    /**
     * A positive columnSize picks a grid; for example, 3 gives three columns. orientation and
     * isRevert apply only to the linear case.
     */
    protected val layoutManager: LinearLayoutManager = if (columnSize > 0)
        GridLayoutManagerWrapper(recyclerView.context, columnSize)
    else
        LinearLayoutManagerWrapper(recyclerView.context, orientation, isRevert)

    init {
        recyclerView.adapter = adapter
        // With a cache size of 0, views scrolled off screen are not kept bound and must be rebound
        // when they return.
        recyclerView.setItemViewCacheSize(0)
        recyclerView.layoutManager = layoutManager
        adapter.setOnDataChanged(object : IAction1<Collection<T>> {
            override fun call(t: Collection<T>) {
                onDataChanged(t)
            }
        })
    }

    fun scrollToPosition(index: Int) {
        // Offset 0 aligns the item with the start edge of the list.
        layoutManager.scrollToPositionWithOffset(index, 0)
    }

    protected open fun onDataChanged(data: Collection<T>) {
    }

    /**
     * Overrides must call super, or the adapter never receives the data.
     */
    @CallSuper
    override fun onData(data: Collection<T>) {
        adapter.setDataSource(data)
    }
}
