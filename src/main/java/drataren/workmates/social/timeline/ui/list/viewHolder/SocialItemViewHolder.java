/*
 * Base row for one post. The constructor inflates social_item_view, or takes a given view, and
 * super(itemView) runs onInitialize to look up the views. The constructor then lets the content
 * holder build inside contentContainer and wires the click listeners. onBindData fills the header
 * sentence, time, counts, like state and pending or request visibility, then binds the content
 * holder with the same model. The setting methods store flags that later binding and clicks read,
 * and several also forward to the content holder. Like, comment, menu and approve/decline all act
 * on the model bound last.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.comment.ui.CommentListActivity;
import drataren.workmates.social.models.api.ApiReaction;
import drataren.workmates.social.models.constants.ReactionType;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.timeline.store.actions.DeleteReactAction;
import drataren.workmates.social.timeline.store.actions.UpdateReactAction;
import drataren.workmates.social.timeline.ui.list.PostActionDialog;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ContentViewHolderBase;

import java.util.ArrayList;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * One post of a feed (layout social_item_view): author and header sentence (onCreateMainText),
 * time, the post text, the part that depends on the kind of post (the content holder), counts and
 * the like and comment buttons. The post menu opens PostActionDialog; a tap opens the post's
 * comments unless the row is already shown on that screen.
 */
public abstract class SocialItemViewHolder<T extends SocialItem> extends RecyclerViewHolder<SocialItemUIModel<T>> {
    /**
     * Reaction type sent by the like button, the only reaction this row adds or removes.
     */
    private static final String LIKE = ReactionType.ThumbsUp.toString();

    protected Context context;
    protected View mainOverlapContainer, viewStatusWrapper, viewHeader, layoutAvatarWrapper, viewAnnouncement, btnPostAction;
    protected TextView txtMain, txtSub, timeView;
    protected ImageView imgSub, imgAvatar;
    protected boolean isExpandedPost;

    /**
     * Kind-specific part of the row. It may be null, so every forward to it is guarded.
     */
    private ContentViewHolderBase<T> _contentHolder;
    private TextView _txtReactCount, _txtCommentCount, _btnReact, _txtPending;
    private View _viewBottom, _viewAction, _viewRequestAction;

    private Delegate<Boolean> _onReactionListener;
    private Delegate<SocialItem> _actionGroupListener;
    private Action0 _deleteAction;
    /**
     * All of these start false, so a plain feed row opens profiles and comments and shows no
     * request buttons until a setter changes that.
     */
    private boolean _showPending, _showRequest, _disableOpenProfileDetail, _disableOpenSocialDetail;
    protected boolean isExternalSource, isFromHomePage;

    /**
     * Opens a profile only for a non-null, active person and only while profile opening is not
     * disabled. Used by the avatar tap and by subclasses when building their header text.
     */
    protected final Action1<People> onEmployeeClicked = new Action1<People>() {
        @Override
        public void call(People people) {
            if (people != null && people.isActive && !_disableOpenProfileDetail)
                PeopleDetailActivity.startActivity(itemView.getContext(), people.getId(), null);
        }
    };

    public SocialItemViewHolder(ViewGroup parent, ContentViewHolderBase<T> contentViewHolder) {
        // Inflated without attaching to the parent, since the RecyclerView adds the row itself.
        this(LayoutInflater.from(parent.getContext()).inflate(R.layout.social_item_view, parent, false), contentViewHolder);
    }

