/*
 * Lays out up to five media tiles of a post in a fixed grid, and opens the gallery or a video
 * player when a tile is tapped. bindMedia and bindPictures, also reached through either bindData
 * overload, drop the old tiles, inflate one child per item and keep a list of PhotoHolder objects
 * at matching indexes. onMeasure derives the height from the width. Each layout pass places the
 * tiles according to their count and passes every holder its tile size, so the image loads at that
 * size. The bindData overloads also store the ids and flags the click handler passes to
 * GalleryActivity.
 */
package drataren.workmates.social.timeline.ui.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.ui.media.AnimateImageView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.SocialMedia;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.timeline.ui.gallery.GalleryActivity;
import drataren.workmates.social.timeline.ui.gallery.VideoActivity;

import rx.functions.Action0;

public class SocialPhotoView extends FrameLayout {
    private Action0 _detailAction;
    /**
     * _isHomePage, _isPending, _isExternalSource, _isSync, _socialId and _groupId are set by the
     * bindData overloads and used only as GalleryActivity arguments in _onViewClick.
     */
    private boolean _isHomePage;
    private boolean _isPending;
    private boolean _isExternalSource;
    private boolean _isSync;
    /**
     * Chooses between API and file loading in PhotoHolder.bindData. It is set from the item's sync
     * state by bindData, or directly through setIsResourceUrl.
     */
    private boolean _isResourceUrl;
    private String _socialId;
    private String _groupId;
    private final int _placeHolderColor;
    /**
     * The gap between tiles: 2 dp, converted to pixels once.
     */
    private final int _marginSize;
    /**
     * Maximum number of tiles shown; the fifth tile carries the overflow count.
     */
    private final int MAX_SIZE = 5;
    /**
     * Kept at the same indexes as the child views: holder i belongs to child i, which both layout
     * binding and click handling rely on.
     */
    private final List<PhotoHolder> _holders = new ArrayList<>();

    /**
     * Per-tile state: the image resource to load, the video resource to open if any, and the
     * tile's image, count and duration views.
     */
    private static class PhotoHolder {
        private final String _resourceId;
        private final String _videoResId;
        private final AnimateImageView _imgView;
        private final TextView _txtCount;
        private final TextView _txtDuration;

        public PhotoHolder(View view, String resourceId) {
            this(view, resourceId, null);
        }

        public PhotoHolder(View view, String resourceId, String videoResId) {
            _resourceId = resourceId;
            _videoResId = videoResId;
            _imgView = view.findViewById(R.id.imgImage);
            _txtCount = view.findViewById(R.id.txtCount);
            _txtDuration = view.findViewById(R.id.txtDuration);
        }

        public String getVideoResId() {
            return _videoResId;
        }

        /**
         * Sets the text first, then shows the label only for a positive length; null or zero hides
         * it.
         */
        public void setDuration(Double durationInSeconds) {
            _txtDuration.setText(ShareHelper.getDurationText(durationInSeconds));
            UIHelper.setVisibility(_txtDuration, durationInSeconds != null && durationInSeconds > 0);
        }

        /**
         * Overflow badge: with 8 items and a maximum of 5, the fifth tile reads +3.
         */
        public void setCountText(boolean isVisible, int totalPhotos, int maxPhoto) {
            UIHelper.setVisibility(_txtCount, isVisible);
            if (isVisible) {
                _txtCount.setText(String.format("+%s", (totalPhotos - maxPhoto)));
            }
        }

        /**
         * Paints the placeholder color, then loads the image at the tile's pixel size. An id
         * containing a slash always goes to file loading. Other ids load from the API resource URL
         * when isResourceUrl is set, and from file otherwise. An empty id leaves only the
         * placeholder.
         */
        public void bindData(boolean isResourceUrl, int placeHolderColor, int viewWidth, int viewHeight) {
            _imgView.setBackgroundColor(placeHolderColor);
            if (!StringHelper.isEmpty(_resourceId)) {
                if (isResourceUrl && !_resourceId.contains("/")) {
                    ImageHelper.loadImageFromApi(_imgView, WebApiUrl.getResourceUrl(_resourceId), viewWidth, viewHeight, null);
                } else {
                    ImageHelper.loadImageFromFile(_imgView, _resourceId, viewWidth, viewHeight, null);
                }
            }
        }
    }

