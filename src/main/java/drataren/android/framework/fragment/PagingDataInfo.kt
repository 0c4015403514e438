/*
 * Adds end detection to a vertical linear list. When scrolling comes to rest on a non-empty list,
 * it records which end is visible. It then calls onScrollToLast or onScrollToFirst.
 */
package drataren.android.framework.fragment

import androidx.recyclerview.widget.RecyclerView

import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.database.store.IChanged

abstract class PagingDataInfo<T : IChanged>(
    recyclerView: RecyclerView,
    adapter: DetectRecyclerAdapter<T, *>
) : ListDataInfo<T>(recyclerView, adapter) {

    /**
     * Starts as FIRST. It becomes NONE whenever scrolling settles with neither end visible.
     */
    protected var scrollType = ScrollType.FIRST
    private var scrollByUser = true

    init {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                val itemCount = adapter.itemCount

                if (newState == RecyclerView.SCROLL_STATE_IDLE && itemCount > 0) {
                    scrollType = ScrollType.NONE

                    // The last item is checked first. So when every item fits on screen and both
                    // ends are visible, only onScrollToLast fires. For example, with itemCount 5
                    // and last visible position 4, the type is LAST.
                    if (layoutManager.findLastVisibleItemPosition() == itemCount - 1) {
                        scrollType = ScrollType.LAST
                        onScrollToLast()
                    } else if (layoutManager.findFirstVisibleItemPosition() == 0) {
                        scrollType = ScrollType.FIRST
                        onScrollToFirst()
                    }
                }
            }
        })
    }

    fun scrollToTop() {
        scrollByUser = false
        recyclerView.scrollToPosition(0)
    }

    abstract fun onScrollToLast()

    abstract fun onScrollToFirst()

    enum class ScrollType {
        NONE,
        LAST,
        FIRST
    }
}
