/*
 * Shows one post with its comment thread below it, plus a composer for writing, editing, liking
 * and deleting comments, and for approving or deleting a pending post. onCreateContentView reads
 * the launch extras written by _getIntent, then _initialize builds the views and the data views
 * that setupSubscribers later hands over as subscriptions. The post comes from a source chosen by
 * the launch flags. While the screen is resumed, each feed store emission pushes the updated post
 * into _sharePostSubject and the reactions into _reactionSubject. Edits travel from the comment
 * action sheet through _editPostSubject into the composer, and posting or deleting starts store
 * actions and adjusts the post's comment count locally.
 */
package drataren.workmates.social.comment.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.framework.database.store.StoreFactory;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.chat.chatDetail.models.GiphyData;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupMember;
import drataren.workmates.group.store.GroupSocialUISource;
import drataren.workmates.group.store.GroupUISource;
import drataren.workmates.home.store.HomeUISource;
import drataren.workmates.kotlin.feed.store.FeedStore;
import drataren.workmates.kotlin.setting.model.SettingModel;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.setting.models.ExtraSettingModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.model.ImageFileInfo;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.MoreItemsDataView;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.UnsafeLinkWatcher;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.ui.giphy.GiphyItemView;
import drataren.workmates.shared.ui.giphy.GiphySearchView;
import drataren.workmates.shared.ui.media.ImageWrapper;
import drataren.workmates.shared.utilities.Animation.PhotoViewHelper;
import drataren.workmates.shared.utilities.CameraHelper;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialUIHelper;
import drataren.workmates.social.comment.store.actions.CreateCommentAction;
import drataren.workmates.social.comment.store.actions.DeleteCommentAction;
import drataren.workmates.social.comment.store.actions.LikeCommentAction;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.models.MoreSocialCommentModel;
import drataren.workmates.social.models.PictureModel;
import drataren.workmates.social.models.RestrictModel;
import drataren.workmates.social.models.SocialComment;
import drataren.workmates.social.models.SocialCommentUIModel;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.store.external.ExternalSocialUISource;
import drataren.workmates.social.store.external.actions.SyncExternalSocialItemAction;
import drataren.workmates.social.timeline.store.SocialStore;
import drataren.workmates.social.timeline.store.SocialUISource;
import drataren.workmates.social.timeline.store.actions.SyncSocialItemAction;
import drataren.workmates.social.timeline.store.actions.UpdateSocialItemAction;
import drataren.workmates.social.timeline.ui.list.viewHolder.SocialItemViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.ViewHolderFactory;
import drataren.workmates.social.timeline.ui.reaction.ReactRecyclerView;
import drataren.workmates.social.ui.widget.customEditText.MentionEditText;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * Callers reach this screen only through the static startActivity overloads or getIntent. All of
 * them go through _getIntent, so the extras keys are written in one place.
 */
public class CommentListActivity extends ProcessActivity {
    private View _separateLineView,
            _attachContentView;
    private ImageView _imgGif,
            _imgCamera;
    private TextView _txtText,
            _txtApprove,
            _txtDelete,
            _btnPost,
            _btnCancel;
    private ViewGroup _imgContentView,
            _commentView;
    private GiphyItemView _giphyView;
    private GiphySearchView _giphySearchView;
    private MentionEditText _txtComment;
    private ReactRecyclerView _reactRecyclerView;
    private CommentListView _commentListDataView;
    private SocialItemViewHolder _viewHolder;
    private DataView<SocialItemUIModel<SocialItem>> _socialDataView;

    private List<RestrictModel> _privacies;
    private ConfirmDialog _confirmDialog;
    private BottomSheetDialog _dlgDeleteComment;
    private SubscriptionInfo<MoreSocialCommentModel> _moreCommentDataView;

    /**
     * _socialId starts as the launch extra. Each post emission replaces it with the post's id or
     * temp id, and every later read of the field uses that value.
     */
    private String _authorId,
            _groupId,
            _socialId,
            _currentEditPostId;
    /**
     * Stays null until the first post emission arrives. The post, delete and approve handlers
     * return early or do nothing while it is null.
     */
    private SocialItem _socialItem;
    /**
     * Set when the action sheet opens for a comment. While it is non-null, tapping Post sends an
     * edit rather than a new comment. It is cleared by cancelling the sheet, by deleting, and by
     * clearComment.
     */
    private SocialComment _selectedComment;
    private ArticleDetails _articleDetails;
    private ArrayList<String> _reactions;
    private boolean _isSync,
            _isHomePage,
            _isExternalSource,
            _isPending,
            _addNewComment,
            _showRequest;
    /**
     * Holds at most one attachment, because the camera path and _bindPicture clear it before
     * adding. The camera, GIF picker and _bindPicture paths also null _articleDetails, so a
     * picture and a GIF are never both queued from those paths.
     */
    private List<PictureModel> _pictures = new ArrayList<>();
    /**
     * Starts true and is recomputed from the post's permissions on each post emission.
     */
    private boolean _canComment = true;
    /**
     * Remembers the last visibility passed to _showComment, so the warning there fires only when
     * the composer goes from shown to hidden.
     */
    private boolean _isShowComment = true;
    // Dialog
    private View _btnDialogCancel,
            _btnDialogDelete,
            _btnDialogEdit,
            _separateDialogEdit,
            _pendingView;
    /**
     * A PublishSubject, so it delivers only comments chosen for editing after the edit
     * subscription exists.
     */
    private final PublishSubject<SocialComment> _editPostSubject = PublishSubject.create();
    /**
     * The BehaviorSubjects replay their latest value, so a data source subscribed after the feed
     * store has emitted still receives the current post and reactions.
     */
    private final BehaviorSubject<SocialItem> _sharePostSubject = BehaviorSubject.create();
    private final BehaviorSubject<ArrayList<String>> _reactionSubject = BehaviorSubject.create();

