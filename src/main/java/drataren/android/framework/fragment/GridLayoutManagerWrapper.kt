/*
 * A grid layout manager that logs an IndexOutOfBoundsException thrown during layout instead of
 * letting it crash, and turns off predictive item animations.
 */
package drataren.android.framework.fragment

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import drataren.android.framework.helper.LogHelper

/**
 * A GridLayoutManager that survives RecyclerView's "Inconsistency detected" error, as
 * LinearLayoutManagerWrapper does.
 */
class GridLayoutManagerWrapper(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            LogHelper.error(e)
        }
    }

    /**
     * Predictive animations need a pre-layout pass over both old and new positions; with them off,
     * that pass is skipped.
     */
    override fun supportsPredictiveItemAnimations(): Boolean = false
}
