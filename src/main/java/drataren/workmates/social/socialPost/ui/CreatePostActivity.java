/*
 * Runs the screen that composes a new social post or edits an existing one. A post can carry text
 * with mentions, photos or videos, a poll, a GIF, a feeling, a link preview and a shared-post
 * preview, and it goes either to the company feed (to everyone or a custom audience) or to one
 * group. onCreateContentView reads the intent extras into a PostUIModel and wires the poll and
 * attachment views, then _initAnvil binds the editor, the Post button and the audience dialogs to
 * that same model. setupSubscribers streams restrictions, settings, the post being edited, group
 * details, mentionable people and the shared post into the model and views, while the resume
 * callback feeds the edit and share subjects from FeedStore whenever a post id was passed.
 * _createPost turns the attachments into upload descriptors, starts a CreatePostAction and closes
 * the screen.
 */
package drataren.workmates.social.socialPost.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.framework.database.store.StoreFactory;
import drataren.android.framework.function.IAction0;
import drataren.android.redux.actions.ActionBase;
import drataren.android.utils.helper.CollectionHelper;
import drataren.android.utils.structure.ImmutableSet;
import drataren.android.utils.ui.UIHelper;
import drataren.workmates.R;
import drataren.workmates.account.action.SyncRestrictionAction;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.chat.chatDetail.models.GiphyData;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupDetailsUIModel;
import drataren.workmates.group.store.GroupSocialUISource;
import drataren.workmates.group.store.GroupStore;
import drataren.workmates.group.store.GroupUISource;
import drataren.workmates.group.store.SyncMyGroupAction;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.kotlin.feed.store.FeedStore;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.notification.models.OnlineModel;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.setting.models.ExtraSettingModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.shared.model.ImageFileInfo;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.UnsafeLinkWatcher;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.media.ImageWrapper;
import drataren.workmates.shared.ui.view.PostingToView;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.PatternHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.actions.CreatePostAction;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialUIHelper;
import drataren.workmates.social.helpers.AnvilHelper;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.models.EditPostModel;
import drataren.workmates.social.models.PostUIModel;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.RestrictModel;
import drataren.workmates.social.models.RestrictUIModel;
import drataren.workmates.social.models.SocialMedia;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.socialPost.store.actions.GenerateArticleAction;
import drataren.workmates.social.timeline.store.SocialStore;
import drataren.workmates.social.timeline.ui.list.viewHolder.SocialItemViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.ViewHolderFactory;
import drataren.workmates.social.ui.ChannelDialog;
import drataren.workmates.social.ui.PostingDialog;
import drataren.workmates.social.ui.SocialPollView;
import drataren.workmates.social.ui.widget.customEditText.EditTextEventArgument;
import drataren.workmates.social.ui.widget.customEditText.EditTextWithSuffix;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;

import trikita.anvil.Anvil;
import trikita.anvil.BaseDSL;
import trikita.anvil.DSL;

public class CreatePostActivity extends ProcessActivity {
    /**
     * Intent extra keys, written by getIntent and the startActivity overloads and read in
     * onCreateContentView; the group id extra uses its own literal key instead of a constant.
     */
    private static String POST_ID = "$postId";
    private static String SHOW_PHOTO = "$photo";
    private static String SHOW_POLL = "$poll";
    private static String IS_EDIT = "$isEdit";
    private static String SHARE_POST_ID = "$sharePostId";

    /**
     * True when the intent's group id is the company feed; onCreateContentView then clears the
     * model's groupId, so a null groupId means the post targets the company feed.
     */
    private boolean _isCompanyChannel;
    private boolean _isEdit;
    private int _primaryDarkColor;
    private PostUIModel _model;
    private ChannelDialog _channelDialog;
    private PostingDialog _postingDialog;
    /**
     * Links already sent for preview generation; _tryParseLink skips any link in this list, so a
     * URL is parsed only once even though every typed space or paste rescans the whole text.
     */
    private List<String> _alreadyParse = new ArrayList<>();
    private AlertDialog _discardDlg;
    private EditTextWithSuffix _txtStatus;
    private PostingToView _postingToView;
    /**
     * Audience picked in the posting dialog, keyed by posting type, where an empty map means
     * everyone. updatePolicy clears and refills this same map instance, which is then passed to
     * the model policy and to CreatePostAction.
     */
    private final Map<PostingType, ArrayList<String>> _selectedItems = new HashMap<>();
    private String _groupId;
    private String _postId;
    private String _sharePostId;
    /**
     * Whether the post needs approval before it appears; set from group details or from the group
     * picked in the channel dialog, and forwarded to CreatePostAction.
     */
    private boolean _mustApprovePost;
    private String _groupName;
    private AttachmentDataView _attachmentDataView;
    private ViewGroup _imageCollectionView;

    /**
     * True when the screen was opened for one specific group rather than the company feed; a new
     * post from a group cannot change its audience, and the restriction sync is skipped.
     */
    private boolean _isFromChannel;
    private boolean _isFeelingEnabled;
    private ViewGroup _postPollView, _addAnswerView;
    private ViewGroup _sharePostView;
    private SocialPollView _answerContentView;
    private SocialItemViewHolder _viewHolder;

