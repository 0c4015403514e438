/*
 * Supplies the pages of a looping pager of kudos widget items; each page is a new
 * KudosWidgetItemView, and binding passes the model only to views of that type.
 */
package drataren.workmates.kotlin.home.ui

import android.view.View

import drataren.workmates.kotlin.home.model.KudosWidgetUIModel
import drataren.workmates.shared.ui.recyclerView.LoopPagerAdapter

class KudosWidgetAdapter : LoopPagerAdapter<KudosWidgetUIModel>() {

    override fun onCreateItem(container: View, position: Int): View {
        return KudosWidgetItemView(container.context)
    }

    override fun onBindItem(view: View, item: KudosWidgetUIModel) {
        when (view) {
            is KudosWidgetItemView -> view.bindData(item)
        }
    }

}
