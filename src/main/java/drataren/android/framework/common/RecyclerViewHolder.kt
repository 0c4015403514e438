/*
 * Base holder that keeps the model it was last given and leaves drawing to bindData;
 * DetectRecyclerAdapter calls bindModel and then bindData.
 */
package drataren.android.framework.common

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class RecyclerViewHolder<M>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bindData(data: M)
    var model: M? = null
        protected set

    fun bindModel(model: M) {
        this.model = model
    }
}
