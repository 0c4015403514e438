/*
 * Base holder for user posts that renders a header sentence and a body text. onCreateMainText
 * starts from the subclass hook createChildText. If the post has tagged people, a check-in or a
 * feeling, it appends getSubText and a localized clause whose placeholders are filled by lambdas.
 * onBindData puts the post content into txtSub, highlights search matches through SocialItemHelper
 * and trims long text with a read-more link. Subclasses override createChildText and getSubText.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;

import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.model.LocalizeFunc;
import drataren.workmates.people.ui.peopleList.TaggedPeopleListActivity;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.UserPostItem;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ContentViewHolderBase;

class TextViewHolder<T extends UserPostItem> extends SocialItemViewHolder<T> {
    /**
     * Character limit passed to ellipsizeByMaxChar; longer content is cut and given the read-more
     * link.
     */
    protected final int MAX_CHAR_DISPLAY = 250;
    protected final int searchColor;

    public TextViewHolder(ViewGroup parent, ContentViewHolderBase<T> contentViewHolder) {
        super(parent, contentViewHolder);
        // Resolved once per holder, so every bind reuses the same highlight color for search
        // matches.
        searchColor = itemView.getResources().getColor(R.color.text_search_bg_color);
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
    }

    @Override
    public void onBindData(SocialItemUIModel<T> tempSocialItem) {
        super.onBindData(tempSocialItem);
        final T data = tempSocialItem.socialItem;
        // Company announcements and page posts skip this block, so txtSub is not set here for
        // them.
        if (!data.isCompanyAnnouncement && data.contentType != ContentType.PagePost) {
            boolean isTextEmpty = StringHelper.isEmpty(data.content);
            txtSub.setVisibility(isTextEmpty ? View.GONE : View.VISIBLE);
            txtSub.setText(data.content);
            // This runs after setText and after the visibility change, because _processContent
            // only acts on visible, non-empty text.
            _processContent(data);

            // Trimming is skipped once the item was expanded or when the whole post is shown. The
            // delegate sets isExpanded on the item itself, so a later rebind of the same item
            // keeps the full text.
            if (!data.isExpanded && !isExpandedPost) {
                SocialItemUIHelper.ellipsizeByMaxChar(txtSub, new Delegate() {
                    @Override
                    public void execute(Object sender, Object eventArgs) {
                        data.isExpanded = true;
                        txtSub.setText(data.content);
                        _processContent(data);
                    }
                }, MAX_CHAR_DISPLAY, itemView.getContext().getResources().getString(R.string.readmore));
            }
        }
    }

    @Override
    protected CharSequence onCreateMainText(T item) {
        final int taggedNumber = item.taggedEmployees != null ? item.taggedEmployees.size() : 0;
        final boolean hasTagging = taggedNumber > 0;
        final Context context = itemView.getContext();
        final LocalizeFunc localizeFunc = new LocalizeFunc();
        final boolean hasCheckin = item.checkin != null && !StringHelper.isEmpty(item.checkin.name);
        final boolean hasFeeling = !StringHelper.isEmpty(item.feelingType);

        SpannableStringBuilder builder = new SpannableStringBuilder(createChildText(item));

        if (hasTagging || hasCheckin || hasFeeling) {
            String dynamicSub = getSubText();
            if (!StringHelper.isEmpty(dynamicSub)) {
                builder.append(dynamicSub);
            }

            localizeFunc.setName(
                    model -> {
                        // Name placeholders are 1-based: nameIndex 1 maps to taggedEmployees[0].
                        // An index outside the tagged list yields null for that placeholder.
                        final int index = model != null ? model.getNameIndex() - 1 : -1;
                        if (index < 0 || index >= taggedNumber) {
                            return null;
                        }

                        SpannableStringBuilder nameBuilder = new SpannableStringBuilder();
                        SocialItemUIHelper.appendEmployeeDisplayName(nameBuilder, onEmployeeClicked, item.taggedEmployees.get(index), context, null);
                        return nameBuilder;
                    }
            );

            localizeFunc.setOther(
                    model -> {
                        String txt = model != null ? model.getText() : null;
                        // Tapping the "other" span runs _onTxtOtherTaggingClick, which opens the
                        // tagged people list.
                        return FeedHelper.INSTANCE.otherText(context, txt, v -> _onTxtOtherTaggingClick.execute(null, null));
                    }
            );

            localizeFunc.setLocation(
                    model -> {
                        String location = item.checkin != null ? item.checkin.name : null;
                        return ShareHelper.INSTANCE.buildBoldSpan(location);
                    }
            );

            localizeFunc.setNumberFormat(
                    model -> {
                        // The number of tagged people other than one; with 4 tagged this gives
                        // "3".
                        return String.valueOf(taggedNumber - 1);
                    }
            );

            localizeFunc.setFeeling(
                    model -> {
                        return FeedHelper.INSTANCE.buildFeelingSpan(context, item.feelingType);
                    }
            );

            // FeedHelper picks the clause resource from the three flags and the tag count.
            int resId = FeedHelper.INSTANCE.getFeedSubResId(hasFeeling, hasCheckin, hasTagging, taggedNumber);
            String text = ShareHelper.INSTANCE.getString(itemView, resId);
            LocalizeHelper.INSTANCE.localize(text, builder, localizeFunc);
        }
        return builder;
    }

    protected boolean hasAttachment(T item) {
        // Unlike hasCheckin in onCreateMainText, any non-null check-in counts here, even one with
        // an empty name.
        return item.checkin != null || !StringHelper.isEmpty(item.feelingType) || !CollectionHelper.isEmpty(item.taggedEmployees);
    }

    /**
     * Acts only on non-empty content in a visible txtSub. It applies the current search term with
     * searchColor and passes onEmployeeClicked.
     */
    private void _processContent(UserPostItem item) {
        if (!StringHelper.isEmpty(item.content) && txtSub.getVisibility() == View.VISIBLE) {
            SocialItemHelper.processContent(txtSub, item, item.content, model.search, searchColor, onEmployeeClicked);
        }
    }

    /**
     * Reads the tagged ids from model at click time rather than capturing them, so a recycled
     * holder opens the list for the post it currently shows.
     */
    protected Delegate<String> _onTxtOtherTaggingClick = new Delegate<String>() {
        @Override
        public void execute(Object sender, String newTagType) {
            TaggedPeopleListActivity.startActivity(TextViewHolder.this.itemView.getContext(), model.socialItem.taggedEmployeeIds.toArray(new String[model.socialItem.taggedEmployeeIds.size()]));
        }
    };

    /**
     * Default header is the single-person sentence for the post, with search matches highlighted
     * in searchColor.
     */
    protected CharSequence createChildText(T item) {
        SpannableStringBuilder builder = new SpannableStringBuilder(SocialItemUIHelper.buildSingPeopleText(item, onEmployeeClicked, itemView.getContext()));
        SocialItemUIHelper.processSearch(builder, model.search, searchColor);
        return builder;
    }

    /**
     * Empty by default, so nothing is appended before the tagging clause.
     */
    protected String getSubText() {
        return "";
    }
}