    public SocialPhotoView(Context context) {
        this(context, null);
    }

    public SocialPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SocialPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this._marginSize = UIHelper.convertDpToPx(this, 2);
        _placeHolderColor = getResources().getColor(R.color.line_separate_color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is kept as given, and the height is chosen so the top tiles of the five-tile
        // grid come out square. With width 1000 and margin 4: 996/2 + 992/3 + 4 = 498 + 330 + 4 =
        // 832. After the 330-pixel bottom row and the gap, 498 remains, the same as each top
        // tile's width.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        width = (width - _marginSize) / 2 + (width - _marginSize * 2) / 3 + _marginSize;

        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Places the children in the custom grid instead of FrameLayout's stacking.
        _onLayout(left, top, right, bottom);
    }

    /**
     * Releases the image drawables of direct ImageView children before the children are removed.
     */
    private void _disposeViews() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ImageView) {
                ImageView childImage = (ImageView) view;
                childImage.setImageDrawable(null);
                childImage.setImageBitmap(null);
            }
        }
    }

    /**
     * Children past the fifth get the fifth tile's bounds, so they overlap it instead of taking
     * new space.
     */
    private void _layoutRemainView() {
        int childCount = getChildCount();
        if (childCount > MAX_SIZE) {
            View lastView = getChildAt(MAX_SIZE - 1);
            for (int i = MAX_SIZE; i < childCount; i++) {
                View view = getChildAt(i);
                view.layout(lastView.getLeft(), lastView.getTop(), lastView.getRight(), lastView.getBottom());
            }
        }
    }

    /**
     * Chooses the arrangement by child count. One tile fills the area, and two split it side by
     * side. Three or four put one large tile on the left with the rest stacked as squares on the
     * right. Five or more put two tiles on top and three squares along the bottom.
     */
    private void _onLayout(int left, int top, int right, int bottom) {
        final int childCount = getChildCount();

        if (childCount == 0) return;

        List<View> primaryGroup = new ArrayList<>();
        List<View> secondaryGroup = new ArrayList<>();
        boolean applyHorizontalMargin;

        switch (childCount) {
            case 1:
                applyHorizontalMargin = false;
                _addToGroup(primaryGroup, 0, 1);
                break;
            case 2:
                applyHorizontalMargin = false;
                _addToGroup(primaryGroup, 0, 2);
                break;
            case 3:
                applyHorizontalMargin = false;
                _addToGroup(primaryGroup, 0, 1);
                _addToGroup(secondaryGroup, 1, 3);
                break;
            case 4:
                applyHorizontalMargin = false;
                _addToGroup(primaryGroup, 0, 1);
                _addToGroup(secondaryGroup, 1, 4);
                break;
            default:
                applyHorizontalMargin = true;
                _addToGroup(primaryGroup, 0, 2);
                _addToGroup(secondaryGroup, 2, MAX_SIZE);
                break;
        }

        _layout(left, top, right, bottom, applyHorizontalMargin, primaryGroup, secondaryGroup);

        _layoutRemainView();
    }

    /**
     * Adds the children from start up to end - 1. If end passes the child count, nothing is added
     * and the group stays empty.
     */
    private void _addToGroup(List<View> group, int start, int end) {
        if (group == null || end > getChildCount()) {
            return;
        }

        for (int i = start; i < end; i++) {
            group.add(getChildAt(i));
        }
    }

    /**
     * Binds the image on every layout pass, sized to the tile just assigned.
     */
    private void _layoutView(int index, View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }

        view.layout(left, top, right, bottom);
        view.invalidate();
        index = indexOfChild(view);

        if (index > -1 && index < _holders.size()) {
            PhotoHolder holder = _holders.get(index);
            if (holder != null) {
                holder.bindData(_isResourceUrl, _placeHolderColor, right - left, bottom - top);
            }
        }
    }

    private void _layout(int left, int top, int right, int bottom, boolean applyHorizontalMargin
            , List<View> primaryGroup, List<View> secondaryGroup) {
        int width = right - left;
        int height = bottom - top;
        int totalPrimary = primaryGroup != null ? primaryGroup.size() : 0;
        int totalSecondary = secondaryGroup != null ? secondaryGroup.size() : 0;
        // Counts tiles in layout order, secondary group first. _layoutView picks the holder it binds
        // by the view's child index.
        int index = 0;

        if (totalSecondary > 0) {
            // secondary views are squares along the bottom (horizontal) or the right side (vertical)
            int viewSize;
            // Horizontal row: the squares span the width, and the primary area loses their height
            // plus one gap. With width 1000, three tiles and margin 4, each square is (1000 - 8) /
            // 3 = 330 wide, placed at 0, 334 and 668.
            if (applyHorizontalMargin) {
                viewSize = (width - (totalSecondary - 1) * _marginSize) / totalSecondary;
                height = height - viewSize - _marginSize;
            } else {
                // Vertical column: the squares span the height, and the primary area loses their
                // width plus one gap. With height 832 and three tiles, each square is (832 - 8) /
                // 3 = 274, leaving 1000 - 274 - 4 = 722 for the large tile.
                viewSize = (height - (totalSecondary - 1) * _marginSize) / totalSecondary;
                width = width - viewSize - _marginSize;
            }

            for (int i = 0; i < totalSecondary; i++) {
                View view = secondaryGroup.get(i);
                if (applyHorizontalMargin) {
                    int horizontalMovement = left + viewSize * i + _marginSize * i;
                    _layoutView(index, view, horizontalMovement, bottom - viewSize, horizontalMovement + viewSize, bottom);
                } else {
                    int verticalMovement = top + viewSize * i + i * _marginSize;
                    _layoutView(index, view, right - viewSize, verticalMovement, right, verticalMovement + viewSize);
                }

                index++;
            }
        }

        if (totalPrimary > 0) {
            // Primary tiles share what remains and take its full height. With two tiles, width
            // 1000 and margin 4, the first spans 0 to 498 and the second 502 to 1000, since left
            // moves to firstRight plus the gap.
            int viewWidth = (width - (totalPrimary - 1) * _marginSize) / totalPrimary;
            int firstRight = left + viewWidth;
            int horizontalMovement = firstRight;

            for (int i = 0; i < totalPrimary; i++) {
                View view = primaryGroup.get(i);
                _layoutView(index, view, left, top, horizontalMovement, top + height);
                horizontalMovement = horizontalMovement + viewWidth + _marginSize;
                left = firstRight + _marginSize;

                index++;
            }
        }
    }

    /**
     * Rebuilds the tiles: clears the old images, children and holders, then inflates one tile per
     * item, up to five. Input that CollectionHelper.isEmpty rejects leaves the view with no
     * children.
     */
    public void bindMedia(List<SocialMedia> medias) {
        _disposeViews();
        removeAllViews();
        _holders.clear();

        if (CollectionHelper.isEmpty(medias)) return;

        int totalMedia = medias.size();
        int index = 0;
        for (SocialMedia mediaObj : medias) {
            index++;
            // Stops after the fifth item; later items count only toward the badge.
            if (index > MAX_SIZE) {
                break;
            }

            boolean isVisible = index == MAX_SIZE && totalMedia > MAX_SIZE;
            View view = LayoutInflater.from(getContext()).inflate(R.layout.social_media_view, this, false);

            view.setOnClickListener(_onViewClick);

            this.addView(view);

            // An item with a thumbnail id is treated as a video: the tile shows the thumbnail, and
            // a tap opens resourceId in VideoActivity. Without a thumbnail id, resourceId is shown
            // as the image and no video id is kept.
            boolean hasDuration = !StringHelper.isEmpty(mediaObj.thumbnailResourceId);
            String imageResourceId = !hasDuration ? mediaObj.resourceId : mediaObj.thumbnailResourceId;
            String videoResourceId = !hasDuration ? null : mediaObj.resourceId;

            PhotoHolder holder = new PhotoHolder(view, imageResourceId, videoResourceId);
            holder.setCountText(isVisible, totalMedia, MAX_SIZE);
            // The duration comes from the item whatever the thumbnail check found; the label shows
            // whenever it is positive.
            holder.setDuration(mediaObj.durationInSeconds);

            _holders.add(holder);
        }
    }

    /**
     * The same rebuild as bindMedia, for plain image ids: no video ids and no duration labels.
     */
    public void bindPictures(List<String> imageResources) {
        _disposeViews();
        removeAllViews();
        _holders.clear();
        if (CollectionHelper.isEmpty(imageResources)) {
            return;
        }

        int sumPhotos = imageResources.size();
        int index = 0;
        for (String imageResource : imageResources) {
            index++;
            if (index > MAX_SIZE) {
                break;
            }

            boolean isVisible = index == MAX_SIZE && imageResources.size() > MAX_SIZE;
            View view = LayoutInflater.from(this.getContext()).inflate(R.layout.social_media_view, this, false);

            view.setOnClickListener(_onViewClick);

            this.addView(view);
            PhotoHolder holder = new PhotoHolder(view, imageResource);
            holder.setCountText(isVisible, sumPhotos, MAX_SIZE);
            holder.setDuration(null);

            _holders.add(holder);
        }
    }

    public void setIsResourceUrl(boolean isResourcesImage) {
        this._isResourceUrl = isResourcesImage;
    }

    public void setShowDetailAction(Action0 showDetailAction) {
        this._detailAction = showDetailAction;
    }

    /**
     * _isResourceUrl mirrors the sync state, so synced items load their images from the API and
     * unsynced ones from local files.
     */
    public void bindData(TextSocialItem socialItem, boolean isExternalSource, boolean isHomePage) {
        this._groupId = socialItem.groupId;
        this._isPending = socialItem.isPending;
        this._isHomePage = isHomePage;
        this._isSync = socialItem.isSynchronized();
        this._socialId = socialItem.getIdOrTempId();
        this._isExternalSource = isExternalSource;
        this._isResourceUrl = socialItem.isSynchronized();
        bindMedia(socialItem.media);
    }

    public void bindData(FeedItem item) {
        this._isHomePage = false;
        this._socialId = item.getId();
        this._isSync = item.isSynced();
        this._isExternalSource = false;
        this._groupId = item.getGroupId();
        this._isResourceUrl = item.isSynced();
        bindMedia(item.getMedia());
    }

    private final View.OnClickListener _onViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A detail action, when set, takes the place of both the gallery and the video launch.
            if (_detailAction != null) {
                _detailAction.call();
                return;
            }

            int index = indexOfChild(v);
            // Children past the fifth map to the fifth holder's index.
            index = index < MAX_SIZE ? index : MAX_SIZE - 1;

            if (index > -1 && index < _holders.size()) {
                PhotoHolder holder = _holders.get(index);
                String videoResId = holder != null ? holder.getVideoResId() : null;
                // A tile with a video id opens the player. Any other tile opens the gallery at its
                // index, with the stored post ids and flags.
                if (!StringHelper.isEmpty(videoResId)) {

                    VideoActivity.startActivity(getContext(), videoResId);
                    return;
                }
            }

            GalleryActivity.startActivity(getContext(), _groupId, _socialId, _isSync, _isExternalSource, index, _isHomePage, _isPending);
        }
    };
}
