/*
 * Adds an attachment list under the poll view built by PollContentViewHolder, so posts with a poll
 * and posts without one share one holder chain.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.view.ViewGroup;

import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.ui.widget.AttachmentsListView;

/**
 * The files attached to a post.
 */
public class AttachmentContentViewHolder<T extends TextSocialItem> extends PollContentViewHolder<T> {
    private AttachmentsListView _attachmentsListView;

    public AttachmentContentViewHolder(ViewGroup parent) {
        // The one-argument form turns the poll off.
        this(parent, false);
    }

    public AttachmentContentViewHolder(ViewGroup parent, boolean isShowPoll) {
        super(parent, isShowPoll);
    }

    @Override
    public void init(ViewGroup parent) {
        super.init(parent);
        // Created after super.init, so it sits below the poll view in parent.
        _attachmentsListView = new AttachmentsListView(parent.getContext());
        parent.addView(_attachmentsListView);
    }

    @Override
    public void onBindData(SocialItemUIModel<T> model) {
        super.onBindData(model);
        T item = model.socialItem;
        // Attachments are shown in full when the holder is in detail mode or the post has been
        // expanded.
        _attachmentsListView.bindData(item.attachments, isShowContent || item.isExpanded, item.createdOn, model.search);
    }
}
