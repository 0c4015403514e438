/*
 * Shows one social comment and the post it belongs to, using the post id, comment id, optional
 * group id and notification type carried as intent extras. onCreateContentView reads the extras
 * and attaches a standalone comment view holder to the layout. setupSubscribers supplies three
 * subscriptions: one copies the network state into _isOnline, one binds and syncs the comment
 * detail, and one only syncs the parent post. The bound model is kept in _model, which the like
 * handler flips before starting a LikeCommentAction. When a sync reports that the author deleted
 * the comment, a non-cancelable dialog closes the screen.
 */
package drataren.workmates.social.comment.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.LoadingIndicator;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.utilities.Animation.PhotoViewHelper;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.comment.store.SocialCommentUISource;
import drataren.workmates.social.comment.store.actions.LikeCommentAction;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.models.SocialComment;
import drataren.workmates.social.models.SocialCommentDetailUIModel;
import drataren.workmates.social.models.SocialCommentUIModel;
import drataren.workmates.social.models.constants.NotificationType;
import drataren.workmates.social.timeline.store.actions.SyncCommentDetailAction;
import drataren.workmates.social.timeline.store.actions.SyncSocialItemAction;

import rx.Observable;
import rx.functions.Action1;

public class CommentDetailActivity extends ProcessActivity {
    /**
     * Intent extra keys written by getIntent and read in onCreateContentView; the group id key is
     * a literal at both places, so those two must be changed together.
     */
    private final static String POST_ID = "$postId";
    private final static String COMMENT_ID = "$commentId";
    private final static String NOTIFICATION_TYPE = "$notifyType";
    private String _postId;
    private String _commentId;
    private String _groupId;
    private TextView _txtInfo;
    /**
     * Last network state received; it is false until the first emission and decides whether
     * arriving data hides the loading indicator.
     */
    private boolean _isOnline;
    private ViewGroup _commentView;
    private SocialCommentDetailUIModel _model;
    private CommentListAdapter.SocialCommentViewHolder _viewHolder;
    private NotificationType _notificationType;
    private LoadingIndicator _loadingIndicator;
    private ViewGroup _rootView;
    private boolean _isSyncCompleted;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.comment_detail_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Comment");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _postId = getIntent().getStringExtra(POST_ID);
        _commentId = getIntent().getStringExtra(COMMENT_ID);
        _groupId = getIntent().getStringExtra("$groupId");
        // A missing notification type leaves this null, and every type other than Comment selects
        // the mention wording in the info text.
        _notificationType = (NotificationType) getIntent().getSerializableExtra(NOTIFICATION_TYPE);
        _rootView = findViewById(R.id.viewContainer);
        _commentView = findViewById(R.id.commentView);
        findViewById(R.id.txtViewPost).setOnClickListener(_onViewPostClick);
        _txtInfo = findViewById(R.id.txtInfo);
        _loadingIndicator = (LoadingIndicator) findViewById(R.id.loadingIndicator);

