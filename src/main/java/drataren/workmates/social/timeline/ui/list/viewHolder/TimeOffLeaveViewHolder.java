/*
 * Renders a time-off post with a fixed-color top border, a time-off icon and a header built from
 * the author, availability status and return date. Below the post text it shows one child content
 * view, taken from the item's media, GIF article, article or attachments. Each bind clears the
 * child container and builds a new content holder, so nothing from a recycled item stays on
 * screen. createChildText is the header hook the text base calls. The tagging, check-in and
 * feeling clause still comes from that base.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import drataren.workmates.R;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.model.LocalizeFunc;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.TimeOffLeaveSocialItem;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ArticleContentViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.AttachmentContentViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ContentViewHolderBase;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.GifContentViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ImageContentViewHolder;

class TimeOffLeaveViewHolder extends TextViewHolder<TimeOffLeaveSocialItem> {
    /**
     * Looked up by id once in the constructor; if the layout has no childContainer, no child
     * content is ever built.
     */
    private ViewGroup _childContainer = null;
    private GifContentViewHolder _gifHolder;
    private ImageContentViewHolder _imageHolder;
    private AttachmentContentViewHolder _attachHolder;
    private ArticleContentViewHolder _articleHolder;

    public TimeOffLeaveViewHolder(ViewGroup parent, ContentViewHolderBase<TimeOffLeaveSocialItem> contentViewHolder) {
        super(parent, contentViewHolder);
        _childContainer = (ViewGroup) findViewById(R.id.childContainer);
    }

    @Override
    public void onBindData(SocialItemUIModel<TimeOffLeaveSocialItem> tempSocialItem) {
        super.onBindData(tempSocialItem);

        final TimeOffLeaveSocialItem data = tempSocialItem.socialItem;
        if (data != null) {
            changeTopLineColor(itemView.getResources().getColor(R.color.color_7DBB45));
            imgSub.setImageResource(R.drawable.ic_time_off_list);
            imgSub.setVisibility(View.VISIBLE);
        }

        if (_childContainer != null) {
            // Holder references from the previous bind are dropped together with their views, so
            // afterwards at most one of the four is non-null.
            _gifHolder = null;
            _imageHolder = null;
            _attachHolder = null;
            _articleHolder = null;

            _childContainer.removeAllViews();

            // image
            if (!CollectionHelper.isEmpty(data.media)) {
                _imageHolder = new ImageContentViewHolder<>(_childContainer);
                // Each child gets this holder's external-source and home-page flags before init,
                // and is bound to the same model.
                _imageHolder.setFromExternalSource(isExternalSource);
                _imageHolder.setFromHomePage(isFromHomePage);
                _imageHolder.init(_childContainer);
                _imageHolder.onBindData(tempSocialItem);
            }

            // gif
            else if (SocialItemHelper.isArticleGif(data.articleDetails)) {
                _gifHolder = new GifContentViewHolder(_childContainer);
                _gifHolder.setFromExternalSource(isExternalSource);
                _gifHolder.setFromHomePage(isFromHomePage);
                _gifHolder.init(_childContainer);
                _gifHolder.onBindData(tempSocialItem);
            }

            // article detail
            else if (data.articleDetails != null) {
                _articleHolder = new ArticleContentViewHolder(_childContainer);
                _articleHolder.setFromExternalSource(isExternalSource);
                _articleHolder.setFromHomePage(isFromHomePage);
                _articleHolder.init(_childContainer);
                _articleHolder.onBindData(tempSocialItem);
            }

            // other attachment
            else if (!CollectionHelper.isEmpty(data.attachments)) {
                _attachHolder = new AttachmentContentViewHolder(_childContainer);
                _attachHolder.setFromExternalSource(isExternalSource);
                _attachHolder.setFromHomePage(isFromHomePage);
                _attachHolder.init(_childContainer);
                _attachHolder.onBindData(tempSocialItem);
            }
        }
    }

    /**
     * Unlike the leave holder, this always uses the return date and has no wording per leave type.
     * isStatusNowActive alone picks between the present and past out-of-office-with-time-off
     * strings.
     */
    protected CharSequence createChildText(TimeOffLeaveSocialItem item) {
        LocalizeFunc localizeFunc = new LocalizeFunc();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String format = itemView.getResources()
                .getString(item.isStatusNowActive ? R.string.name_is_out_of_office_until_date_with_time_off : R.string.name_was_out_of_office_until_date_with_time_off);

        localizeFunc.setName(
                model -> {
                    SpannableStringBuilder nameBuilder = new SpannableStringBuilder();
                    SocialItemUIHelper.appendEmployeeDisplayName(nameBuilder, onEmployeeClicked, item.author, itemView.getContext(), null);
                    return nameBuilder;
                }
        );

        // The status placeholder shows timeOffAvailabilityStatus in bold, as stored on the item.
        localizeFunc.setStatus(
                model -> {
                    String availability = item.timeOffAvailabilityStatus;
                    return ShareHelper.INSTANCE.buildBoldSpan(availability);
                }
        );

        // The date placeholder shows returningOn in bold, formatted by FeedHelper.
        localizeFunc.setDate(
                model -> {
                    return ShareHelper.INSTANCE.buildBoldSpan(FeedHelper.INSTANCE.getDateFormat(item.returningOn));
                }
        );

        LocalizeHelper.INSTANCE.localize(format, builder, localizeFunc);

        return builder;
    }

    /**
     * Same recoloring as the leave holder: mutate() gives this view its own copy before the
     * borderTopColor layer is tinted, so other views using the drawable keep their color.
     */
    protected void changeTopLineColor(int color) {
        viewStatusWrapper.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.post_item_border_top).mutate());
        GradientDrawable viewContainerDrawable = (GradientDrawable) ((LayerDrawable) viewStatusWrapper.getBackground())
                .findDrawableByLayerId(R.id.borderTopColor);
        viewContainerDrawable.setColor(color);
    }
}
