/*
 * Inflates the social photo layout into the given parent, keeps its SocialPhotoView, and hands the
 * whole feed item to that view on every bind.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.workmates.R
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.social.timeline.ui.list.SocialPhotoView

class SubPhotoHolder(parent: ViewGroup) {
    private var photoView : SocialPhotoView

    init {
        this.photoView = LayoutInflater.from(parent.context).inflate(R.layout.social_photo_view, parent)
            .findViewById(R.id.socialPhotoView)
    }

    fun bindData(model : FeedUIModel) {
        this.photoView.bindData(model.feed)
    }
}