        // The holder is built directly on the included comment view; no item click listener is
        // set, so tapping the row itself does nothing here.
        _viewHolder = new CommentListAdapter.SocialCommentViewHolder(_commentView);
        _viewHolder.setOnLikeClickListener(_onLikeClickListener);
        _viewHolder.setAttachAction(_onAttachClickAction);
        // Analytics are logged under Feed when the group id is empty and under Channels otherwise.
        new AnalyticAction(StringHelper.isEmpty(_groupId) ? AnalyticType.Feed : AnalyticType.Channels,
                LocalizeUtil.localize.viewComment()).start();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers(){
        return new SubscriptionInfo[] {
                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        return StoreFactory.get(NotificationStore.class).networkState;
                    }

                    @Override
                    protected void onDataChanging(Boolean isOnline) {
                        _isOnline = isOnline;
                    }
                },
                new DataView<SocialCommentDetailUIModel>() {
                    // One UI source per subscription; the group id picks which commentDetail
                    // overload is queried.
                    SocialCommentUISource uiSource = new SocialCommentUISource();

                    @Override
                    protected Observable<SocialCommentDetailUIModel> createDataSource() {
                        return StringHelper.isEmpty(_groupId)
                                ? uiSource.commentDetail(_postId, _commentId)
                                : uiSource.commentDetail(_groupId, _postId, _commentId);
                    }

                    @Override
                    protected void onDataChanging(SocialCommentDetailUIModel data) {
                        if (_viewHolder == null) return;
                        // Null data is ignored, so the previously bound comment stays on screen.
                        if (data != null) {
                            _model = data;
                            _viewHolder.onBindData(data);
                            _commentView.setVisibility(View.VISIBLE);
                            // A Comment notification names the commenter; otherwise the mention
                            // text uses "your" when the logged-in user wrote the post, or the post
                            // author's full name plus "'s", e.g. "A B" becomes "A B's".
                            String info = _notificationType == NotificationType.Comment
                                    ? String.format(getString(R.string.comment_detail_info_comment), data.people.fullName)
                                    : String.format(getString(R.string.comment_detail_info_mention), StringHelper.equals(data.socialItemUIModel.socialItem.authorId, AuthenticationStore.getUserId())
                                        ? "your"
                                        : data.socialItemUIModel.socialItem.author.fullName.concat("'s"));
                            _txtInfo.setText(StringHelper.fromHtml(info));


                            // Offline, the indicator is hidden as soon as local data is bound;
                            // online it stays until onActionExecuted receives the sync result.
                            if (!_isOnline)
                                _loadingIndicator.hideIndicator();
                        }
                    }

                    @Override
                    protected ActionBase onSyncData() {
                        // The comment sync takes only the post and comment ids, even for group
                        // posts.
                        return new SyncCommentDetailAction(_postId, _commentId);
                    }

                    @Override
                    protected void onActionExecuted(ActionBase action, Throwable ex) {
                        // A failed comment sync only hides the indicator. A comment deleted by its
                        // author shows a blocking dialog instead of revealing the content.
                        if (action instanceof SyncCommentDetailAction && ex == null) {
                            // On the deleted branch the indicator is left showing, since the
                            // dialog ends the screen.
                            if (((SyncCommentDetailAction)action).isDeletedByAuthor())
                                _showDeleteMessage();
                            else
                                _loadingIndicator.hideIndicator();
                        } else if (action instanceof SyncCommentDetailAction)
                            _loadingIndicator.hideIndicator();
                    }
                },
                new DataView() {
                    @Override
                    protected Observable createDataSource() {
                        return null;
                    }

                    @Override
                    protected void onDataChanging(Object data) {

                    }

                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncSocialItemAction(_groupId, _postId, false);
                    }
                }};
    }

    public static void startActivity(Context context, String groupId, String postId, String commentId, NotificationType notificationType) {
        context.startActivity(getIntent(context, groupId, postId, commentId, notificationType));
    }

    /**
     * Builds the intent that onCreateContentView reads; each argument may be null and is stored as
     * given.
     */
    public static Intent getIntent(Context context, String groupId, String postId, String commentId, NotificationType notificationType) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra(NOTIFICATION_TYPE, notificationType);
        intent.putExtra("$groupId", groupId);
        intent.putExtra(COMMENT_ID, commentId);
        intent.putExtra(POST_ID, postId);
        return intent;
    }

    /**
     * Opens the full comment list of the same post and group, leaving this screen on the back
     * stack.
     */
    private View.OnClickListener _onViewPostClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommentListActivity.startActivity(CommentDetailActivity.this, _groupId, _postId);
        }
    };

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        final int itemId = item.getItemId();
        // Up navigation finishes the screen, yet the base handler still runs and its result is
        // returned.
        if (itemId == android.R.id.home)
            this.finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the first picture is shown. An unsynchronized comment passes its picture url as the
     * third argument; a synchronized one is resolved through WebApiUrl.getResourceUrl and passed
     * as the second. A Giphy attachment uses imageUrl, falling back to articleUrl when that is
     * empty.
     */
    private Action1<SocialComment> _onAttachClickAction = new Action1<SocialComment>() {
        @Override
        public void call(SocialComment model) {
            if (model == null) return;

            if (!CollectionHelper.isEmpty(model.pictures)) {
                String url = model.pictures.get(0);
                if (!model.isSynchronized())
                    PhotoViewHelper.show(CommentDetailActivity.this, null, url);
                else
                    PhotoViewHelper.show(CommentDetailActivity.this, WebApiUrl.getResourceUrl(url), null);
            } else if (model.articleDetails != null && model.articleDetails.type == ArticleDetails.AttachmentType.Giphy) {
                String url = StringHelper.isEmpty(model.articleDetails.imageUrl)
                        ? model.articleDetails.articleUrl
                        : model.articleDetails.imageUrl;

                PhotoViewHelper.show(CommentDetailActivity.this, url, null);
            }
        }
    };

    /**
     * Updates the bound model before the request: an unliked comment with 3 likes becomes liked
     * with 4, and a liked one with 3 drops to 2. The holder is not rebound here, and the id comes
     * from getIdOrTempId rather than getId.
     */
    private Delegate<SocialCommentUIModel> _onLikeClickListener = new Delegate<SocialCommentUIModel>() {
        @Override
        public void execute(Object sender, SocialCommentUIModel args) {
            if (_model == null) return;
            _model.comment.isLikedByLoggedInUser = !_model.comment.isLikedByLoggedInUser;
            long likeCount = _model.comment.likeCount;
            _model.comment.likeCount = _model.comment.isLikedByLoggedInUser ? likeCount + 1 : likeCount - 1;

            new LikeCommentAction(_postId, _model.comment.getIdOrTempId()).start();
        }
    };

    /**
     * The dialog has a single OK button and cannot be dismissed by touching outside or pressing
     * back; any result from showForResult finishes the activity.
     */
    private void _showDeleteMessage() {
        ConfirmDialog dialog = new ConfirmDialog(this
                , R.drawable.attention_small
                , getString(R.string.comment_not_found)
                , getString(R.string.ok))
                .hideSubBtn()
                .subMsg(getString(R.string.comment_deleted));

            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.showForResult()
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            CommentDetailActivity.this.finish();
                        }
                    });
    }
}