    public SocialItemViewHolder(View itemView, ContentViewHolderBase<T> contentViewHolder) {
        super(itemView);
        context = itemView.getContext();
        _contentHolder = contentViewHolder;
        // The content holder builds its views inside contentContainer. A null holder or a missing
        // container skips that step.
        ViewGroup contentContainer = findViewById(R.id.contentContainer);
        if (_contentHolder != null && contentContainer != null) {
            _contentHolder.init(contentContainer);
        }

        // Listeners are set here: field initializers have not run yet when onInitialize is called.
        if (btnPostAction == null) return;
        // Reached only when onInitialize found btnPostAction. Otherwise no listener at all is set.
        btnPostAction.setOnClickListener(_onPostActionClick);
        _btnReact.setOnClickListener(_onReactClick);
        // The comment button and the whole row share one listener, which checks whether the
        // clicked view is btnComment and passes the result on to CommentListActivity.
        findViewById(R.id.btnComment).setOnClickListener(_onOpenDetailClick);
        itemView.setOnClickListener(_onOpenDetailClick);
        // The avatar tap goes through onEmployeeClicked, so its active-person and disabled checks
        // apply.
        layoutAvatarWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model != null) onEmployeeClicked.call(model.socialItem.author);
            }
        });
        // Approve and decline share one listener, which tells them apart by comparing the view id
        // with btnApprove.
        findViewById(R.id.btnApprove).setOnClickListener(_onRequestClick);
        findViewById(R.id.btnDecline).setOnClickListener(_onRequestClick);
    }

    @Override
    protected void onInitialize() {
        context = itemView.getContext();
        mainOverlapContainer = findViewById(R.id.mainOverlapContainer);
        viewStatusWrapper = findViewById(R.id.viewStatusWrapper);
        viewHeader = findViewById(R.id.viewHeader);
        layoutAvatarWrapper = findViewById(R.id.layoutAvatarWrapper);
        viewAnnouncement = findViewById(R.id.viewAnnouncement);
        btnPostAction = findViewById(R.id.btnPostAction);
        txtMain = findViewById(R.id.txtMain);
        txtSub = findViewById(R.id.txtSub);
        timeView = findViewById(R.id.timeView);
        imgSub = findViewById(R.id.imgSub);
        imgAvatar = findViewById(R.id.imgAvatar);
        _txtReactCount = findViewById(R.id.txtReactCount);
        _txtCommentCount = findViewById(R.id.txtCommentCount);
        _btnReact = findViewById(R.id.btnReact);
        _txtPending = findViewById(R.id.txtPending);
        _viewBottom = findViewById(R.id.viewBottom);
        _viewAction = findViewById(R.id.viewAction);
        _viewRequestAction = findViewById(R.id.viewRequestAction);

        // Needed for the clickable spans in the header sentence to respond to taps.
        txtMain.setMovementMethod(LinkMovementMethod.getInstance());
        // This hook runs inside super(itemView), before subclass field initializers, so overrides
        // must not rely on those fields.
        onCreateHeaderChildView((ViewGroup) findViewById(R.id.headerChildContainer));

    }

    /**
     * Adds the views a kind of post shows between its header and its text.
     */
    protected void onCreateHeaderChildView(ViewGroup parent) {
    }

    /**
     * Builds the header sentence for one kind of post. Clickable spans in it work thanks to the
     * movement method set in onInitialize.
     */
    protected abstract CharSequence onCreateMainText(T item);

    @Override
    public void onBindData(SocialItemUIModel<T> data) {
        // Stored first so click listeners and setReactions act on the post just bound.
        model = data;
        T item = data.socialItem;

        txtMain.setText(onCreateMainText(item));
        // Elapsed time since publishing, or blank when the post has no published date.
        timeView.setText(item.publishedDate != null ? DateTimeHelper.getElapsedTime(item.publishedDate.getTime()) : "");
        viewAnnouncement.setVisibility(item.isCompanyAnnouncement ? View.VISIBLE : View.GONE);
        if (item.author != null && imgAvatar != null)
            UIHelper.setPeopleImageView(imgAvatar, PeopleHelper.getPeopleImageResourceUrl(item.author), null);

        // Example: 1 gives "1 like", 3 gives "3 likes" and 0 leaves the text empty. The comment
        // count follows the same rule.
        _txtReactCount.setText(item.totalReactionCount > 0 ? item.totalReactionCount + (item.totalReactionCount == 1 ? " like" : " likes") : "");
        _txtCommentCount.setText(item.commentCount > 0 ? item.commentCount + (item.commentCount == 1 ? " comment" : " comments") : "");
        // Shows "Liked" when any assigned reaction, of any type, is flagged as the logged-in
        // user's.
        _btnReact.setText(_hasReacted(item) ? "Liked" : "Like");

        // A row is pending if either the row flag or the post says so. Example: a pending post in
        // a request list hides the pending label, shows approve/decline only when
        // canApprovePending is true, and hides the action bar.
        boolean isPending = _showPending || item.isPending;
        _txtPending.setVisibility(isPending && !_showRequest ? View.VISIBLE : View.GONE);
        _viewRequestAction.setVisibility(_showRequest && item.canApprovePending ? View.VISIBLE : View.GONE);
        _viewAction.setVisibility(isPending ? View.GONE : View.VISIBLE);
        // Rows that neither allow actions nor are pending are drawn at 95% opacity.
        itemView.setAlpha(data.allowAction || isPending ? 1f : 0.95f);

        if (_contentHolder != null) {
            // Bound last, with the same model, after the shared parts of the row are filled.
            _contentHolder.onBindData(data);
        }
    }

    private static boolean _hasReacted(SocialItem item) {
        // No reaction list means the user has not reacted.
        if (item.assignedReactions == null) return false;
        for (ApiReaction reaction : item.assignedReactions) {
            if (reaction.isReactedByLoggedInUser) return true;
        }
        return false;
    }

    /**
     * True only with a bound model that allows actions. Otherwise the action group listener, if
     * set, is given the post, and the caller's action is dropped.
     */
    private boolean _checkAllowAction() {
        if (model == null) return false;
        if (!model.allowAction) {
            if (_actionGroupListener != null) _actionGroupListener.execute(this, model.socialItem);
            return false;
        }
        return true;
    }

    private final View.OnClickListener _onReactClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the like: removes it if the user already reacted, otherwise adds it, keyed
            // by group and getIdOrTempId.
            if (!_checkAllowAction()) return;
            SocialItem item = model.socialItem;
            if (_hasReacted(item))
                new DeleteReactAction(item.groupId, item.getIdOrTempId(), LIKE).start();
            else
                new UpdateReactAction(item.groupId, item.getIdOrTempId(), LIKE).start();
            // The listener is called after the action starts, always with false.
            if (_onReactionListener != null) _onReactionListener.execute(SocialItemViewHolder.this, false);
        }
    };

    private final View.OnClickListener _onOpenDetailClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // _disableOpenSocialDetail keeps a row on a comments screen from opening that screen
            // again.
            if (model == null || _disableOpenSocialDetail) return;
            SocialItem item = model.socialItem;
            // Pending is passed as the row flag or the post flag, the same value onBindData used.
            CommentListActivity.startActivity(v.getContext(), item.groupId, item.getIdOrTempId(), item.isSynchronized(),
                    item.isExpanded, v.getId() == R.id.btnComment, isExternalSource, _showPending || item.isPending, _showRequest, isFromHomePage);
        }
    };

    private final View.OnClickListener _onPostActionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (model == null) return;
            PostActionDialog dialog = new PostActionDialog(v.getContext());
            // The dialog gets the whole model and the request flag. The delete action is whatever
            // setDeleteAction stored, possibly null.
            dialog.setSocialItem(model, _showRequest);
            dialog.setDeleteAction(_deleteAction);
            dialog.show();
        }
    };

    private final View.OnClickListener _onRequestClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (model == null) return;
            SocialItem item = model.socialItem;
            // Posts without a group are handled as company posts, using GroupHelper's company id.
            String groupId = item.groupId != null ? item.groupId : GroupHelper.getCompanyId();
            GroupHelper.executePendingPostAction(v.getContext(), v.getId() == R.id.btnApprove, groupId, item, null);
        }
    };

    //region SETTINGS

    public ContentViewHolderBase<T> getContentHolder() {
        return _contentHolder;
    }

    public void setOnReactionListener(Delegate<Boolean> onReactionListener) {
        _onReactionListener = onReactionListener;
    }

    public void setActionGroupListener(Delegate<SocialItem> actionGroupListener) {
        _actionGroupListener = actionGroupListener;
    }

    public void setDeleteAction(Action0 deleteAction) {
        _deleteAction = deleteAction;
    }

    public void setScrollAction(Action1<Integer> scrollAction) {
        // Nothing is stored here; without a content holder the scroll action is dropped.
        if (_contentHolder != null) _contentHolder.setScrollAction(scrollAction);
    }

    public void setShowPending(boolean showPending) {
        _showPending = showPending;
    }

    public void setShowRequest(boolean showRequest) {
        _showRequest = showRequest;
        // Kept for binding and clicks, and also forwarded so the content part can adjust. It takes
        // effect on the next onBindData.
        if (_contentHolder != null) _contentHolder.setShowRequest(showRequest);
    }

    public void setReactions(ArrayList<String> reactions) {
        if (model != null && reactions != null) {
            // Overwrites only the count text, without rebinding. It is ignored before the first
            // bind or for a null list. Example: two entries give "2 likes".
            _txtReactCount.setText(reactions.isEmpty() ? "" : reactions.size() + (reactions.size() == 1 ? " like" : " likes"));
        }
    }

    public void setStaticPost(boolean isStatic) {
        if (_contentHolder != null) _contentHolder.setStaticPost(isStatic);
    }

    public void setDisableOpenProfileDetail(boolean disable) {
        _disableOpenProfileDetail = disable;
    }

    public void setDisableOpenSocialDetail(boolean disable) {
        // When true, taps on the row and the comment button do nothing.
        _disableOpenSocialDetail = disable;
    }

    public void setFromExternalSource(boolean isExternalSource) {
        this.isExternalSource = isExternalSource;
        // Both the row and its content holder keep the flag. The row passes it on when opening
        // comments.
        if (_contentHolder != null) _contentHolder.setFromExternalSource(isExternalSource);
    }

    public void setFromHomePage(boolean isFromHomePage) {
        this.isFromHomePage = isFromHomePage;
        if (_contentHolder != null) _contentHolder.setFromHomePage(isFromHomePage);
    }

    public void setExpandedPost(boolean isExpandedPost) {
        this.isExpandedPost = isExpandedPost;
    }

    /**
     * Bundled posts (birthdays, anniversaries) show their counts and actions only in the feed.
     */
    public void showBundle(boolean show) {
        // Only the counts area changes. onBindData never sets _viewBottom, so the choice persists
        // across binds.
        _viewBottom.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showDetail(boolean show) {
        if (_contentHolder != null) _contentHolder.showDetail(show);
    }

    public void setContentFixedSize(int width, int height) {
        if (_contentHolder != null) _contentHolder.setFixedSize(width, height);
    }

    public void hideBottomView(boolean show) {
        // true shows the counts, action bar and menu button, and false hides all three. onBindData
        // sets _viewAction again, so call this after binding.
        _viewBottom.setVisibility(show ? View.VISIBLE : View.GONE);
        _viewAction.setVisibility(show ? View.VISIBLE : View.GONE);
        btnPostAction.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setMainBackground() {
        // Nothing in onBindData resets this background, so it stays on the row once set.
        mainOverlapContainer.setBackgroundResource(R.color.background_sub_color);
    }

    //endregion
}