    private Disposable _disposable;
    private Toolbar _toolbar;

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // Runs on every resume. Each run creates a new feed store subscription, and the pause hook
        // below disposes it.
        lifeCycle.addOnResume(new Action0() {
            @Override
            public void call() {
                // Focuses the composer once, on the first resume of a launch that asked for focus;
                // the flag is then cleared.
                if (_addNewComment) {
                    _addNewComment = false;
                    _txtComment.requestFocus();
                }

                // If no FeedStore exists, the handler returns without subscribing, and _disposable
                // keeps whatever it held before.
                final FeedStore feedStore = StoreFactory.INSTANCE.getStore(FeedStore.class);

                if (feedStore == null) {
                    return;
                }

                // The subscription is kept in _disposable so onPause can end it. Errors are
                // swallowed by the empty handler, which also stops the subscription from throwing.
                _disposable = feedStore.obsState().subscribe(state -> {
                    // update reactions
                    _reactionSubject.onNext(state.getReactions());

                    // Looks the post up with the current _groupId and _socialId. Only a non-null
                    // result is forwarded, so a post missing from the feed state leaves the
                    // previous value in _sharePostSubject.
                    final ApiSocialItem socialItem = SocialItemHelper.createItem(state.getFeedById(_groupId, _socialId));

                    if (socialItem != null) {
                        // update post
                        _sharePostSubject.onNext(SocialItemFactory.getSocialItem(socialItem));
                    }
                }, ex -> {});
            }
        });

