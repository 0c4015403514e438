/*
 * Appends an AttachmentsListView created in code to the given parent, and passes each item's
 * attachments, creation time and search value to it.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.ViewGroup
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.social.ui.widget.AttachmentsListView

class SubAttachmentHolder(parent: ViewGroup) {
    private var attachmentView : AttachmentsListView
    /**
     * Private and never reassigned, so every bind passes false.
     */
    private var isExpand : Boolean = false

    init {
        this.attachmentView = AttachmentsListView(parent.context)
        parent.addView(this.attachmentView)
    }

    fun bindData(model : FeedUIModel) {
        this.attachmentView.bindData(model.feed.attachments, this.isExpand, model.feed.createdOn, model.search)
    }
}
