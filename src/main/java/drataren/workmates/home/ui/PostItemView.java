/*
 * Shows one post as a card in a home widget: the author profile, the post text, and one picture or
 * placeholder. bindData chooses the picture by item type: a new hire's photo for hire items, and
 * the first media, the article image or a placeholder for text items. While an image loads, a
 * loading indicator is shown, and the shared _callBack hides it when the load reports back.
 * Tapping the card opens the stored item's comment list, and tapping an active person in the text
 * opens their detail screen.
 */
package drataren.workmates.home.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.comment.ui.CommentListActivity;
import drataren.workmates.social.models.SocialMedia;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.item.HireSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.models.item.UserPostItem;

import rx.functions.Action1;

public class PostItemView extends LinearLayout {
    private final TextView _txtDesc;
    private final ImageView _imgEmpty;
    private final WidgetProfileView _profileView;
    private final ImageView _imgPostImage;
    private final LoadingIndicator _loadingIndicator;
    /**
     * Last bound item, read by the click listener; while it is null, taps are ignored.
     */
    private SocialItem _item;

    public PostItemView(@NonNull Context context) {
        this(context, null);
    }

    public PostItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_post_widget_item, this);
        _txtDesc = findViewById(R.id.txtDesc);
        _imgEmpty = findViewById(R.id.imgEmpty);
        _profileView = findViewById(R.id.profileView);
        _imgPostImage = findViewById(R.id.imgPostImage);
        _loadingIndicator = findViewById(R.id.loadingIndicator);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_item == null) return;

                CommentListActivity.startActivity(getContext(), _item.groupId, _item.getIdOrTempId(),
                        _item.isSynchronized(), _item.isExpanded, false, false, false,
                        false, true);
            }
        });
    }

    public void bindData(SocialItem item) {
        // Stored before the null check, so binding null also stops the card from opening the
        // previous item.
        _item = item;
        if (item == null) return;

        _profileView.bindData(item);
        // Both images are cleared first, so a reused view never shows the previous post's picture.
        // Item types other than hire and text get only the profile and these cleared images.
        _imgEmpty.setImageDrawable(null);
        _imgPostImage.setImageDrawable(null);

        // Text on this card is always white, for both the description and the profile.
        _txtDesc.setTextColor(getResources().getColor(R.color.white));
        _profileView.setTextColor(getResources().getColor(R.color.white));

        if (item instanceof HireSocialItem) {
            HireSocialItem hItem = (HireSocialItem) item;
            _bindDescription(hItem);

            // With a new hire, that person's photo loads into the post image. Without one, the
            // placeholder goes into the empty image and the indicator is hidden at once, since
            // nothing loads.
            if (hItem.newHireEmp != null) {
                _loadingIndicator.showIndicator();
                final String url = PeopleHelper.getPeopleImageResourceUrl(hItem.newHireEmp);
                UIHelper.setPeopleImageView(_imgPostImage, url, _callBack);
            } else {
                _loadingIndicator.hideIndicator();
                _imgEmpty.setImageResource(R.drawable.bg_empty_post);
            }
        } else if (item instanceof TextSocialItem) {
            TextSocialItem tItem = (TextSocialItem) item;
            _bindDescription(tItem);

            if (!CollectionHelper.isEmpty(tItem.media)) {
                final SocialMedia media = tItem.media.get(0);
                // The thumbnail id is preferred over the full resource id. For example, a media
                // entry with an empty thumbnail id loads its resourceId instead.
                final String resizeId = StringHelper.isEmpty(media.thumbnailResourceId) ? media.resourceId : media.thumbnailResourceId;

                _loadingIndicator.showIndicator();
                ImageHelper.loadImageFromApi(_imgPostImage, WebApiUrl.getResourceUrl(resizeId), _callBack);
            } else if(SocialItemHelper.isArticleGifItem(tItem)){
                // The article image url is preferred, falling back to the article url. It is
                // passed as a url as it stands, not turned into a resource url.
                final String resizeId = StringHelper.isEmpty(tItem.articleDetails.imageUrl) ? tItem.articleDetails.articleUrl : tItem.articleDetails.imageUrl;
                _loadingIndicator.showIndicator();
                ImageHelper.loadImageFromApi(_imgPostImage, resizeId, _callBack);
            } else {
                _loadingIndicator.hideIndicator();
                // Poll posts get the poll picture; every other text post gets the empty-post
                // placeholder.
                _imgEmpty.setImageResource(tItem.contentType == ContentType.PollPost ? R.drawable.bg_poll_image : R.drawable.bg_empty_post);
            }
        }
    }

    /**
     * Used by both hire and text items, which are handled here as UserPostItem.
     */
    private void _bindDescription(UserPostItem item) {
        _txtDesc.setText(item.content);
        SocialItemHelper.processContent(_txtDesc, item, item.content, null, 0, employeeAction);
    }

    /**
     * Null or inactive people are ignored.
     */
    protected Action1<People> employeeAction = new Action1<People>() {
        @Override
        public void call(final People people) {
            if(people != null && people.isActive){
                PeopleDetailActivity.startActivity(getContext(), people.getId(), null);
            }
        }
    };

    /**
     * Hides the indicator whatever the sender or data, so one callback serves every image load
     * started in bindData.
     */
    private final Delegate<Object> _callBack = new Delegate<Object>() {
        @Override
        public void execute(Object sender, Object data) {
            _loadingIndicator.hideIndicator();
        }
    };
}