        lifeCycle.addOnPause(new Action0() {
            @Override
            public void call() {
                // Guards against a pause before any subscription was made, for example when
                // FeedStore was missing on resume.
                if (_disposable != null) {
                    _disposable.dispose();
                }
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.comment_list_activity);

        _toolbar = (Toolbar) findViewById(R.id.toolbar);
        _toolbar.setTitle("Post");
        setSupportActionBar(_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _authorId = AuthenticationStore.getUserId();
        // These keys must match the ones written in _getIntent; a missing boolean extra reads as
        // false.
        _groupId = this.getIntent().getStringExtra("$groupId");
        _socialId = this.getIntent().getStringExtra("$socialId");
        _isSync = this.getIntent().getBooleanExtra("$isSync", false);
        _isPending = this.getIntent().getBooleanExtra("$isPending", false);
        _isHomePage = this.getIntent().getBooleanExtra("$isHomePage", false);
        _showRequest = this.getIntent().getBooleanExtra("$showRequest", false);
        _addNewComment = this.getIntent().getBooleanExtra("$addNewComment", false);
        _isExternalSource = this.getIntent().getBooleanExtra("$externalSource", false);

        this._initialize();

        // An empty group id logs the view under Feed, and any other group id logs it under
        // Channels.
        new AnalyticAction(StringHelper.isEmpty(_groupId) ? AnalyticType.Feed : AnalyticType.Channels,
                LocalizeUtil.localize.viewPost()).start();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // The first three entries are the fields assigned in _initDataView, so they hold data
        // views only after onCreateContentView has run _initialize.
        return new SubscriptionInfo[]{_socialDataView, _commentListDataView, _moreCommentDataView, new DataView<ExtraSettingModel>() {
            @Override
            protected ActionBase onSyncData() {
                return new GetSettingsAction();
            }

            @Override
            protected Observable<ExtraSettingModel> createDataSource() {
                return SettingStore.instance.obsExtraSetting;
            }

            @Override
            protected void onDataChanging(ExtraSettingModel data) {
                // Shows the GIF button only when the settings, the tenant and the administrator
                // settings are all present and isGiphyEnabled is true. Any null in that chain
                // hides it.
                boolean ret = data != null && data.tenant != null && data.tenant.administratorSettings != null &&
                        data.tenant.administratorSettings.isGiphyEnabled;

                UIHelper.setVisibility(_imgGif, ret);
            }
        }, new SubscriptionInfo<ArrayList<String>>() {
            @Override
            protected Observable<ArrayList<String>> createDataSource() {
                return _reactionSubject.asObservable();
            }

            @Override
            protected void onDataChanging(ArrayList<String> reactions) {
                _reactions = reactions;

                // Reactions can arrive before the post header exists. They are kept in _reactions,
                // and _initSocialItemView's caller applies them once the holder is created.
                if (_viewHolder != null) {
                    _viewHolder.setReactions(_reactions);
                }
            }
        }, new SubscriptionInfo<Collection<PeopleUIModel>>() {
            @Override
            protected Observable<Collection<PeopleUIModel>> createDataSource() {
                // The mention candidates are the people in this post's group, built from the
                // people and group sources.
                return PeopleHelper.peoplesInGroup(_groupId, new PeopleUISource(), new GroupSocialUISource());
            }

            @Override
            protected void onDataChanging(Collection<PeopleUIModel> data) {
                _txtComment.initMentionLst(data);
            }
        }, new SubscriptionInfo<Pair<SocialComment, Map<String, People>>>() {
            @Override
            protected Observable<Pair<SocialComment, Map<String, People>>> createDataSource() {
                TempPeopleStore store = drataren.android.redux.stores.StoreFactory.get(TempPeopleStore.class);

                // With no TempPeopleStore, null is returned instead of an observable.
                if (store == null) {
                    return null;
                }

                // combineLatest emits nothing until both an edited comment and a temp-people map
                // have arrived. After that, each new temp-people map is paired again with the last
                // edited comment.
                return Observable.combineLatest(_editPostSubject, store.obsTempPeople, (editPost, tempPeople) -> {
                    return new Pair<>(editPost, tempPeople);
                });
            }

            @Override
            protected void onDataChanging(Pair<SocialComment, Map<String, People>> data) {
                // Drops pairs for a comment that is no longer selected (compared by reference, so
                // a cancelled sheet or clearComment voids it). It also drops pairs for the comment
                // already loaded, so a later temp-people emission does not overwrite text the user
                // has since typed.
                if (data == null || data.first == null || data.second == null || _selectedComment != data.first ||
                        StringHelper.equals(_currentEditPostId, data.first.getId())) {
                    return;
                }

                // Switches the composer into edit mode. It rebuilds the comment's text with
                // mention spans, shows Update and Cancel, and records the id so the guard above
                // ignores repeats.
                _txtComment.updateMentionsText(data.first.content, data.second);

                _btnPost.setText(getString(R.string.Update));
                _btnCancel.setVisibility(View.VISIBLE);
                _currentEditPostId = data.first.getId();

                // Binds the article first and the pictures second. When pictures exist,
                // _bindPicture nulls _articleDetails and hides the GIF view, so a picture takes
                // precedence over a GIF.
                _bindArticle(data.first.articleDetails);
                _bindPicture(data.first.pictures);
            }
        }};
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void _initialize() {
        this._reactRecyclerView = (ReactRecyclerView) this.findViewById(R.id.recyclerCommentView);
        this._separateLineView = this.findViewById(R.id.separateLineView);
        this._commentView = (ViewGroup) this.findViewById(R.id.commentView);
        this._pendingView = this.findViewById(R.id.pendingView);
        this._txtApprove = (TextView) this.findViewById(R.id.txtApprove);
        this._txtDelete = (TextView) this.findViewById(R.id.txtDelete);
        this._txtComment = (MentionEditText) this.findViewById(R.id.txtComment);
        // This watcher alone decides whether Post is enabled, from the text and the latest
        // link-safety result.
        this._txtComment.addTextChangedListener(this._onTextCommentListener);

        // attachments
        this._imgGif = (ImageView) this.findViewById(R.id.imgGif);
        this._txtText = (TextView) this.findViewById(R.id.txtText);
        this._imgCamera = (ImageView) this.findViewById(R.id.imgCamera);
        this._giphyView = (GiphyItemView) this.findViewById(R.id.giphyView);
        this._imgContentView = (ViewGroup) this.findViewById(R.id.imgContentView);
        this._giphySearchView = (GiphySearchView) this.findViewById(R.id.giphySearchView);
        this._attachContentView = this.findViewById(R.id.attachContentView);

        this._giphyView.setRemovable(true);
        // Gives the GIF preview a fixed height of 100dp, converted to pixels for the current
        // screen density.
        this._giphyView.setFixedHeight(UIHelper.convertDpToPx(getResources(), 100));

        this._imgGif.setOnClickListener(this._onGifClick);
        this._txtText.setOnClickListener(this._onTextClick);
        this._imgCamera.setOnClickListener(this._onCameraClick);
        this._giphyView.setItemRemoveListener(this._onGifDelete);
        this._giphySearchView.setOnItemClickListener(this._onGifItemClick);

        // mention view
        RecyclerView mentionView = (RecyclerView) findViewById(R.id.mentionLst);
        // Links the mention suggestion list to the editor so that typing a mention can show
        // candidates in it.
        _txtComment.addLinkedElements(mentionView, true, false);

        _txtComment.setFilterAction(new Func1<People, Boolean>() {
            @Override
            public Boolean call(People data) {
                List<RestrictModel> restricts = _privacies;
                // An empty privacy list, or one that includes everyone, lets every person be
                // mentioned.
                if (CollectionHelper.isEmpty(restricts) || SocialUIHelper.hasEveryOne(restricts)) {
                    return true;
                }

                boolean isFound = false;

                // Checks each restriction that has ids until one matches. Within a restriction,
                // the last matching entity-type check sets isFound. For example, a location
                // restriction with ids [L1] matches a person whose locationId is L1, and the loop
                // stops there.
                for (RestrictModel restrict : restricts) {
                    List<String> entityIds = restrict.entityIds;

                    if (entityIds == null) {
                        continue;
                    }

                    if (SocialUIHelper.isLocation(restrict.entityName)) {
                        isFound = entityIds.contains(data.locationId);
                    }

                    if (SocialUIHelper.isDivision(restrict.entityName)) {
                        isFound = entityIds.contains(data.divisionId);
                    }

                    if (SocialUIHelper.isDepartment(restrict.entityName)) {
                        isFound = entityIds.contains(data.departmentId);
                    }

                    if (isFound) {
                        break;
                    }
                }

                return isFound;
            }
        });

        // _isShowComment is already true here, so this call never shows the warning. It only
        // applies the visibility, and the composer stays hidden for pending posts.
        this._showComment(true);

        // Post Button
        this._btnPost = (TextView) this.findViewById(R.id.btnPost);
        this._btnCancel = (TextView) this.findViewById(R.id.btnCancel);
        this._btnPost.setOnClickListener(_onPostClickListener);
        this._btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearComment();
            }
        });

        this._txtDelete.setOnClickListener(_onDeleteClick);
        this._txtApprove.setOnClickListener(_onApproveClick);

        //Dlg View
        this._dlgDeleteComment = new BottomSheetDialog(this, R.style.WmBottomSheetDialogTheme);
        this._dlgDeleteComment.setContentView(R.layout.social_item_action_dlg_layout);
        // Dismissing the sheet by tapping outside or pressing back clears the selection, so the
        // next Post creates a new comment instead of editing.
        this._dlgDeleteComment.setOnCancelListener(dialog -> {
            _selectedComment = null;
        });
        this._btnDialogEdit = this._dlgDeleteComment.findViewById(R.id.btnEdit);
        this._btnDialogDelete = this._dlgDeleteComment.findViewById(R.id.btnDelete);
        this._btnDialogCancel = this._dlgDeleteComment.findViewById(R.id.btnCancel);
        this._separateDialogEdit = this._dlgDeleteComment.findViewById(R.id.editSeparator);

        // These are defaults; the item click listener sets edit, delete and separator visibility
        // again for each comment.
        this._btnDialogEdit.setVisibility(View.VISIBLE);
        this._separateDialogEdit.setVisibility(View.VISIBLE);

        // Closes the sheet and pushes the comment into _editPostSubject, where the edit
        // subscription loads it into the composer. _selectedComment stays set, which keeps Post in
        // edit mode.
        this._btnDialogEdit.setOnClickListener(v -> {
            if (_selectedComment == null) {
                return;
            }

            this._dlgDeleteComment.dismiss();
            _editPostSubject.onNext(_selectedComment);

            UIHelper.showKeyboard(CommentListActivity.this, _txtComment);
        });

        this._btnDialogDelete.setOnClickListener(_onDeletePostComment);
        this._btnDialogCancel.setOnClickListener(_onCancelDeletePostComment);

        // Must run after the views above are found, because _initCommentListDataView reads
        // _reactRecyclerView.
        this._initDataView();

        // A single dialog reused whenever an action on the post or a comment is not allowed. It is
        // shown with only its main button.
        _confirmDialog =
                new ConfirmDialog(this, R.drawable.attention, StringHelper.fromHtml(getString(R.string.action_validate_group_to_post)), getString(R.string.okay));
        _confirmDialog.hideSubBtn();

        NetworkMessageHelper.isShowOffline();
    }

