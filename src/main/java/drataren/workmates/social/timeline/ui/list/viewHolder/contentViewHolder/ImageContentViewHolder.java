/*
 * Adds a photo block below the poll and text content of the parent holder: init appends the
 * inflated photo layout to the container, and onBindData binds the parent first, then passes the
 * item and source flags to the photo view.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.workmates.R;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.timeline.ui.list.SocialPhotoView;

public class ImageContentViewHolder<T extends TextSocialItem> extends PollContentViewHolder<T> {
    private SocialPhotoView _socialPhotoView;

    public ImageContentViewHolder(ViewGroup parent) {
        this(parent, false);
    }

    public ImageContentViewHolder(ViewGroup parent, boolean isFromHomePage) {
        super(parent, isFromHomePage);
    }

    @Override
    public void init(ViewGroup searchView) {
        super.init(searchView);
        // The inflated wrapper is added to searchView, while the field keeps the SocialPhotoView
        // found inside it.
        ViewGroup photoView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.social_photo_view, searchView, false);
        _socialPhotoView = (SocialPhotoView) photoView.findViewById(R.id.socialPhotoView);
        searchView.addView(photoView);
    }

    @Override
    public void onBindData(SocialItemUIModel<T> uiData) {
        super.onBindData(uiData);
        // Binding is skipped if the photo view was not found in the layout.
        if (_socialPhotoView != null) {
            _socialPhotoView.bindData(uiData.socialItem, isExternalSource,isFromHomePage);
        }
    }
}