    /**
     * BehaviorSubjects replay their latest value to subscribers that attach later. The edit
     * subject carries the feed post to edit, or null when the feed does not hold it; the share
     * subject carries the post shown as the shared preview.
     */
    private final BehaviorSubject<SocialItem> _editPostSubject = BehaviorSubject.create();
    private final BehaviorSubject<SocialItem> _sharePostSubject = BehaviorSubject.create();
    /**
     * Feed subscription opened in the resume callback and disposed in the pause callback.
     */
    private Disposable _disposable;


    /**
     * Registers the activity-result, destroy, resume and pause callbacks; the resume and pause
     * pair opens and closes the feed subscription that fills the edit and share subjects.
     */
    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        // Only a successful PostSettingActivity result updates the flags. Missing extras fall back to
        // notify off and comments on.
        lifeCycle.addOnActivityResult((requestCode, resultCode, data) -> {
            if (resultCode == RESULT_OK) {
                if (requestCode == PostSettingActivity.REQUEST_CODE) {
                    _model.entity.notifyAudience = data.getBooleanExtra("$notify", false);
                    _model.entity.areCommentsEnabled = data.getBooleanExtra("$comment", true);
                }
            }
        });

        // On destroy, Anvil is unmounted from the GIF search view and the bitmaps of the attached
        // image views are cleared.
        lifeCycle.addOnDestroy(() -> {
            Anvil.unmount(findViewById(R.id.giphySearchView));
            _disposeImageViews();
        });

        lifeCycle.addOnResume(() -> {
            // Without a post id there is nothing to edit or share, so no feed subscription is
            // opened and both subjects stay empty.
            if (StringHelper.isEmpty(_postId)) {
                return;
            }
            FeedStore feedStore = StoreFactory.INSTANCE.getStore(FeedStore.class);
            // Every feed state emission looks the post up under the model's group id, which is
            // already null here when the intent named the company feed.
            _disposable = feedStore.obsState().subscribe(feedState -> {
                FeedItem _post = feedState.getFeedById(_model.entity.groupId, _postId);
                FeedItem _relatedPost = null;

                // Emitting null lets the edit subscription fall back to the pending posts that are
                // not in the feed yet.
                if (_post == null) {
                    _editPostSubject.onNext(null);
                    return;
                }

                if (_post.getSharedPost() != null) {
                    _relatedPost = _post.getSharedPost();
                }

                // When editing, the post itself goes to the edit subject and its own shared post,
                // if any, to the preview. When sharing, the preview shows the original source:
                // sharing post B, which itself shares A, previews A.
                if (_isEdit) {
                    ApiSocialItem item = SocialItemHelper.createItem(_post);
                    _editPostSubject.onNext(SocialItemFactory.getSocialItem(item));

                    if (_relatedPost != null) {
                        ApiSocialItem sharedPost = SocialItemHelper.createItem(_relatedPost);
                        _sharePostSubject.onNext(SocialItemFactory.getSocialItem(sharedPost));
                    }
                } else {
                    if (_relatedPost != null) {
                        ApiSocialItem item = SocialItemHelper.createItem(_relatedPost);
                        _sharePostSubject.onNext(SocialItemFactory.getSocialItem(item));
                    } else {
                        ApiSocialItem item = SocialItemHelper.createItem(_post);
                        _sharePostSubject.onNext(SocialItemFactory.getSocialItem(item));
                    }
                }
            }, err -> {
            });
        });

