/*
 * Task detail section that shows a video thumbnail and opens the video on tap. bindData starts a
 * GenerateArticleAction for the task's video URL, and the ArticleDetails result arrives later
 * through bindVideo. bindVideo keeps the result only when its articleUrl equals the task's
 * videoUrl, and shows the thumbnail and play icon when that result also has an image. A tap
 * extracts a YouTube id and plays it in-app when the YouTube service is available; otherwise the
 * URL goes to ShareHelper.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.media.RoundImageView;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.socialPost.store.actions.GenerateArticleAction;
import drataren.workmates.social.timeline.ui.detail.YoutubeVideoActivity;
import drataren.workmates.task.taskList.models.Task;

public class TaskDetailVideoView extends TaskDetailView
{
    private LoadingIndicator _loadingIndicator;
    private RoundImageView _videoThumbnail;
    private ImageView _imgPlay;

    private ArticleDetails _videoInfo;

    /**
     * The lookbehinds anchor the id right after "v/", "be/", "?v=", "&v=" or "embed/". The
     * possessive [\w-]++ then takes the run of word characters and hyphens, so "watch?v=abc_1&t=5"
     * yields "abc_1".
     */
    private static final String YOUTUBE_VIDEO_REGEX = "((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)";

    public TaskDetailVideoView(Context context)
    {
        this(context, null);
    }

    public TaskDetailVideoView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TaskDetailVideoView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        View rootView = LayoutInflater.from(context).inflate(R.layout.task_detail_video_view, this);
        _loadingIndicator = rootView.findViewById(R.id.loadingIndicator);
        _videoThumbnail = rootView.findViewById(R.id.videoThumbnail);
        _imgPlay = rootView.findViewById(R.id.imgPlay);
    }

    @Override
    public void bindData(Task taskDetails, boolean isChildTask)
    {
        // With no video URL nothing is requested, and the thumbnail and play icon are left as they
        // are.
        if (!StringHelper.isEmpty(taskDetails.videoUrl))
        {
            GenerateArticleAction generateArticleAction = new GenerateArticleAction(taskDetails.videoUrl);
            generateArticleAction.start();
        }
    }

    @Override
    public void bindVideo(Task taskDetails, ArticleDetails result)
    {
        // A result for some other URL is ignored, and _videoInfo keeps any earlier match.
        boolean urlVideoMatch = StringHelper.equals(result.articleUrl, taskDetails.videoUrl);
        if (urlVideoMatch)
            _videoInfo = result;
        boolean showPlayButton = urlVideoMatch && !StringHelper.isEmpty(result.imageUrl);

        if (showPlayButton)
        {
            // The loading indicator is hidden from the image load callback. When no image is
            // shown, this method leaves the indicator alone.
            ImageHelper.loadImage(_videoThumbnail, result.imageUrl, 0, new Delegate<Object>() {
                @Override
                public void execute(Object param1, Object param2)
                {
                    _loadingIndicator.hideIndicator();
                }
            });
            // The tap listener is attached only once a matching thumbnail is shown.
            _videoThumbnail.setOnClickListener(_onVideoThumbnailClickListener);
        }
        // INVISIBLE rather than GONE keeps the play icon's space in the layout.
        _imgPlay.setVisibility(showPlayButton ? View.VISIBLE : View.INVISIBLE);
    }

    private OnClickListener _onVideoThumbnailClickListener = new OnClickListener() {
        @Override
        public void onClick(View v)
        {
            String videoId = null;

            if (_videoInfo.type == ArticleDetails.AttachmentType.YoutubeVideo)
            {
                // Compiled on each tap and matched case-insensitively.
                Pattern pattern = Pattern.compile(YOUTUBE_VIDEO_REGEX, Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(_videoInfo.articleUrl);
                if (matcher.find())
                {
                    // group() returns the whole match, which is only the id, because lookbehinds
                    // consume no characters.
                    videoId = matcher.group();
                }
            }

            // With no stored info the type falls back to Website, which routes the tap to the URL
            // handler.
            final ArticleDetails.AttachmentType type = _videoInfo != null ? _videoInfo.type : ArticleDetails.AttachmentType.Website;
            // In-app playback needs three things: a YouTube type, a non-empty extracted id and a
            // SUCCESS result from the YouTube service check. Failing any of them sends the URL to
            // ShareHelper instead.
            if (type == ArticleDetails.AttachmentType.YoutubeVideo &&
                !StringHelper.isEmpty(videoId) &&
                YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(v.getContext()) == YouTubeInitializationResult.SUCCESS)
                YoutubeVideoActivity.startActivity(v.getContext(), videoId, v);
            else
                ShareHelper.INSTANCE.processURL(v.getContext(), _videoInfo.articleUrl);
        }
    };
}
