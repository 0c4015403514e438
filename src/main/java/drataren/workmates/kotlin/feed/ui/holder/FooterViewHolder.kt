/*
 * A footer row whose loading indicator follows a Boolean stream. Each value shows or hides the
 * LoadingLayout and starts or stops its animation.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.View

import io.reactivex.Observable

import drataren.android.framework.fragment.DataInfo
import drataren.workmates.kotlin.share.helper.ShareHelper

class FooterViewHolder(itemView: View, obsSource: Observable<Boolean>?) : EmptyViewHolder(itemView) {
    val dataInfo = object : DataInfo<Boolean>() {
        override fun source(): Observable<Boolean>? {
            return obsSource
        }

        override fun onData(data: Boolean) {
            ShareHelper.visibleView(loadingView, data)
            loadingView.toggleAnimation(data)
        }
    }
}
