/*
 * Keeps a RecyclerView in step with data passed to setDataSource or re-filtered through filter.
 * Each change adds a task to a SequenceQueue. The task copies the source, sorts it with onSort,
 * keeps the items that onFilter accepts and, unless hasDetectChanged says no, diffs the result
 * against the previous task's output. It then swaps the display list and dispatches the diff
 * inside ThreadHelper.runMain. Subclasses customise the pipeline through these open hooks and
 * through onBindHolder.
 */
package drataren.android.framework.common

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView

import java.util.Collections

import drataren.android.framework.database.store.IChanged
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.StringHelper
import drataren.android.framework.helper.ThreadHelper
import drataren.android.framework.queue.SequenceQueue

abstract class DetectRecyclerAdapter<M : IChanged, VH : RecyclerViewHolder<M>>
    : RecyclerView.Adapter<VH>() {

    protected var notifyCallBack: ListUpdateCallback? = null
    /**
     * Each queueDataSource call adds a task here, and the diff against latestData assumes each
     * task sees the result of the one before it.
     */
    private val queueTask = SequenceQueue()
    /**
     * Read by getItemCount and binding; it is only replaced as a whole inside the runMain block
     * and never mutated in place.
     */
    private var displayData: ArrayList<M> = ArrayList()
    /**
     * Holds the last sorted, unfiltered source; filter() re-runs the pipeline from it.
     */
    private var originalData: ArrayList<M> = ArrayList()
    /**
     * Filtered output of the latest task, used as the old side of the next diff.
     */
    private var latestData: ArrayList<M> = ArrayList()
    /**
     * Passed to onFilter for each item and changed only through filter(value).
     */
    var filter = ""
        private set

    override fun getItemCount(): Int {
        return displayData.size
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        //set model and data
        holder.bindModel(displayData[position])
        holder.bindData(displayData[position])

        //call callback
        onBindHolder(holder, position)
    }

    protected open fun onBindHolder(holder: VH, position: Int) {
    }

    /**
     * Returning false skips DiffUtil, and the update becomes a full notifyDataSetChanged.
     */
    protected open fun hasDetectChanged(): Boolean {
        return true
    }

    /**
     * The default keeps every item.
     */
    protected open fun onFilter(model: M, filter: String): Boolean {
        return true
    }

    /**
     * Returning null leaves the items in source order.
     */
    protected open fun onSort(): Comparator<M>? {
        return null
    }

    /**
     * Runs inside the queued task before the display swap, and receives the exact filtered list
     * that will be shown.
     */
    protected open fun onDataChangedBackground(list: List<M>) {
    }

    private fun applySort(list: ArrayList<M>) {
        val comparator = onSort()
        if (comparator != null) {
            Collections.sort(list, comparator)
        }
    }

    private fun applyFilter(list: ArrayList<M>): ArrayList<M> {
        val filtered = ArrayList<M>()
        list.forEach {
            if (onFilter(it, filter)) {
                filtered.add(it)
            }
        }
        return filtered
    }

    private fun detectChange(oldList: ArrayList<M>, newList: ArrayList<M>): DiffUtil.DiffResult {
        return DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return oldList.size
            }

            override fun getNewListSize(): Int {
                return newList.size
            }

            // Identity uses equals but content uses reference equality, so an item equal to the
            // old one but a different instance is reported as changed.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldList[oldItemPosition] == newList[newItemPosition]
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldList[oldItemPosition] === newList[newItemPosition]
            }
        })
    }

    protected fun getData(): ArrayList<M> {
        return displayData
    }

    /**
     * Re-runs only when the value differs. The lambda reads originalData when the task runs, so a
     * source queued just before is the one that gets filtered.
     */
    fun filter(value: String) {
        if (!StringHelper.equals(filter, value)) {
            filter = value
            queueDataSource { originalData }
        }
    }

    fun getItem(index: Int): M? {
        // Out-of-range indices, such as -1 or size, give null instead of throwing.
        return if (index > -1 && index < displayData.size) {
            displayData[index]
        } else {
            null
        }
    }

    fun setDataSource(source: Collection<M>) {
        queueDataSource { source }
    }

    /**
     * The source lambda is evaluated inside the task, not when it is queued.
     */
    private fun queueDataSource(source: () -> Collection<M>) {
        this.queueTask.add {
            //update original
            this.originalData = ArrayList(source())

            //sort source
            this.applySort(originalData)

            //filter
            val filtered = ArrayList(applyFilter(originalData))

            //detect changes of list
            val result =
                if (hasDetectChanged()) {
                    // The diff is taken against the list produced by the previous task, so the
                    // updates it dispatches line up with what the adapter reports before the swap.
                    detectChange(latestData, filtered)
                } else {
                    null
                }
            // Set before the runMain block runs, so the next task diffs against this list even if
            // the display swap is still pending.
            latestData = filtered

            //setup data on background
            onDataChangedBackground(filtered)

            //update on UI thread
            ThreadHelper.runMain {
                // A separate copy from latestData, so the displayed list and the next diff
                // baseline are never the same object.
                displayData = ArrayList(filtered)
                if (result == null) {
                    notifyDataSetChanged()
                } else {
                    //notify changes
                    if (notifyCallBack != null) {
                        // PagingDetectAdapter installs a callback here to shift positions past its
                        // header.
                        result.dispatchUpdatesTo(notifyCallBack!!)
                    } else {
                        result.dispatchUpdatesTo(this)
                    }
                }

                // Invoked after the notify calls, with the newly displayed list.
                dataChangedAction?.call(displayData)
            }
        }
    }

    private var dataChangedAction: IAction1<Collection<M>>? = null

    fun setOnDataChanged(action: IAction1<Collection<M>>) {
        dataChangedAction = action
    }
}
