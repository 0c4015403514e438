package drataren.android.framework.fragment

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import drataren.android.framework.helper.LogHelper

/**
 * A LinearLayoutManager that survives RecyclerView's "Inconsistency detected" error, raised when
 * the data changes during a layout pass, instead of crashing.
 */
class LinearLayoutManagerWrapper(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            LogHelper.error(e)
        }
    }

    override fun supportsPredictiveItemAnimations(): Boolean = false
}
