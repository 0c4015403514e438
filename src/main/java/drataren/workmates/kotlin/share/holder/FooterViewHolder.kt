/*
 * Footer row of a paged list whose visibility follows a Boolean stream: true shows it, and false
 * hides it with GONE, so it takes no layout space.
 */
package drataren.workmates.kotlin.share.holder

import android.view.View
import io.reactivex.Observable
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.fragment.DataInfo

class FooterViewHolder<M>(itemView: View, obsSource: Observable<Boolean>?) : PagingViewHolder<M>(itemView) {
    // Shows the footer while the source reports more data loading
    val dataInfo: DataInfo<Boolean> = object : DataInfo<Boolean>() {
        override fun source(): Observable<Boolean>? = obsSource

        override fun onData(data: Boolean) {
            itemView.visibility = if (data) View.VISIBLE else View.GONE
        }
    }

    /**
     * Left empty, because the footer's state comes from dataInfo and not from the bound model.
     */
    override fun bindData(model: M) {
    }
}
