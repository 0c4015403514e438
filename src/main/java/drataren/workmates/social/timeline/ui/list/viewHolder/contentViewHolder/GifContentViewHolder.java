/*
 * Shows an article GIF below the poll and text content that the parent holder renders. init calls
 * super.init, then inflates the GIF view and adds it to the container. onBindData binds the parent
 * first, and only for items that SocialItemHelper classes as article GIFs does it size the view,
 * load the image and attach a tap handler. The last bound item stays in a field so a tap opens the
 * gallery for the current post.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drataren.workmates.R;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.media.ResizeGifImageView;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.timeline.ui.gallery.GalleryActivity;
import drataren.workmates.social.timeline.ui.list.SocialGifView;

public class GifContentViewHolder<T extends TextSocialItem> extends PollContentViewHolder<T> {
    /**
     * Set on every bind, even for non-GIF items, and read by the tap handler.
     */
    private TextSocialItem _socialItem;
    private SocialGifView _socialGifView;
    private LoadingIndicator _indLoadGif;
    private ResizeGifImageView _gifImageView;

    public GifContentViewHolder(ViewGroup parent) {
        this(parent, false);
    }

    /**
     * isFromHomePage goes to the parent and is later forwarded to the gallery.
     */
    public GifContentViewHolder(ViewGroup parent, boolean isFromHomePage) {
        super(parent, isFromHomePage);
    }

    @Override
    public void init(ViewGroup searchView) {
        super.init(searchView);
        // Inflated without attaching so the cast gets the GIF view itself; addView then appends it
        // after whatever super.init placed in the container.
        _socialGifView = (SocialGifView) LayoutInflater.from(searchView.getContext())
                .inflate(R.layout.social_gif_view, searchView, false);
        _indLoadGif = (LoadingIndicator) findViewById(_socialGifView, R.id.indLoadGif);
        _gifImageView = (ResizeGifImageView) findViewById(_socialGifView, R.id.viewGifPlayer);
        searchView.addView(_socialGifView);
    }

    @Override
    public void onBindData(SocialItemUIModel<T> uiData) {
        super.onBindData(uiData);

        _socialItem = uiData.socialItem;

        // For items that are not GIFs the GIF views are left as they are.
        if (_socialItem == null || !SocialItemHelper.isArticleGifItem(_socialItem)) {
            return;
        }

        // Uses the article URL when the article has no separate image URL.
        String imageUrl = StringHelper.isEmpty(_socialItem.articleDetails.imageUrl) ?
                _socialItem.articleDetails.articleUrl :
                _socialItem.articleDetails.imageUrl;

        // Shows the indicator and clears the old frame; the fixed size from the article's width
        // and height is set before loading, and the load callback hides the indicator again.
        _indLoadGif.showIndicator();
        _gifImageView.setImageDrawable(null);
        _socialGifView.setFixedSize(_socialItem.articleDetails.imageWidth, _socialItem.articleDetails.imageHeight);
        ImageHelper.loadImageFromApi(_gifImageView, imageUrl, new Delegate() {
            @Override
            public void execute(Object Sender, Object E) {
                _indLoadGif.hideIndicator();
            }
        });

        _gifImageView.setOnClickListener(_onGifImageClick);
    }

    // **********************************************************
    // Event handlers
    // **********************************************************
    private View.OnClickListener _onGifImageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_socialItem != null) {
                // Opens the gallery at position 0 with the post's sync, source, home-page and
                // pending flags.
                GalleryActivity.startActivity(v.getContext(),
                        _socialItem.groupId,
                        _socialItem.getIdOrTempId(),
                        _socialItem.isSynchronized(),
                        isExternalSource,
                        0,
                        isFromHomePage,
                        _socialItem.isPending);
            }
        }
    };
}
