/*
 * Adds an optional header and footer holder to the diffing adapter, at adapter position 0 and at
 * the last position. Diff updates are computed on data positions, so a ListUpdateCallback adds one
 * to them when a header exists. Item count, view types, binding and holder creation each translate
 * between adapter and data positions. View types -1 and -2 are reserved for the header and the
 * footer. Both are supplied as ready-made holders and returned unchanged.
 */
package drataren.android.framework.common

import android.view.ViewGroup

import androidx.recyclerview.widget.ListUpdateCallback

import drataren.android.framework.database.store.IChanged

abstract class PagingDetectAdapter<M : IChanged, VH : PagingViewHolder<M>> : DetectRecyclerAdapter<M, VH>() {
    protected var header: VH? = null
    protected var footer: VH? = null

    init {
        // Installed in init, so every dispatch from the parent pipeline goes through this shift.
        // For example, with a header, an insert at data position 0 becomes
        // notifyItemRangeInserted(1, count). The footer needs no shift because it comes after the
        // data.
        super.notifyCallBack = object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) {
                val pos = if (header == null) {
                    position
                } else {
                    position + 1
                }

                this@PagingDetectAdapter.notifyItemRangeInserted(pos, count)
            }

            override fun onRemoved(position: Int, count: Int) {
                val pos = if (header == null) {
                    position
                } else {
                    position + 1
                }

                this@PagingDetectAdapter.notifyItemRangeRemoved(pos, count)
            }

            override fun onMoved(fromPosition: Int, toPosition: Int) {
                val from = if (header == null) {
                    fromPosition
                } else {
                    fromPosition + 1
                }

                val to = if (header == null) {
                    toPosition
                } else {
                    toPosition + 1
                }

                this@PagingDetectAdapter.notifyItemMoved(from, to)
            }

            override fun onChanged(position: Int, count: Int, payload: Any?) {
                val pos = if (header == null) {
                    position
                } else {
                    position + 1
                }

                this@PagingDetectAdapter.notifyItemRangeChanged(pos, count, payload)
            }
        }
    }

    final override fun getItemCount(): Int {
        var count = super.getItemCount()
        if (header != null) {
            count++
        }
        if (footer != null) {
            count++
        }

        return count
    }

    final override fun getItemViewType(position: Int): Int {
        val count = itemCount
        // Subclass view types must avoid -1 and -2, or onCreateViewHolder would hand back the
        // header or footer holder.
        if (position == 0 && header != null) {
            return -1
        }

        if (position == count - 1 && footer != null) {
            return -2
        }

        return getViewType(getRealPosition(position, count))
    }

    protected open fun getViewType(position: Int): Int {
        return 0
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val count = itemCount
        if (position == 0 && header != null) {
            // The header and footer are not bound; they are shown exactly as supplied.
            return
        }

        if (position == count - 1 && footer != null) {
            return
        }

        super.onBindViewHolder(holder, getRealPosition(position, count))
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        if (viewType == -1) {
            // The !! relies on -1 being produced only while a header is set.
            return header!!
        }

        if (viewType == -2) {
            return footer!!
        }

        return this.onCreateHolder(parent, viewType)
    }


    protected abstract fun onCreateHolder(parent: ViewGroup, viewType: Int): VH
    /**
     * Subtracts one for the header. With a header, a footer and 3 data items the count is 5, and
     * adapter position 2 maps to data position 1.
     */
    private fun getRealPosition(position: Int, count: Int): Int {
        var location = position

        if (header != null) {
            location--
        }

        if (position == count - 1 && footer != null) {
            location--
        }

        return location
    }

    /**
     * Changes itemCount and every position mapping from the next query on.
     */
    fun setHeaderHolder(vh: VH) {
        header = vh
    }

    fun setFooterHolder(vh: VH) {
        footer = vh
    }
}
