/*
 * Renders one announcement card: the title, the content with HTML stripped, a Mandatory Read or
 * Acknowledged badge, and an optional cover image. The image's average colour tints the content
 * area with a gradient. Colours are cached per postId in the static AnnounceAdapter.colorMap, so
 * rebinding a recycled view reuses a colour without recomputing it. Asynchronous colour callbacks
 * check the post id before painting. Tapping the card opens CommentListActivity for the bound
 * item, and taps are ignored until bindData has set one.
 */
package drataren.workmates.home.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.home.adapter.AnnounceAdapter;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.utilities.HtmlHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.comment.ui.CommentListActivity;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.UserPostItem;

import rx.functions.Action1;

public class AnnouncementItemView extends FrameLayout {
    private final View _contentView, _transparentView, _announcementView;
    private final ImageView _imgEmpty, _imgAnnouncement;
    private final TextView _txtTitle, _txtContent, _txtMandatory;
    private final LoadingIndicator _loadingIndicator;

    /**
     * The currently bound item. The click handler and the colour callbacks read it, so rebinding
     * changes which post they act on.
     */
    private SocialItem _item;

    public AnnouncementItemView(Context context) {
        this(context, null);
    }

    public AnnouncementItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public AnnouncementItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_announcement_widget_item, this);
        _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _txtContent = (TextView) findViewById(R.id.txtContent);
        _contentView = findViewById(R.id.contentView);
        _txtMandatory = (TextView) findViewById(R.id.txtMandatory);
        _transparentView = findViewById(R.id.transparentView);
        _announcementView = findViewById(R.id.announcementView);
        _loadingIndicator = (LoadingIndicator) findViewById(R.id.loadingIndicator);
        _imgEmpty = (ImageView) findViewById(R.id.imgEmpty);
        _imgAnnouncement = (ImageView) findViewById(R.id.imgAnnouncement);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until an item is bound.
                if (_item == null)
                    return;
                CommentListActivity.startActivity(getContext(), _item.groupId, _item.getIdOrTempId(), _item.isSynchronized(), _item.isExpanded, false, false, false, false, true);
            }
        });
    }

    /**
     * The colour is always cached under postId, but the view is tinted only if it is still bound
     * to that post. If A's image finishes after the view was rebound to B, A's colour is stored
     * and B's background is left alone.
     */
    private void _setColor(int color, String postId) {
        AnnounceAdapter.colorMap.put(postId, color);
        if (_item == null) return;
        if (StringHelper.equals(_item.postId, postId)) {
            // The gradient runs from the colour to UIHelper.manipulateColor(color, 0.2f).
            _setGradientColor(_contentView, color, UIHelper.manipulateColor(color, 0.2f));
        }
    }

    private void _setGradientColor(View view, int color1, int color2) {
        if (view == null)
            return;
        // A top-to-bottom two-stop gradient replaces any earlier background. A null view is
        // ignored.
        view.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color1, color2}));
    }

    /**
     * Handed to processContent. It opens a person's detail only when the person is non-null and
     * active.
     */
    protected Action1<People> employeeAction = new Action1<People>() {
        @Override
        public void call(People people) {
            if (people != null && people.isActive)
                PeopleDetailActivity.startActivity(getContext(), people.getId(), null);
        }
    };

    /**
     * A null item clears _item and returns early, leaving the widgets as they were last bound.
     */
    public void bindData(final SocialItem postModel) {
        _item = postModel;
        if (postModel == null)
            return;
        boolean hasCoverPhoto = !StringHelper.isEmpty(postModel.coverImageId);
        boolean isMandatory = postModel.contentType == ContentType.MandatoryReadPost;
        // Non-mandatory posts count as acknowledged, so only a MandatoryReadPost with
        // isAcknowledged false shows the orange Mandatory Read state.
        boolean isAcknowledged = !isMandatory || postModel.isAcknowledged;
        String title = null;
        String content = null;
        // Title and content are filled only for UserPostItem. For other items both stay null, and
        // the text views are hidden at the end of bindData.
        if (postModel instanceof UserPostItem) {
            title = ((UserPostItem) postModel).title;
            content = !StringHelper.isEmpty(((UserPostItem) postModel).content) ? HtmlHelper.removeHtmlTags(((UserPostItem) postModel).content) : "";
            // Replacement is non-overlapping, so "a\n\nb" becomes "a\nb" and three newlines become
            // two.
            if (!StringHelper.isEmpty(content))
                content = content.replaceAll("\n\n", "\n");
            _txtTitle.setText(title);
            _txtContent.setText(content);
            // Runs after setText with the cleaned content, passing employeeAction as the callback
            // for people.
            SocialItemHelper.processContent(_txtContent, ((UserPostItem) postModel), content, null, 0, employeeAction);
        }
        _txtMandatory.setText(isAcknowledged ? "Acknowledged" : "Mandatory Read");
        _txtMandatory.setBackgroundResource(isAcknowledged ? R.drawable.mandatory_blue : R.drawable.mandatory_orange);
        _txtMandatory.setCompoundDrawablesWithIntrinsicBounds(isAcknowledged ? R.drawable.check : R.drawable.ic_contact_eye, 0, 0, 0);
        // Mandatory posts show at most 2 content lines, others 3.
        _txtContent.setMaxLines(isMandatory ? 2 : 3);
        _announcementView.setBackgroundResource(R.drawable.bg_announcement_item);

        if (hasCoverPhoto) {
            // The id is captured at bind time, so the image callback caches and applies colour for
            // the post it was loaded for, even after a rebind.
            final String id = _item == null ? null : _item.postId;
            Integer value;
            // A cached colour is applied at once, so a rebound card is tinted before its image
            // finishes loading.
            if ((value = AnnounceAdapter.colorMap.get(postModel.postId)) != null) {
                _setColor(value, _item.postId);
            }
            _contentView.setTag(postModel.postId);
            _loadingIndicator.showIndicator();
            // Clears the previous drawable so a recycled card does not show another post's cover
            // while this one loads.
            _imgAnnouncement.setImageDrawable(null);
            ImageHelper.loadImageFromApi(_imgAnnouncement, WebApiUrl.getCropResourceUrl(postModel.coverImageId, postModel.coverResourceCropParametersCsv), new Delegate<Object>() {
                @Override
                public void execute(Object sender, Object parameters) {
                    _loadingIndicator.hideIndicator();
                    // The average colour is computed only when the load delivered a Bitmap and no
                    // colour is cached for this id yet. Otherwise only the indicator is hidden.
                    if (!AnnounceAdapter.colorMap.containsKey(id) && parameters instanceof Bitmap) {
                        UIHelper.getAverageColor((Bitmap) parameters, new Action1<Integer>() {
                            @Override
                            public void call(Integer color) {
                                if (color != null)
                                    _setColor(color, id);
                            }
                        });
                    }
                }
            });
        } else {
            // Without a cover, the gradient is removed so a recycled card does not keep an earlier
            // post's tint.
            _contentView.setBackground(null);
            _loadingIndicator.hideIndicator();
            _imgAnnouncement.setImageResource(R.drawable.bg_empty_announcement);
        }
        // These visibility rules run for both branches, so cover-related views and badges always
        // match the item just bound.
        _imgEmpty.setVisibility(hasCoverPhoto ? GONE : VISIBLE);
        _imgAnnouncement.setVisibility(hasCoverPhoto ? VISIBLE : GONE);
        _transparentView.setVisibility(hasCoverPhoto ? VISIBLE : GONE);
        _txtMandatory.setVisibility(isMandatory ? VISIBLE : GONE);
        _txtTitle.setVisibility(!StringHelper.isEmpty(title) ? VISIBLE : GONE);
        _txtContent.setVisibility(StringHelper.isEmpty(content) ? GONE : VISIBLE);
    }
}