        // Each resume subscribes again, so the subscription is disposed on every pause to keep
        // only one open at a time.
        lifeCycle.addOnPause(() -> {
            if (_disposable != null) {
                _disposable.dispose();
            }
        });
    }


    /**
     * Builds the starting model from the intent extras and wires the poll view, the title labels,
     * the dialogs and the attachment actions.
     */
    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.create_post_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        boolean showPoll = getIntent().getBooleanExtra(SHOW_POLL, false);
        boolean showPhoto = getIntent().getBooleanExtra(SHOW_PHOTO, false);

        // A fresh entity authored by the current user and stamped with the current time converted
        // to UTC; when editing, the edit subscription later merges the stored post into it.
        _model = new PostUIModel(SocialItemHelper.createSocialItem(), this, getResources().getColor(R.color.highlight_text_color));
        _model.entity.authorId = AuthenticationStore.getUserId();
        // The announcement option is shown only to HR admin users.
        _model.isVisibleAnnouncement = AuthenticationStore.isHrAdminUser();
        // A non-null answers list marks the post as a poll, and it goes unchanged to
        // CreatePostAction; for other posts it stays null.
        _model.answers = showPoll ? new ArrayList<>() : null;
        _model.entity.groupId = getIntent().getStringExtra("$groupId");
        _model.entity.contentType = showPoll ? ContentType.PollPost : ContentType.TextPost;
        _model.entity.createdOn = DateTimeHelper.localToUtc(new Date());
        // _groupId keeps the raw intent value, company-feed id included, for the pending-post
        // lookup, while the model's groupId may be cleared just below.
        _groupId = _model.entity.groupId;
        _postId = getIntent().getStringExtra(POST_ID);
        _isEdit = getIntent().getBooleanExtra(IS_EDIT, false);
        _sharePostId = getIntent().getStringExtra(SHARE_POST_ID);

        _isCompanyChannel = GroupHelper.isCompanyFeed(_model.entity.groupId);
        _primaryDarkColor = ContextCompat.getColor(this, R.color.colorPrimaryDark);

        // Example: the company feed id gives _isCompanyChannel true and _isFromChannel false; any
        // other group id gives _isFromChannel true; an empty id leaves both false.
        this._isFromChannel = !_isCompanyChannel && !StringHelper.isEmpty(_model.entity.groupId);

        if (_isCompanyChannel) {
            _model.entity.groupId = null;
        }
        _postPollView = findViewById(R.id.postPollView);
        _addAnswerView = findViewById(R.id.addAnswerView);
        _sharePostView = findViewById(R.id.sharePostView);
        _answerContentView = findViewById(R.id.answerContentView);

        _postPollView.setVisibility(showPoll ? View.VISIBLE : View.GONE);

        _model.setSharedPostId(_sharePostId);
        _model.addPollDetails(_answerContentView.getAnswers(), false);

        _addAnswerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _answerContentView.addAnswer();
            }
        });

        // Called when the poll answers change: the model gets the current answers, and the
        // add-answer row is shown only for true, with null treated as false.
        _answerContentView.setPollAction(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                _model.addPollDetails(_answerContentView.getAnswers(), true);
                _addAnswerView.setVisibility(aBoolean != null && aBoolean ? View.VISIBLE : View.GONE);
            }
        });

        TextView txtPost = findViewById(R.id.txtPost);
        TextView txtTitle = findViewById(R.id.txtTitle);

        if (_isEdit) {
            txtPost.setText(R.string.Update);
            txtTitle.setText(R.string.Edit_Post);
        } else {
            txtPost.setText(R.string.post);
            txtTitle.setText(R.string.create_post);
        }

        // Discard-changes dialog that back() shows when the model is dirty.
        _discardDlg = UIHelper.getFormDirtyDlg(this, R.style.AlertDialogTheme);
        _channelDialog = new ChannelDialog(this, null);
        _postingDialog = new PostingDialog(this);
        // The attachment view shares the model with this activity and is also the first entry
        // returned by setupSubscribers.
        _attachmentDataView = new AttachmentDataView(findViewById(R.id.rootView), _model, this);
        _imageCollectionView = findViewById(R.id.imageCollectionView);

        // Opens the post settings screen with the current flags; its result comes back through the
        // activity-result callback registered in attachedLifeCycle.
        _attachmentDataView.setSettingAction(new IAction0() {
            @Override
            public void call() {
                PostSettingActivity.startActivityResult(CreatePostActivity.this, _model.entity.areCommentsEnabled, _model.entity.notifyAudience);
            }
        });

        // Returns true to consume the tap. When feelings are turned off but the post already has
        // one, a bottom sheet offers only to remove it; in every other case it returns false and
        // the attachment view handles the tap.
        _attachmentDataView.setFeelingAction(() -> {
            if (!_isFeelingEnabled && _model.hasFeeling()) {
                final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.WmBottomSheetDialogTheme);
                dialog.setContentView(R.layout.dialog_bottom_confirm);
                dialog.findViewById(R.id.deleteView).setOnClickListener(s -> {
                    // The feeling is cleared, and its button hidden, only when the people store
                    // exists, since setFeeling needs its people map; the sheet is dismissed either
                    // way.
                    TempPeopleStore tempPeopleStore = drataren.android.redux.stores.StoreFactory.get(TempPeopleStore.class);
                    if (tempPeopleStore != null) {
                        _attachmentDataView.showFeeling(false);
                        _model.setFeeling(null, tempPeopleStore.getPeopleMap());
                    }
                    dialog.dismiss();
                });
                dialog.findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return true;
            }
            return false;
        });
        // The settings button is hidden while editing, so notify and comment flags can be changed
        // only for new posts.
        _attachmentDataView.showSetting(!_isEdit);

        // _initAnvil attaches actions to _postingDialog and _channelDialog, so it must run after
        // both are created above.
        _initAnvil();
        if (showPhoto) {
            _attachmentDataView.showPhoto();
        }

        EditTextWithSuffix txtMain = findViewById(R.id.txtMain);
        // Poll posts swap the editor hint for a question prompt.
        if (showPoll) {
            txtMain.setHintTxt("What is your poll question?");
        }

        txtMain.requestFocus();
    }

    /**
     * Each entry syncs or streams one source into the model or views; a DataView entry also starts
     * the action its onSyncData returns.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                _attachmentDataView,
                new DataView<RestrictUIModel>() {
                    @Override
                    protected ActionBase onSyncData() {
                        // A new post opened from a group has a fixed audience, so both the
                        // restriction sync and its data source are skipped by returning null.
                        if (_isFromChannel && StringHelper.isEmpty(_postId)) {
                            return null;
                        }
                        new SyncMyGroupAction().start();
                        return new SyncRestrictionAction();
                    }

                    @Override
                    protected Observable<RestrictUIModel> createDataSource() {
                        if (_isFromChannel && StringHelper.isEmpty(_postId)) {
                            return null;
                        }
                        AuthenticationStore store = AuthenticationStore.instance;
                        // combineLatest first emits once both the restriction list and the user's
                        // groups have a value, and again on each change of either.
                        return Observable.combineLatest(store.restriction,
                                drataren.android.redux.stores.StoreFactory.get(GroupStore.class).obsMyGroups,
                                new Func2<List<RestrictModel>, ImmutableSet<Group>, RestrictUIModel>() {
                                    @Override
                                    public RestrictUIModel call(List<RestrictModel> list, ImmutableSet<Group> myGroups) {
                                        return new RestrictUIModel(list, GroupHelper.hasJoinAnyGroup(myGroups));
                                    }
                                });
                    }

                    @Override
                    protected void onDataChanging(RestrictUIModel uiModel) {
                        // The company option in the channel dialog is shown only when the
                        // restriction list has at least one entry.
                        _channelDialog.showCompany(uiModel != null && uiModel.data != null && uiModel.data.size() > 0);
                        // The dialog is refreshed only while nothing is chosen, so a later
                        // restriction update cannot replace the user's pick. The label goes back
                        // to "Required" only when no group is targeted.
                        if (_postingDialog != null && uiModel != null && !_postingDialog.hasPosting()) {
                            _postingDialog.updateUI(uiModel.data);
                            if (StringHelper.isEmpty(_model.entity.groupId)) {
                                _updatePostingTo(false, false, false, null);
                            }
                        }
                    }
                },
                new DataView<ExtraSettingModel>() {
                    @Override
                    protected ActionBase onSyncData() {
                        return new GetSettingsAction();
                    }

                    @Override
                    protected Observable<ExtraSettingModel> createDataSource() {
                        return SettingStore.instance.obsExtraSetting;
                    }

                    @Override
                    protected void onDataChanging(ExtraSettingModel extraSetting) {
                        // GIFs are enabled only when the tenant's administrator setting says so; a
                        // null at any level of the chain counts as disabled.
                        boolean isGiphyEnabled = extraSetting != null && extraSetting.tenant != null && extraSetting.tenant.administratorSettings != null && extraSetting.tenant.administratorSettings.isGiphyEnabled;
                        CreatePostActivity.this._isFeelingEnabled = SettingHelper.INSTANCE.isFeelingEnabled();
                        CreatePostActivity.this._attachmentDataView.showGif(isGiphyEnabled);
                        // The feeling button stays visible for a post that already has a feeling,
                        // even with feelings turned off, so the bottom sheet can remove it.
                        CreatePostActivity.this._attachmentDataView.showFeeling(CreatePostActivity.this._isFeelingEnabled || _model.hasFeeling());
                    }
                },
                new SubscriptionInfo<EditPostModel>() {
                    @Override
                    protected Observable<EditPostModel> createDataSource() {
                        SocialStore socialStore = drataren.android.redux.stores.StoreFactory.get(SocialStore.class);
                        TempPeopleStore tempPeopleStore = drataren.android.redux.stores.StoreFactory.get(TempPeopleStore.class);

                        // Without either store there is no source and this entry produces nothing.
                        if (socialStore == null || tempPeopleStore == null) {
                            return null;
                        }

                        // The edit subject never emits without a post id, so this stream stays
                        // silent for new posts. Order of lookup: the feed item from the subject,
                        // then a pending post under the raw _groupId with the same id, else a
                        // model with a null item.
                        return Observable.combineLatest(_editPostSubject.asObservable(),
                                socialStore.obsPendingPosts,
                                tempPeopleStore.obsTempPeople,
                                (item, posts, peopleMap) -> {
                                    if (item != null) {
                                        return new EditPostModel(item, peopleMap);
                                    }

                                    if (posts.get(_groupId) != null) {
                                        for (SocialItem temp : posts.get(_groupId)) {
                                            if (StringHelper.equals(_postId, temp.postId)) {
                                                return new EditPostModel(temp, peopleMap);
                                            }
                                        }
                                    }

                                    return new EditPostModel(item, peopleMap);
                                });
                    }

                    @Override
                    protected void onDataChanging(EditPostModel data) {
                        // Applies at most once: the first applied item sets entity.id, so later
                        // feed or pending emissions cannot overwrite what the user has changed; a
                        // null item is ignored.
                        if (data == null || data.item == null || !StringHelper.isEmpty(_model.entity.id)) {
                            return;
                        }

                        SocialItem item = data.item;

                        _model.entity.id = item.postId;
                        SocialItemHelper.updateItem(_model.entity, item);

                        // A company-feed post restores its audience from its privacies through
                        // updatePolicy, which also resets the group fields.
                        if (item.groupId == null) {
                            updatePolicy(SocialUIHelper.getPostPrivacy(item.privacies));
                        }

                        if (item instanceof TextSocialItem) {
                            TextSocialItem textSocialItem = (TextSocialItem) item;

                            if (!StringHelper.isEmpty(textSocialItem.content)) {
                                _txtStatus.setEditContentTxt(textSocialItem.content, data.peopleMap);
                            }

                            if (textSocialItem.checkin != null) {
                                _model.setCheckIn(textSocialItem.checkin, data.peopleMap);
                            }

                            if (textSocialItem.taggedEmployeeIds != null) {
                                _model.setTaggedPeople(textSocialItem.taggedEmployeeIds, data.peopleMap);
                            }

                            if (textSocialItem.feelingType != null) {
                                _model.setFeeling(textSocialItem.feelingType, data.peopleMap);
                            }

                            // Only a poll with at least one answer is restored; the empty answers
                            // list marks the post as a poll, and the poll view is shown and
                            // filled.
                            if (textSocialItem.pollDetails != null && !CollectionHelper.isEmpty(textSocialItem.pollDetails.answers)) {
                                _model.answers = new ArrayList<>();
                                drataren.workmates.shared.utilities.UIHelper.setVisibility(_postPollView, true);
                                _answerContentView.updateAnswers(textSocialItem.pollDetails.answers);
                            }

                            if (textSocialItem.articleDetails != null) {
                                // A Giphy attachment is restored as GIF data holding only its
                                // image URL; any other article type becomes the link preview.
                                if (textSocialItem.articleDetails.type == ArticleDetails.AttachmentType.Giphy) {
                                    GiphyData.GiphyImageData giphyData = new GiphyData.GiphyImageData();
                                    giphyData.url = textSocialItem.articleDetails.imageUrl;
                                    _model.setGifImageData(giphyData);
                                } else {
                                    _model.setArticleDetails(textSocialItem.articleDetails);
                                }
                            }

                            // Existing media are restored with a resource id and no local file, so
                            // _createPost sends them through its resource-id branch instead of
                            // uploading again.
                            if (!CollectionHelper.isEmpty(textSocialItem.media)) {
                                List<ImageFileInfo> imageFileInfos = new ArrayList<>();
                                for (SocialMedia media : textSocialItem.media) {
                                    ImageFileInfo imageFileInfo = new ImageFileInfo();
                                    imageFileInfo.resourceId = media.resourceId;
                                    imageFileInfo.id = media.resourceId;
                                    imageFileInfos.add(imageFileInfo);
                                }

                                _model.addAttachImages(imageFileInfos);
                            }

                            // Re-renders the Anvil-bound views so the Post button and suffix
                            // reflect the restored content.
                            Anvil.render();
                        }
                    }
                },
                new SubscriptionInfo<GroupDetailsUIModel>() {
                    // isFirst starts false and becomes true after the first emission, so the group
                    // label is written only once.
                    boolean isFirst = false;
                    GroupUISource uiModel = new GroupUISource();

                    @Override
                    protected Observable<GroupDetailsUIModel> createDataSource() {
                        // A null groupId means the company feed, so the company group's details
                        // are requested and decide whether approval is needed.
                        String groupId = _model.entity.groupId == null ? GroupHelper.getCompanyId() : _model.entity.groupId;
                        return uiModel.group(groupId);
                    }

                    @Override
                    protected void onDataChanging(GroupDetailsUIModel data) {
                        boolean isGroup = !StringHelper.isEmpty(_model.entity.groupId);
                        _groupName = data != null && data.group != null ? data.group.name : null;

                        // The label is set to the group name only for a group post and only on the
                        // first emission, so later detail updates do not replace a choice made in
                        // the channel dialog.
                        if (isGroup && !isFirst) {
                            _updatePostingTo(false, false, _isFromChannel, _groupName);
                        }

                        // Approval is recomputed on every emission; missing details mean no
                        // approval.
                        _mustApprovePost = data != null && data.mustApprovePost();
                        isFirst = true;
                    }
                },
                new SubscriptionInfo<Collection<PeopleUIModel>>() {
                    @Override
                    protected Observable<Collection<PeopleUIModel>> createDataSource() {
                        // Mention candidates are the people in the model's group; they feed the
                        // editor's mention list.
                        return PeopleHelper.peoplesInGroup(_model.entity.groupId, new PeopleUISource(),
                                new GroupSocialUISource());
                    }

                    @Override
                    protected void onDataChanging(Collection<PeopleUIModel> data) {
                        _txtStatus.initMentionLst(data);
                    }
                },

                // share post
                new SubscriptionInfo<SocialItemUIModel<SocialItem>>() {
                    @Override
                    protected Observable<SocialItemUIModel<SocialItem>> createDataSource() {
                        TempPeopleStore tempPeopleStore = drataren.android.redux.stores.StoreFactory.get(TempPeopleStore.class);

                        if (tempPeopleStore == null) {
                            return null;
                        }

                        return Observable.combineLatest(
                                _sharePostSubject.asObservable(),
                                tempPeopleStore.obsTempPeople,
                                (item, peopleMap) -> {
                                    // The preview is built only when the item resolves its
                                    // references against the people map; otherwise null is emitted
                                    // and onDataChanging skips it.
                                    if (item.updateReference(peopleMap)) {
                                        return new SocialItemUIModel<>(item, new OnlineModel(true));
                                    }

                                    return null;
                                });
                    }

                    @Override
                    protected void onDataChanging(SocialItemUIModel<SocialItem> data) {
                        if (data == null || data.socialItem == null) {
                            return;
                        }

                        // The view holder is built once, for the type of the first shared item;
                        // later emissions only rebind it.
                        if (_viewHolder == null) {
                            _viewHolder = ViewHolderFactory.getView(_sharePostView, ViewHolderFactory.viewType(data.socialItem, null));
                            _sharePostView.addView(_viewHolder.itemView);
                            _viewHolder.setContentFixedSize(500, 399);

                            // The overlay is added after the holder's view so it sits on top and
                            // covers the whole preview.
                            FrameLayout clickView = new FrameLayout(CreatePostActivity.this);
                            clickView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                            _sharePostView.addView(clickView);
                            _sharePostView.setVisibility(View.VISIBLE);

                            // Overlay swallows clicks on the shared post preview
                            clickView.setOnClickListener(view -> {

                            });

                            // The shared post is stored on the entity once, when the preview is
                            // first built, marked with the current employee as audience.
                            ApiSocialItem sharedPost = SocialItemHelper.convert(data.socialItem);
                            sharedPost.isCurrentEmployeeAudience = true;
                            _model.entity.sharedPost = sharedPost;
                        }

                        // Every emission rebinds the data, hides the holder's bottom view and
                        // resets its background.
                        _viewHolder.onBindData(data);
                        _viewHolder.hideBottomView(false);
                        _viewHolder.setMainBackground();
                    }
                },

                GroupHelper.getSubscriptionInfoByGroupId(_model.entity.groupId, group -> {
                    _model.setGroupName(group == null ? "" : group.name);
                })
        };
    }

    /**
     * Back goes through back() so unsaved changes trigger the discard dialog.
     */
    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            back();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the intent with every extra; the startActivity overloads either call this or fill a
     * subset of the same keys.
     */
    public static Intent getIntent(Context context, String groupId, String postId, String sharePostId, boolean showPhoto, boolean showPoll, boolean isEdit) {
        Intent intent = new Intent(context, CreatePostActivity.class);
        intent.putExtra("$groupId", groupId);
        intent.putExtra(SHARE_POST_ID, sharePostId);
        intent.putExtra(SHOW_PHOTO, showPhoto);
        intent.putExtra(SHOW_POLL, showPoll);
        intent.putExtra(POST_ID, postId);
        intent.putExtra(IS_EDIT, isEdit);
        return intent;
    }

    /**
     * Opens a plain new-post screen for the group, without photo picker or poll.
     */
    public static void startActivity(Context context, String groupId) {
        startActivity(context, groupId, false);
    }

    /**
     * Opens the screen for a post id and a shared post id with editing off, so the feed post found
     * by id is shown as the shared preview.
     */
    public static void startActivity(Context context, String groupId, String postId, String sharePostId) {
        context.startActivity(getIntent(context, groupId, postId, sharePostId, false, false, false));
    }

    /**
     * Sets only the group, photo and poll extras; the post id and share id then read as null and
     * the edit flag as false.
     */
    public static void startActivity(Context context, String groupId, boolean showPhoto, boolean showPoll) {
        Intent intent = new Intent(context, CreatePostActivity.class);
        intent.putExtra("$groupId", groupId);
        intent.putExtra(SHOW_PHOTO, showPhoto);
        intent.putExtra(SHOW_POLL, showPoll);
        context.startActivity(intent);
    }

    /**
     * With isEdit true the post is loaded for editing; with false it is shown as a shared preview.
     */
    public static void startActivity(Context context, String groupId, String postId, boolean isEdit) {
        context.startActivity(getIntent(context, groupId, postId, null, false, false, isEdit));
    }

    /**
     * New post that can open the photo picker directly, without a poll.
     */
    public static void startActivity(Context context, String groupId, boolean showPhoto) {
        startActivity(context, groupId, showPhoto, false);
    }

    /**
     * Binds the cancel and Post buttons, the editor with its mention list, link parsing and link
     * safety check, and the audience dialogs, all to _model.
     */
    private void _initAnvil() {
        AnvilHelper.bindClickEvent(findViewById(R.id.txtCancel), new Action1<View>() {
            @Override
            public void call(View view) {
                back();
            }
        });

        // Re-evaluated on each Anvil.render: the Post button is enabled and drawn in the primary
        // dark color only while the model allows posting, gray otherwise.
        AnvilHelper.mount(findViewById(R.id.txtPost), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.enabled(_model.isAllowPost());
                DSL.textColor(_model.isAllowPost() ? _primaryDarkColor : ContextCompat.getColor(CreatePostActivity.this, R.color.gray400));
                DSL.onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _createPost();
                    }
                });
            }
        });

        _txtStatus = findViewById(R.id.txtMain);
        RecyclerView mentionLst = findViewById(R.id.mentionLst);
        // Links the mention RecyclerView to the editor so suggestions appear under it.
        _txtStatus.addLinkedElements(mentionLst, false, true);
        AnvilHelper.mount(findViewById(R.id.mentionListSeparator), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.visibility(_model.isVisibleMentionList);
            }
        });

        // Mention list events toggle the separator through a re-render; a typed space or a paste
        // triggers link parsing, but no preview is generated while an image or an article is
        // already attached.
        _txtStatus.eventChangeSource().subscribe(new Action1<EditTextEventArgument>() {
            @Override
            public void call(EditTextEventArgument event) {
                switch (event.event) {
                    case ON_SHOW_MENTION_LST:
                        _model.isVisibleMentionList = true;
                        Anvil.render();
                        break;

                    case ON_HIDE_MENTION_LST:
                        _model.isVisibleMentionList = false;
                        Anvil.render();
                        break;

                    case WHITE_SPACE_INSERTED:
                    case PASTED_EVEN:
                        if (_model.hasImageAttached() || _model.hasArticleAttached()) {
                            break;
                        }

                        _tryParseLink(event.content);
                        break;
                }
            }
        });

        // Stores the safety result of the links in the text; an unsafe result shows an error
        // snackbar, and the re-render refreshes the Post button.
        _txtStatus.addTextChangedListener(new UnsafeLinkWatcher() {
            @Override
            public void onCheckResult(Boolean result) {
                CreatePostActivity.this._model.isContentSafe = result;

                if (!result) {
                    SnackBarMessage.show(getString(R.string.link_unsafe), SnackBarMessage.MessageType.Error);
                }

                Anvil.render();
            }
        });

        // Mention filter: with no member list every person is offered; with one, as after picking
        // a group, only its members are.
        _txtStatus.setFilterAction(new Func1<People, Boolean>() {
            @Override
            public Boolean call(People people) {
                return CollectionHelper.isEmpty(_model.memberIds) || _model.memberIds.contains(people.getId());
            }
        });

        AnvilHelper.mount(_txtStatus, new Anvil.Renderable() {
            @Override
            public void view() {
                // Anvil applies this when the suffix text changes: a non-empty suffix is set on
                // the editor and an empty one removed, and after each change the not-part warning
                // is checked.
                DSL.attr(new Anvil.AttrFunc<CharSequence>() {
                    @Override
                    public void apply(View v, CharSequence item, CharSequence previous) {
                        EditTextWithSuffix txtStatus = (EditTextWithSuffix) v;
                        if (!StringHelper.isEmpty(item)) {
                            txtStatus.setSuffix(item);
                        } else {
                            txtStatus.removeSuffix();
                        }

                        _showUserNotPart();
                    }
                }, _model.getSuffixText());

                DSL.onTextChanged(new BaseDSL.SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence text) {
                        // Keeps the entity content in step with the editor on every text change.
                        _model.entity.content = _txtStatus.getContentTxt();
                    }
                });
            }
        });

        _postingToView = findViewById(R.id.postingToView);
        _postingToView.showSetting(false);

        _postingToView.findViewById(R.id.postingView).setOnClickListener(v -> {
            // The audience cannot be changed while editing, or for a new post opened from a group
            // or without a posting dialog. Example: a new post from a group has no post id and
            // _isFromChannel true, so the tap is ignored.
            if (_isEdit || (StringHelper.isEmpty(_postId) && (_isFromChannel || _postingDialog == null))) {
                return;
            }

            // Outside the company feed, with nothing chosen yet, the channel picker opens first;
            // otherwise the posting dialog opens directly.
            if (!_isCompanyChannel && !_postingDialog.hasSelected()) {
                _channelDialog.show();
                return;
            }

            _postingDialog.openPostingTo(_isCompanyChannel);
        });

        // A group post has a fixed audience, so the expand indicator is hidden.
        if (_isFromChannel) {
            _postingToView.hideMore();
        }

        _postingDialog.setCancelAction(new Action0() {
            @Override
            public void call() {
                _channelDialog.dismiss();
            }
        });

        // On back from the posting dialog, the channel selection is cleared when nothing is
        // chosen, and for true the channel picker reopens when outside the company feed and not
        // already showing.
        _postingDialog.setBackAction(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (!_postingDialog.hasSelected()) {
                    _channelDialog.clearSelected();
                }

                if (aBoolean != null && aBoolean && !_isCompanyChannel && !_channelDialog.isShowing()) {
                    _channelDialog.show();
                }
            }
        });

        // Picking the company feed goes on to the audience dialog. Picking a group drops any
        // custom audience, labels the post with the group, limits mentions to its members, targets
        // its id and recounts people not in it.
        _channelDialog.setSelectAction(new Action1<Group>() {
            @Override
            public void call(Group group) {
                if (group == null) {
                    return;
                }
                _mustApprovePost = GroupHelper.mustApprovePost(AuthenticationStore.getUserId(), group);
                if (GroupHelper.isCompanyFeed(group.id)) {
                    _postingDialog.openPostingTo(_isCompanyChannel);
                } else {
                    _groupName = group.name;
                    _postingDialog.clearSelection();
                    _updatePostingTo(false, false, true, _groupName);

                    _model.setMemberIds(GroupHelper.getMemberIds(group.memberList));
                    _model.setPolicy(true, new HashMap<>());
                    _model.entity.groupId = group.id;
                    // The count is reset before checkPeople recounts it for the new group, so the
                    // warning reflects only this group.
                    _model.userNotPartCount = 0;
                    _model.checkPeople();
                    _showUserNotPart();
                    _channelDialog.dismiss();

                    // Refreshes the mention suggestions, which now use the new member filter.
                    _txtStatus.notifyMentionListChanged();
                }
            }
        });

        // Applying an audience in the posting dialog makes it a company-feed post through
        // updatePolicy.
        _postingDialog.setApplyAction(new Action1<Map<PostingType, ArrayList<String>>>() {
            @Override
            public void call(Map<PostingType, ArrayList<String>> object) {
                updatePolicy(object);
            }
        });

        _txtStatus.setInsertMentionAction(new Action1<People>() {
            @Override
            public void call(People people) {
                _model.addMentionPeople(people);
                _showUserNotPart();
            }
        });

        _txtStatus.setDeleteMentionAction(new Action1<String>() {
            @Override
            public void call(String s) {
                _model.removeMentionPeople(s);
                _showUserNotPart();
            }
        });
    }

    /**
     * Clears the bitmap of each image wrapper in the image collection; other child views are left
     * alone.
     */
    private void _disposeImageViews() {
        if (_imageCollectionView == null) {
            return;
        }

        // Release the bitmaps held by attached image views
        for (int i = 0; i < _imageCollectionView.getChildCount(); ++i) {
            View nextChild = _imageCollectionView.getChildAt(i);
            if (nextChild instanceof ImageWrapper) {
                ImageView imageView = ((ImageWrapper) nextChild).getImageView();

                if (imageView != null) {
                    imageView.setImageBitmap(null);
                }
            }
        }
    }

    /**
     * Rebuilds the media list on every call. An attachment with a local file becomes a full upload
     * descriptor; one with only a resource id, such as media restored while editing, keeps that
     * id; entries with neither are left out.
     */
    private void _createPost() {
        _model.entity.media = new ArrayList<>();
        List<ApiFileInfo> imageFileInfos = new ArrayList<>();
        if (!CollectionHelper.isEmpty(_model.getAttachImages())) {
            for (ImageFileInfo imageFileInfo : _model.getAttachImages()) {
                if (imageFileInfo != null && imageFileInfo.file != null) {
                    ApiFileInfo fileInfo = new ApiFileInfo();
                    fileInfo.path = imageFileInfo.file.getPath();
                    fileInfo.extension = imageFileInfo.extension;
                    fileInfo.hasScale = imageFileInfo.hasScale;
                    fileInfo.resourceId = imageFileInfo.resourceId;
                    // An attachment counts as a video when it has a thumbnail.
                    fileInfo.isVideo = imageFileInfo.thumbnail != null;
                    fileInfo.videoScaleSize = imageFileInfo.videoScaleSize;

                    SocialMedia socialMedia = new SocialMedia();
                    // The local file path is stored as the media resource id.
                    socialMedia.resourceId = fileInfo.path;
                    socialMedia.thumbnailResourceId = imageFileInfo.thumbnail;
                    socialMedia.durationInSeconds = imageFileInfo.durationInSecond;
                    _model.entity.media.add(socialMedia);
                    imageFileInfos.add(fileInfo);
                } else if (!StringHelper.isEmpty(imageFileInfo.resourceId)) {
                    ApiFileInfo fileInfo = new ApiFileInfo();
                    fileInfo.resourceId = imageFileInfo.resourceId;

                    SocialMedia socialMedia = new SocialMedia();
                    socialMedia.resourceId = fileInfo.resourceId;
                    socialMedia.thumbnailResourceId = imageFileInfo.thumbnail;
                    socialMedia.durationInSeconds = imageFileInfo.durationInSecond;
                    _model.entity.media.add(socialMedia);
                    imageFileInfos.add(fileInfo);
                }
            }
        }

        // The raw text is produced from the editor's spans, so mentions are converted to their raw
        // form instead of the plain content.
        new CreatePostAction(_model.entity.groupId,
                _sharePostId,
                _model.entity,
                imageFileInfos,
                _mustApprovePost,
                SocialItemHelper.mentionSpanToRawText(_txtStatus.getContentTxtWithSpans()),
                _selectedItems,
                _model.answers).start();

        // Only a new post, with no entity id, sets the global approval flag that decides whether
        // the approval notice is shown.
        if (StringHelper.isEmpty(_model.entity.id)) {
            SocialItemHelper.isShowApproval = _mustApprovePost;
        }
        // The screen closes right after starting the action, without waiting for its result.
        finish();
    }

    /**
     * Switches to a company-feed audience: an empty map means everyone, any entries mean a custom
     * audience. The group name, member list, not-part count and group id are reset, so mentions
     * are no longer limited to a group.
     */
    private void updatePolicy(Map<PostingType, ArrayList<String>> object) {
        _selectedItems.clear();
        _selectedItems.putAll(object);

        boolean isEveryone = _selectedItems.isEmpty();
        _groupName = null;
        _model.setMemberIds(null);
        _model.userNotPartCount = 0;
        _model.entity.groupId = null;
        _model.setPolicy(true, _selectedItems);
        _updatePostingTo(isEveryone, true, false, _groupName);
        _channelDialog.dismiss();
        _channelDialog.setPostingTo(isEveryone ? PostingType.EVERYONE : PostingType.CUSTOM);
    }

    /**
     * Only the first new URL in the text is handled per call: it is recorded, set as a preview
     * whose parse is not complete, and generation starts; the loop stops there.
     */
    private void _tryParseLink(String content) {
        Matcher m = PatternHelper.URL_REGEX.matcher(content);
        while (m.find()) {
            String link = m.group();
            if (_alreadyParse.contains(link)) {
                continue;
            }

            _alreadyParse.add(link);
            ArticleDetails articleDetails = new ArticleDetails(link,
                    ArticleDetails.AttachmentType.Website,
                    ArticleDetails.ParseResult.NotComplete);
            _model.setArticleDetails(articleDetails);
            new GenerateArticleAction(link).start();
            break;
        }
    }

    /**
     * Shows the discard dialog when the model has unsaved changes, otherwise closes at once.
     */
    private void back() {
        if (_model.isDirty()) {
            _discardDlg.show();
        } else {
            finish();
        }
    }

    /**
     * Label: everyone or custom gives "Company Feed", a group gives its name, and neither gives
     * "Required", which marks that an audience still has to be chosen.
     */
    private void _updatePostingTo(boolean isEveryOne, boolean isCustom, boolean isGroup, String groupName) {
        _postingToView.setDescription((isEveryOne || isCustom) ? "Company Feed" : (isGroup ? groupName : "Required"));
        _postingToView.setPostingIcon(isEveryOne, isCustom, isGroup, getResources().getColor(R.color.darkText));
    }

    /**
     * Shows the warning only when the model's not-part count is exactly one; any other count, zero
     * included, shows nothing.
     */
    private void _showUserNotPart() {
        if (_model.userNotPartCount == 1) {
            SnackBarMessage.show(getPopupView(), getString(R.string.user_not_part), SnackBarMessage.MessageType.Warning);
            _model.updateUserNotPart();
        }
    }
}
