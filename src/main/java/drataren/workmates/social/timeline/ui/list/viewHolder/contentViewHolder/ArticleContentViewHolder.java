/*
 * Adds an article preview under the poll content that the parent class draws. init lets the parent
 * build its views and then appends article_details_layout. onBindData binds the parent first, then
 * fills in the preview image, title, summary, display URL and play icon for article items. For
 * YouTube items the video id is pulled from the URL with a regex. The item, URL and video id are
 * stored per bind for the click listeners. A preview tap plays the video in-app when it can, and
 * otherwise hands the URL to ShareHelper.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.ui.media.ImageWrapper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UrlHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.timeline.ui.detail.YoutubeVideoActivity;

public class ArticleContentViewHolder<T extends TextSocialItem> extends PollContentViewHolder<T> {

    private static final String YOUTUBE_VIDEO_REGEX = "((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)";

    private TextView _txtTitle, _txtDescription, _txtUrl;
    private View _viewInfoWrapper;
    private ImageWrapper _imgPreview;
    private ImageView _imgPlay;
    private String _url, _videoId;
    /**
     * Held for the click listeners, which run after binding and read the item's article details.
     */
    private TextSocialItem _socialItem;

    public ArticleContentViewHolder(ViewGroup parent) {
        this(parent, false);
    }

    public ArticleContentViewHolder(ViewGroup parent, boolean isShowFull) {
        super(parent, isShowFull);
    }

    @Override
    public void init(ViewGroup parent) {
        super.init(parent);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_details_layout, parent, false);
        _imgPreview = (ImageWrapper) findViewById(view, R.id.viewImagePreview);
        _imgPlay = (ImageView) findViewById(view, R.id.imgPlay);
        _txtTitle = (TextView) findViewById(view, R.id.txtTitle);
        _txtDescription = (TextView) findViewById(view, R.id.txtDescription);
        _txtUrl = (TextView) findViewById(view, R.id.txtUrl);
        _viewInfoWrapper = findViewById(view, R.id.viewInfoWrapper);

        parent.addView(view);
    }

    @Override
    public void onBindData(SocialItemUIModel<T> viewModel) {
        super.onBindData(viewModel);

        _socialItem = viewModel.socialItem;

        // Items that are not articles get the preview released and every article view hidden, then
        // return, so a recycled holder shows no stale article.
        if (!SocialItemHelper.isArticleItem(_socialItem)) {
            _imgPreview.dispose();
            _imgPreview.setVisibility(View.GONE);
            _imgPlay.setVisibility(View.GONE);
            _viewInfoWrapper.setVisibility(View.GONE);
            return;
        }

        // Reset each bind so a non-YouTube item, or a URL the regex cannot match, never keeps the
        // previous item's video id.
        _videoId = "";
        _url = _socialItem.articleDetails.articleUrl;

        _imgPreview.dispose();
        // The preview hides only when there is no image URL and the type is not Image. For Image
        // items the article URL itself is loaded as the picture.
        _imgPreview.setVisibility((StringHelper.isEmpty(_socialItem.articleDetails.imageUrl) && _socialItem.articleDetails.type != ArticleDetails.AttachmentType.Image) ? View.GONE : View.VISIBLE);
        _imgPreview.fromUrl(_socialItem.articleDetails.type == ArticleDetails.AttachmentType.Image ? _url : _socialItem.articleDetails.imageUrl)
                .showLoadingIndicator(true)
                .build();

        _txtTitle.setVisibility(StringHelper.isEmpty(_socialItem.articleDetails.title) ? View.GONE : View.VISIBLE);
        _txtDescription.setVisibility(StringHelper.isEmpty(_socialItem.articleDetails.summary) ? View.GONE : View.VISIBLE);
        if (_socialItem.articleDetails.type == ArticleDetails.AttachmentType.YoutubeVideo) {
            Pattern youtubePattern = Pattern.compile(YOUTUBE_VIDEO_REGEX, Pattern.CASE_INSENSITIVE);
            Matcher matcher = youtubePattern.matcher(_url);
            // With no match _videoId stays empty, so a tap on a YouTube item falls back to opening
            // the URL.
            if (matcher.find()) {
                _videoId = matcher.group();
            }
        }

        _imgPlay.setVisibility(_socialItem.articleDetails.type == ArticleDetails.AttachmentType.YoutubeVideo ? View.VISIBLE : View.GONE);

        _txtTitle.setText(_socialItem.articleDetails.title);
        _txtDescription.setText(_socialItem.articleDetails.summary);
        _txtUrl.setText(UrlHelper.getDisplayUrl(_url));
        _txtUrl.setVisibility(StringHelper.isEmpty(_url) ? View.GONE : View.VISIBLE);

        _viewInfoWrapper.setVisibility(View.VISIBLE);
        _viewInfoWrapper.setOnClickListener(_onInfoWrapperClick);

        _imgPreview.setOnClickListener(_onClick);
    }

    private View.OnClickListener _onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A missing articleDetails is treated as a Website, which leads to the plain URL
            // handling.
            ArticleDetails.AttachmentType type = _socialItem.articleDetails != null ? _socialItem.articleDetails.type : ArticleDetails.AttachmentType.Website;

            // Plays in-app only for a YouTube type with an extracted id and a YouTube service
            // check that returns SUCCESS; in every other case the URL goes to
            // ShareHelper.processURL.
            if (type == ArticleDetails.AttachmentType.YoutubeVideo && !StringHelper.isEmpty(_videoId) && YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(v.getContext()) == YouTubeInitializationResult.SUCCESS) {
                YoutubeVideoActivity.startActivity(v.getContext(), _videoId, v);
            } else {
                ShareHelper.INSTANCE.processURL(v.getContext(), _url);
            }
        }
    };

    private View.OnClickListener _onInfoWrapperClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareHelper.INSTANCE.processURL(v.getContext(), _url);
        }
    };
}