    private void _initDataView() {
        this._initCommentDataView();
        this._initCommentListDataView();
    }

    private void _initCommentDataView() {
        this._socialDataView = new DataView<SocialItemUIModel<SocialItem>>() {
            protected HomeUISource _uiSource = new HomeUISource();
            protected SocialUISource _socialUISource = new SocialUISource();
            protected GroupSocialUISource _groupSocialUISource = new GroupSocialUISource();
            protected ExternalSocialUISource _externalUISource = new ExternalSocialUISource();

            @Override
            protected ActionBase onSyncData() {
                // Returns no action when _isSync is false. Otherwise a group post syncs with
                // SyncSocialItemAction, and a post from an external source syncs with
                // SyncExternalSocialItemAction by id only.
                return !_isSync ? null : !_isExternalSource ? new SyncSocialItemAction(_groupId, _socialId, _isHomePage) : new SyncExternalSocialItemAction(_socialId);
            }

            @Override
            protected void onActionExecuted(ActionBase action, Throwable ex) {
                // A failed sync leaves the screen as it is.
                if (ex != null) {
                    return;
                }

                // Each branch reacts only to the sync action type that matches the source. The
                // branch reads the action's delete flag, its comment permission and its post
                // visibility.
                if (_isExternalSource) {
                    if (action instanceof SyncExternalSocialItemAction) {
                        // show delete message
                        _showDeleteMessage(((SyncExternalSocialItemAction) action).getSocialId(), ((SyncExternalSocialItemAction) action).isDeleteByAuthor());

                        if (_commentView != null) {
                            // The composer shows only when local permission (_canComment) and the
                            // synced action both allow comments.
                            _showComment(_canComment && ((SyncExternalSocialItemAction) action).showCommentView());
                        }

                        // show or hide post and comment list
                        if (_reactRecyclerView != null) {
                            // Hides the whole list, meaning the post header and its comments, when
                            // the action says the post must not be shown.
                            _reactRecyclerView.setVisibility(((SyncExternalSocialItemAction) action).showPostView() ? View.VISIBLE : View.GONE);
                        }
                    }
                } else {
                    if (action instanceof SyncSocialItemAction) {
                        // show delete message
                        _showDeleteMessage(((SyncSocialItemAction) action).getSocialId(), ((SyncSocialItemAction) action).isDeleteByAuthor());

                        if (_commentView != null) {
                            _showComment(_canComment && ((SyncSocialItemAction) action).showCommentView());
                        }

                        // show or hide post and comment list
                        if (_reactRecyclerView != null) {
                            _reactRecyclerView.setVisibility(((SyncSocialItemAction) action).showPostView() ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            }

            @Override
            protected Observable<SocialItemUIModel<SocialItem>> createDataSource() {
                // The source is chosen in order: the home page detail, then a pending post in a
                // group, then a normal group post joined with its group, and otherwise the plain
                // post source fed by _sharePostSubject.
                if (_isHomePage) {
                    return this._uiSource.getPostDetail(_socialId);
                }

                if (!StringHelper.isEmpty(_groupId) && _isPending) {
                    return GroupHelper.obsPendingPost(_groupId, _socialId);
                }

                // For a group other than the company feed, each post emission gets memberIds
                // rebuilt from the group's member list. When the post or the group is null, the
                // post passes through unchanged, and a null member list yields an empty list.
                if (!StringHelper.isEmpty(_groupId) && !GroupHelper.isCompanyFeed(_groupId)) {
                    return Observable.combineLatest(this._socialUISource.getSocialItem(_sharePostSubject.asObservable()),
                            new GroupUISource().group(_groupId), (post, socialGroup) -> {
                        if (post == null || socialGroup.group == null) {
                            return post;
                        }

                        List<String> ids = new ArrayList<>();
                        List<GroupMember> members = socialGroup.group.memberList;

                        if (members != null) {
                            for (GroupMember member : members) {
                                ids.add(member.memberId);
                            }
                        }

                        post.memberIds = ids;
                        return post;
                    });
                }

                return this._socialUISource.getSocialItem(_sharePostSubject.asObservable());
            }

            @Override
            protected void onDataChanging(SocialItemUIModel<SocialItem> data) {
                // Emissions without a post are ignored, so earlier state and views stay as they
                // were.
                if (data == null || data.socialItem == null) {
                    return;
                }

                _socialItem = data.socialItem;
                _privacies = _socialItem.privacies;
                // After a sync, both _isSync and _socialId follow the post itself, so the comment
                // list is rebound with the synchronized id or the temp id.
                _isSync = data.socialItem.isSynchronized();
                _socialId = data.socialItem.getIdOrTempId();

                // Commenting is allowed only if the action is allowed, the post is not pending,
                // comments are enabled, and create permission exists. For example, canCreate false
                // turns it off even when comments are enabled.
                _canComment = data.allowAction && !_socialItem.isPending && _socialItem.areCommentsEnabled
                        && _socialItem.commentPermissions != null && _socialItem.commentPermissions.canCreate;

                // Load Comment List
                _commentListDataView.bindSocialItem(_isSync, _groupId, _socialId);
                _showComment(_canComment);
                _toolbar.setTitle(_socialItem.isCompanyAnnouncement ? "Company Announcement" : "Post");

                final SocialItemUIModel<SocialItem> model = data;

                // The first emission builds the header holder and applies stored reactions. Later
                // emissions reuse the holder and rebind it with the current static-post setting.
                if (_viewHolder == null) {
                    _initSocialItemView(_reactRecyclerView, model);
                    _viewHolder.setReactions(_reactions);
                } else {
                    SettingModel settingModel = drataren.workmates.kotlin.setting.store.SettingStore.Companion.getInstance().getSettingModel();
                    boolean isStaticPost = SettingHelper.INSTANCE.isWorkmatesStaticPostStyleEnabled(settingModel);

                    _viewHolder.setStaticPost(isStaticPost);
                    _viewHolder.onBindData(data);
                }

                // show pending view
                _pendingView.setVisibility(!_showRequest || !data.socialItem.canApprovePending ? View.GONE : View.VISIBLE);
            }
        };
    }

    private void _initCommentListDataView() {
        ((SimpleItemAnimator) this._reactRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Built with the launch values. Post emissions later rebind it through bindSocialItem with
        // the synchronized values.
        this._commentListDataView = new CommentListView(_isSync, _groupId, _socialId, this._reactRecyclerView, new CommentListAdapter() {
            @Override
            protected SocialCommentViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_comment_item, parent, false);
                SocialCommentViewHolder holder = new SocialCommentViewHolder(itemView);

                holder.setOnClickListener(_onItemClickListener);
                holder.setOnLikeClickListener(_onLikeClickListener);
                holder.setAttachAction(_onAttachClickAction);

                return holder;
            }
        });
        // The footer view is shared: the comment list shows it, and the more-items data view
        // drives its loading indicator.
        View moreView = LayoutInflater.from(this).inflate(R.layout.social_list_footer_view, this._reactRecyclerView, false);
        this._commentListDataView.footer(moreView)
                .swipeRefreshLayout((SwipeRefreshLayout) this.findViewById(R.id.swipeRefreshLayout));

        this._moreCommentDataView = new MoreItemsDataView<MoreSocialCommentModel>(moreView) {
            private LoadingIndicator _indicator;
            private SocialStore _socialStore = drataren.android.redux.stores.StoreFactory.get(SocialStore.class);

            @Override
            protected void onInitialize(View view) {
                this._indicator = (LoadingIndicator) view.findViewById(R.id.indLoadOldPost);
            }

            @Override
            protected Observable<MoreSocialCommentModel> createDataSource() {
                // Reads _socialId when the source is created, so it follows the value present at
                // subscription time.
                return this._socialStore.moreCommentChanged(_socialId);
            }

            @Override
            protected void onDataChanging(MoreSocialCommentModel data) {
                // Shows the loading indicator only for events about this post that report more
                // comments to load.
                this._indicator.showOrHideIndicator(StringHelper.equals(_socialId, data.postId) && data.hasMoreItems);
            }
        };
    }

    /**
     * Configures the header holder for the detail screen: the post is expanded, opening the detail
     * again is disabled, and the holder gets callbacks for group actions, reactions, scrolling and
     * deletion.
     */
    private void _initSocialItemView(final ViewGroup view, SocialItemUIModel<SocialItem> data) {
        SettingModel settingModel = drataren.workmates.kotlin.setting.store.SettingStore.Companion.getInstance().getSettingModel();
        boolean isStaticPost = SettingHelper.INSTANCE.isWorkmatesStaticPostStyleEnabled(settingModel);

        this._viewHolder = ViewHolderFactory.getView(view,
                ViewHolderFactory.viewType(data.socialItem, null));
        this._viewHolder.setStaticPost(isStaticPost);
        this._viewHolder.setActionGroupListener(this._onActionGroupListener);
        this._viewHolder.setOnReactionListener(this._onReactionListener);
        this._viewHolder.setScrollAction(this._onScrollAction);
        this._viewHolder.setDisableOpenSocialDetail(true);
        this._viewHolder.setDeleteAction(this._deleteAction);
        this._viewHolder.setFromHomePage(_isHomePage);
        this._viewHolder.setShowRequest(_showRequest);
        this._viewHolder.setShowPending(_isPending);
        this._viewHolder.setExpandedPost(true);
        this._viewHolder.showBundle(false);
        this._viewHolder.showDetail(true);


        ViewGroup.LayoutParams params = this._viewHolder.itemView.getLayoutParams();

        // Adds a 2dp bottom margin under the post header when its layout params support margins.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, UIHelper.convertDpToPx(this._viewHolder.itemView, 2));
        }

        this._viewHolder.onBindData(data);
        // Registers the holder as the list header, then notifies the list so the header row is
        // drawn.
        this._commentListDataView.setHeaderViewHolder(this._viewHolder);
        this._commentListDataView.notifyHeaderItem();
    }

    private void _setPostEnabled(boolean isEnabled) {
        _btnPost.setEnabled(isEnabled);
        // Shows a disabled Post button at half opacity.
        _btnPost.setAlpha(isEnabled ? 1f : 0.5f);
    }

    private void _showComment(boolean isShow) {
        // A pending post hides the composer and its separator whatever isShow is.
        this._commentView.setVisibility(_isPending || !isShow ? View.GONE : View.VISIBLE);
        this._separateLineView.setVisibility(_isPending || !isShow ? View.GONE : View.VISIBLE);

        // Warns only on a change from shown to hidden. For example, true then false warns once,
        // and a second false does not warn again.
        if (isShow != _isShowComment && !isShow) {
            SnackBarMessage.showWarning(this.getResources().getString(R.string.insufficient_post_settings));
        }

        _isShowComment = isShow;
    }

    private void _showDeleteMessage(String postId, boolean isDeleteByAuthor) {
        // Acts only when the deleted post is the one on screen and the author deleted it.
        if (!StringHelper.equals(postId, this._socialId) || !isDeleteByAuthor) {
            return;
        }

        ConfirmDialog dlg = new ConfirmDialog(this, R.drawable.attention_small, getString(R.string.post_not_found), getString(R.string.ok))
                .hideSubBtn().subMsg(getString(R.string.post_has_been_deleted_message));

        // The dialog cannot be dismissed by touch or back, so the user must confirm.
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);

        //close this activity on dialog close
        dlg.showForResult().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean s) {
                finish();
            }
        });
    }

    /**
     * Extends the link checker. The superclass call forwards each edit for checking, and
     * onCheckResult reports the outcome.
     */
    private final TextWatcher _onTextCommentListener = new UnsafeLinkWatcher() {
        private String _text;
        private boolean _isSafe = true;

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);

            // A null Editable counts as empty text, which disables Post.
            _text = s == null ? "" : s.toString();

            _setPostEnabled(_isAllowPost());
        }

        @Override
        public void onCheckResult(Boolean isSafe) {
            // An unsafe link shows an error and disables Post until a later check passes.
            if (!isSafe) {
                SnackBarMessage.show(getString(R.string.link_unsafe), SnackBarMessage.MessageType.Error);
            }

            _isSafe = isSafe;
            _setPostEnabled(_isAllowPost());
        }

        private boolean _isAllowPost() {
            return _isSafe && !StringHelper.isEmpty(_text);
        }
    };

    private View.OnClickListener _onPostClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // get caption text persisted in mention list
            String captionInMention = SocialItemHelper.mentionSpanToRawText(_txtComment.getText());

            if (_socialItem == null || StringHelper.isEmpty(captionInMention)) {
                return;
            }

            String commentId = "";
            // A selected comment with a non-empty id means this is an edit, and the new comment
            // reuses that id.
            if (_selectedComment != null) {
                commentId = _selectedComment.getId();
            }

            ArrayList<PictureModel> imgUploadedList = new ArrayList<>(_pictures);
            boolean isEditing = !StringHelper.isEmpty(commentId);

            SocialComment comment = new SocialComment();
            List<String> pictureIds = new ArrayList<>();

            // Each picture contributes its resourceId when that is non-empty, and its local path
            // otherwise.
            if (_pictures != null) {
                for (PictureModel picture : _pictures) {
                    if (!StringHelper.isEmpty(picture.resourceId)) {
                        pictureIds.add(picture.resourceId);
                    } else {
                        pictureIds.add(picture.path);
                    }
                }
            }

            comment.articleDetails = _articleDetails;
            comment.createdOn = new Date();
            comment.authorId = _authorId;
            comment.content = captionInMention;
            comment.pictures = pictureIds;

            if (isEditing) {
                comment.setId(_selectedComment.getId());
            }

            // An edit keeps the original creation time instead of the current date.
            if (_selectedComment != null) {
                comment.createdOn = _selectedComment.createdOn;
            }

            // The same action handles new comments and edits, identified by the comment id. It
            // carries the post's id or temp id and the picture models.
            new CreateCommentAction(_groupId, _socialItem.getIdOrTempId(), comment, imgUploadedList).start();

            // Only new comments change the count locally. For example, 4 becomes 5, and the
            // updated post is sent through UpdateSocialItemAction; edits leave it unchanged.
            if (!isEditing) {
                _socialItem.commentCount++;

                new UpdateSocialItemAction(_groupId, _socialItem).start();
            }

            // Resets the composer and the edit state, then scrolls the list to its top.
            clearComment();
            _reactRecyclerView.scrollToPosition(0);
        }
    };

    private View.OnClickListener _onDeletePostComment = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (_socialItem != null && _selectedComment != null) {
                // Lowers the local count, for example 5 to 4, before starting the delete. The
                // comment's synchronized flag travels with the delete action.
                _socialItem.commentCount--;

                new DeleteCommentAction(_groupId, _socialItem.getIdOrTempId(), _selectedComment.getIdOrTempId(),
                        _selectedComment.isSynchronized()).start();

                new UpdateSocialItemAction(_groupId, _socialItem).start();

            }

            // The selection is cleared and the sheet is closed even when no post or comment was
            // set.
            _selectedComment = null;
            _dlgDeleteComment.dismiss();
        }
    };

    private View.OnClickListener _onCancelDeletePostComment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _selectedComment = null;
            _dlgDeleteComment.dismiss();
        }
    };

    private Delegate<SocialCommentUIModel> _onItemClickListener = new Delegate<SocialCommentUIModel>() {
        @Override
        public void execute(Object sender, final SocialCommentUIModel data) {
            // Any tap on a comment first discards the current draft and edit state.
            clearComment();

            if (_socialItem == null || data == null || data.comment == null) {
                return;
            }

            // A comment whose actions are not allowed shows the confirmation dialog instead of the
            // sheet.
            if (!data.allowAction) {
                _confirmDialog.show();
                return;
            }

            boolean isCanDelete = data.comment.permissions != null && data.comment.permissions.canDelete;
            boolean isAuthorTxt = StringHelper.equals(data.comment.authorId, _authorId);

            // Only the author (for edit) or a user with delete permission (for delete) gets the
            // sheet. For example, an author without delete permission sees only Edit, without a
            // separator.
            if (!isCanDelete && !isAuthorTxt) {
                return;
            }

            UIHelper.setVisibility(_btnDialogEdit, isAuthorTxt);
            UIHelper.setVisibility(_btnDialogDelete, isCanDelete);
            UIHelper.setVisibility(_separateDialogEdit, isAuthorTxt && isCanDelete);

            _selectedComment = data.comment;

            _dlgDeleteComment.show();
        }
    };

    private Delegate<SocialCommentUIModel> _onLikeClickListener = new Delegate<SocialCommentUIModel>() {
        @Override
        public void execute(Object sender, final SocialCommentUIModel data) {
            if (data == null) {
                return;
            }

            if (!data.allowAction) {
                _confirmDialog.show();
                return;
            }

            if (data.comment != null) {
                // Toggles the like state locally before the server call. For example, 3 likes
                // unliked becomes liked with 4, and 3 likes already liked becomes unliked with 2.
                data.comment.isLikedByLoggedInUser = !data.comment.isLikedByLoggedInUser;
                data.comment.likeCount = data.comment.isLikedByLoggedInUser ? data.comment.likeCount + 1 : data.comment.likeCount - 1;

                // Sends the post id and the comment's id or temp id, using the _socialId value
                // current at that moment.
                new LikeCommentAction(_socialId, data.comment.getIdOrTempId()).start();
            }
        }
    };

    private Action1<SocialComment> _onAttachClickAction = new Action1<SocialComment>() {
        @Override
        public void call(SocialComment comment) {
            if (comment == null) {
                return;
            }

            // Only the first picture is opened. An unsynchronized comment passes its local path as
            // the third argument, and a synchronized one passes a resource URL built from the
            // stored id as the second.
            if (!CollectionHelper.isEmpty(comment.pictures)) {
                String imagePath = comment.pictures.get(0);

                if (!comment.isSynchronized()) {
                    PhotoViewHelper.show(CommentListActivity.this, null, imagePath);
                } else {
                    PhotoViewHelper.show(CommentListActivity.this, WebApiUrl.getResourceUrl(imagePath), null);
                }
            } else if (comment.articleDetails != null &&
                    comment.articleDetails.type == ArticleDetails.AttachmentType.Giphy) {

                // For a GIF, imageUrl is used when it is non-empty, and articleUrl otherwise.
                String imagePath = StringHelper.isEmpty(comment.articleDetails.imageUrl) ?
                        comment.articleDetails.articleUrl : comment.articleDetails.imageUrl;

                PhotoViewHelper.show(CommentListActivity.this, imagePath, null);
            }
        }
    };

    private Delegate<Boolean> _onReactionListener = new Delegate<Boolean>() {
        @Override
        public void execute(Object sender, Boolean data) {
            // Forwards the reaction state to the list so it can intercept touches while a reaction
            // gesture is in progress.
            _reactRecyclerView.setInterceptOnTouch(data);
        }
    };

    private Delegate<SocialItem> _onActionGroupListener = new Delegate<SocialItem>() {
        @Override
        public void execute(Object sender, SocialItem data) {
            // Any group-level action on the post header shows the shared confirmation dialog.
            _confirmDialog.show();
        }
    };

    private View.OnClickListener _onDeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _approveOrDeletePost(false);
        }
    };

    private View.OnClickListener _onApproveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _approveOrDeletePost(true);
        }
    };

    private View.OnClickListener _onGifClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _toggleGiphySearch();
        }
    };

    private View.OnClickListener _onTextClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_giphySearchView.getVisibility() == View.VISIBLE) {
                _toggleGiphySearch();
            }

            _txtComment.requestFocus();
            UIHelper.showKeyboard(CommentListActivity.this, _txtComment);
        }
    };

    /**
     * Approves or deletes the pending post and closes this screen afterwards
     */
    private void _approveOrDeletePost(boolean isApprove) {
        // Needs a group and a loaded post. Otherwise the tap does nothing.
        if (StringHelper.isEmpty(_groupId) || _socialItem == null) {
            return;
        }

        // Closes the screen once the pending-post action reports completion.
        GroupHelper.executePendingPostAction(this, isApprove, _groupId, _socialItem, new Action0() {
            @Override
            public void call() {
                finish();
            }
        });
    }

    private void _toggleGiphySearch() {
        // Reads the current state before toggling. Opening hides the editor, highlights the GIF
        // button and focuses the search box; closing shows the editor again and hides the
        // keyboard.
        boolean isShowing = _giphySearchView.getVisibility() == View.VISIBLE;

        _giphySearchView.bindView(!isShowing);
        _txtComment.setVisibility(isShowing ? View.VISIBLE : View.GONE);
        _imgGif.setImageResource(isShowing ? R.drawable.white_gif : R.drawable.blue_gif);
        _txtText.setTextColor(getResources().getColor(isShowing ? R.color.colorPrimary : R.color.gray500));

        if (!isShowing) {
            _giphySearchView.getTextSearch().requestFocus();
            UIHelper.showKeyboard(CommentListActivity.this, _giphySearchView.getTextSearch());
        } else {
            UIHelper.hideKeyboard(CommentListActivity.this, _giphySearchView.getTextSearch());
        }
    }

    /**
     * Used only when loading a comment for editing. An empty list returns early, leaving any
     * current attachment in place.
     */
    private void _bindPicture(List<String> pictures) {
        if (CollectionHelper.isEmpty(pictures)) {
            return;
        }

        _pictures.clear();
        _articleDetails = null;
        _imgContentView.removeAllViews();
        _giphyView.setVisibility(View.GONE);

        // Takes only the first picture id, shows it from the resource URL, and queues it as an
        // existing picture rather than a local file.
        String pictureId = pictures.get(0);
        int imageSize = UIHelper.convertDpToPx(_imgContentView, 100);
        ImageWrapper itemImgView = new ImageWrapper(this);

        _pictures.add(new PictureModel(null, pictureId));
        itemImgView.fromUrl(WebApiUrl.getResourceUrl(pictureId));
        // Removing the preview clears the queued picture, releases the image view and hides the
        // attachment area.
        itemImgView.id(pictureId).isRemovable(true).onRemoved(new Delegate<String>() {
            @Override
            public void execute(Object sender, String id) {
                _pictures.clear();
                ((ImageWrapper) sender).dispose();
                _imgContentView.removeView((View) sender);
                _attachContentView.setVisibility(View.GONE);
            }
        }).layoutWidth(imageSize).layoutHeight(imageSize).showPlaceHolder(true)
                .showLoadingIndicator(true).build();
        _imgContentView.addView(itemImgView);
        _attachContentView.setVisibility(View.VISIBLE);

        _txtComment.requestFocus();
        UIHelper.showKeyboard(this, _txtComment);
    }

    private void _bindArticle(ArticleDetails article) {
        // Only Giphy articles are restored into the composer; other article types are ignored.
        if (article == null ||
                article.type != ArticleDetails.AttachmentType.Giphy) {
            return;
        }

        GiphyData.GiphyImageData data = new GiphyData.GiphyImageData();

        data.height = article.imageHeight;
        data.width = article.imageWidth;
        data.url = article.imageUrl;

        _articleDetails = article;
        _attachContentView.setVisibility(View.VISIBLE);
        _giphyView.setVisibility(View.VISIBLE);
        _imgContentView.removeAllViews();
        _giphyView.bindData(data);
    }

    private View.OnClickListener _onCameraClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens photo capture or selection and uses only the first returned image. Empty
            // results, or an image without a file, change nothing.
            CameraHelper.addPhotos(CommentListActivity.this, 1, false).subscribe(new Action1<List<ImageFileInfo>>() {
                @Override
                public void call(List<ImageFileInfo> imgList) {
                    if (CollectionHelper.isEmpty(imgList)) {
                        return;
                    }

                    ImageFileInfo info = imgList.get(0);

                    if (info == null || info.file == null) {
                        return;
                    }

                    // Replaces any previous picture or GIF with the new local file, queued by path
                    // so posting uploads it.
                    _pictures.clear();
                    _articleDetails = null;
                    _imgContentView.removeAllViews();
                    _giphyView.setVisibility(View.GONE);

                    int imageSize = UIHelper.convertDpToPx(_imgContentView, 100);
                    ImageWrapper itemImgView = new ImageWrapper(CommentListActivity.this);

                    itemImgView.fromFile(info.file.getPath());
                    _pictures.add(new PictureModel(info.file.getPath(), null));
                    itemImgView.id(info.id).isRemovable(true).onRemoved(new Delegate<String>() {
                        @Override
                        public void execute(Object sender, String id) {
                            _pictures.clear();
                            ((ImageWrapper) sender).dispose();
                            _imgContentView.removeView((View) sender);
                            _attachContentView.setVisibility(View.GONE);
                        }
                    }).layoutWidth(imageSize).layoutHeight(imageSize).showPlaceHolder(true)
                            .showLoadingIndicator(true).build();
                    _imgContentView.addView(itemImgView);
                    _attachContentView.setVisibility(View.VISIBLE);

                    _txtComment.requestFocus();
                    UIHelper.showKeyboard(CommentListActivity.this, _txtComment);
                }
            });
        }
    };

    /**
     * Picking a GIF replaces any queued picture. A null item clears both attachments and hides the
     * attachment area.
     */
    private Delegate<GiphyData.GiphyImageData> _onGifItemClick = new Delegate<GiphyData.GiphyImageData>() {
        @Override
        public void execute(Object sender, GiphyData.GiphyImageData item) {
            _pictures.clear();
            _articleDetails = null;

            if (item != null) {
                // Builds the GIF attachment from the item's URL and size; the same URL fills both
                // URL arguments.
                _articleDetails = new ArticleDetails(null, null, item.url, item.url);
                _articleDetails.type = ArticleDetails.AttachmentType.Giphy;
                _articleDetails.imageHeight = item.height;
                _articleDetails.imageWidth = item.width;
            }

            _attachContentView.setVisibility(item != null ? View.VISIBLE : View.GONE);
            _giphyView.setVisibility(item == null ? View.GONE : View.VISIBLE);
            _imgContentView.removeAllViews();
            _giphyView.bindData(item);

            // The search view is open when an item is picked, so this toggle closes it and shows
            // the editor again.
            _toggleGiphySearch();

            _txtComment.requestFocus();
            UIHelper.showKeyboard(CommentListActivity.this, _txtComment);
        }
    };

    private Delegate<Void> _onGifDelete = new Delegate<Void>() {
        @Override
        public void execute(Object sender, Void empty) {
            // Removing the GIF clears only the article. A queued picture list is left unchanged.
            _articleDetails = null;
            _attachContentView.setVisibility(View.GONE);
        }
    };

    /**
     * Returns the composer to new-comment mode. It clears attachments, the selection and the edit
     * id, and restores the Post label.
     */
    private void clearComment() {
        _pictures.clear();
        _articleDetails = null;
        _selectedComment = null;
        _currentEditPostId = null;

        _txtComment.setText(null);
        _imgContentView.removeAllViews();
        _btnCancel.setVisibility(View.GONE);
        _btnPost.setText(getString(R.string.post));
        _attachContentView.setVisibility(View.GONE);

        UIHelper.hideKeyboard(this, _txtComment);
    }

    @Override
    public int getBottomMargin() {
        // Reports the composer's height as the bottom margin while it is visible, and 0 when it is
        // hidden or absent.
        return this._commentView != null && this._commentView.getVisibility() == View.VISIBLE ?
                this._commentView.getHeight() : 0;
    }

    /**
     * Called when the header post is deleted; the screen closes.
     */
    private Action0 _deleteAction = new Action0() {
        @Override
        public void call() {
            finish();
        }
    };

    private Action1<Integer> _onScrollAction = new Action1<Integer>() {
        @Override
        public void call(Integer data) {
            // Ignores null positions, and layout managers other than LinearLayoutManager.
            if (data == null || _reactRecyclerView == null ||
                    !(_reactRecyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                return;
            }

            (((LinearLayoutManager) _reactRecyclerView.getLayoutManager())).scrollToPositionWithOffset(1, 0);
        }
    };

    /**
     * Defaults to syncing the post, with every other flag false.
     */
    public static void startActivity(Context context, String groupId, String socialId) {
        startActivity(context, groupId, socialId, true, false, false, false);
    }

    public static void startActivity(Context context, String groupId, String socialId, boolean isSync, boolean isExpand
            , boolean areCommentsFocused, boolean isExternalSource) {
        context.startActivity(_getIntent(context, groupId, socialId, isSync, isExpand,
                areCommentsFocused, isExternalSource, false, false, false));
    }

    public static void startActivity(Context context, String groupId, String socialId, boolean isSync, boolean isExpand
            , boolean areCommentsFocused, boolean isExternalSource, boolean isPending, boolean isShowRequest) {
        context.startActivity(_getIntent(context, groupId, socialId, isSync, isExpand,
                areCommentsFocused, isExternalSource, isPending, isShowRequest, false));
    }

    public static void startActivity(Context context, String groupId, String socialId, boolean isSync, boolean isExpand
            , boolean areCommentsFocused, boolean isExternalSource, boolean isPending, boolean isShowRequest, boolean isFromHomePage) {
        context.startActivity(_getIntent(context, groupId, socialId, isSync, isExpand,
                areCommentsFocused, isExternalSource, isPending, isShowRequest, isFromHomePage));
    }

    /**
     * Same defaults as the three-argument startActivity, for callers that launch the intent
     * themselves.
     */
    public static Intent getIntent(Context context, String groupId, String socialId) {
        return _getIntent(context, groupId, socialId, true, false, false, false, false, false, false);
    }

    /**
     * Writes every flag under the keys read in onCreateContentView. areCommentsFocused becomes
     * $addNewComment, and isFromHomePage becomes $isHomePage.
     */
    private static Intent _getIntent(Context context, String groupId, String socialId, boolean isSync, boolean isExpand,
                                     boolean areCommentsFocused, boolean isExternalSource, boolean isPending, boolean isShowRequest, boolean isFromHomePage) {
        Intent intent = new Intent(context, CommentListActivity.class);

        intent.putExtra("$isSync", isSync);
        intent.putExtra("$groupId", groupId);
        intent.putExtra("$isExpand", isExpand);
        intent.putExtra("$socialId", socialId);
        intent.putExtra("$isPending", isPending);
        intent.putExtra("$isHomePage", isFromHomePage);
        intent.putExtra("$showRequest", isShowRequest);
        intent.putExtra("$externalSource", isExternalSource);
        intent.putExtra("$addNewComment", areCommentsFocused);

        return intent;
    }
}
