/*
 * Shows one spotlight post: a header with the author's avatar, name and location/position line,
 * then the author's answered questions, with a header that moves as the page scrolls. While the
 * activity is resumed it watches the feed store and pushes the item for the group and post ids
 * into a behavior subject. The data view maps that subject through SocialUISource, rebuilds the
 * screen on each item and picks a sync action based on whether the post came from the external
 * store. A successful sync that reports this post as deleted by its author shows a toast and
 * closes the screen.
 */
package drataren.workmates.social.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.disposables.Disposable;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.framework.database.store.StoreFactory;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.kotlin.feed.store.FeedStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.ui.ObservableScrollView;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.SpotlightQuestionAndAnswer;
import drataren.workmates.social.models.item.SpotlightSocialItem;
import drataren.workmates.social.store.external.actions.SyncExternalSocialItemAction;
import drataren.workmates.social.timeline.store.SocialUISource;
import drataren.workmates.social.timeline.store.actions.SyncSocialItemAction;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public class SpotlightDetailActivity extends ProcessActivity implements ObservableScrollView.Callbacks, View.OnClickListener
{
    private static final String DOT = "•";
    /**
     * Intent extra keys read in onCreateContentView and written by startActivity; the group id key
     * is a literal repeated in both places, so the two must change together.
     */
    private static final String POST_ID = "$postId";
    private static final String IS_EXTERNAL = "$isExternalStore";

    /**
     * Pixel sizes filled in by _init and read by onScrollChanged; they are 0 until _init has run.
     */
    private int _screenWidth = 0;
    private int _actionBarHeight = 0;
    private int _backgroundHeight = 0;
    private int _avatarWidth = 0;
    private int _avatarHeight = 0;
    private int _maxScroll = 0;

    /**
     * Set on each data change and false until the first item arrives, so scrolling before the post
     * loads takes the no-avatar branch in onScrollChanged.
     */
    private boolean _hasAvatar;
    private ImageView _imgBackground;
    private ImageView _imgAvatar;
    private ObservableScrollView _scroller;
    private TextView _txtFullName;
    private TextView _txtLocationPositionTitle;
    private TextView _txtLocationPositionTitleExtra;
    private LinearLayout _viewHeader;
    private LinearLayout _viewAnswerContainer;
    private RelativeLayout _viewAvatarWrapper;
    private FrameLayout _viewActionBar;
    private String _postId;
    private String _groupId;
    private SpotlightSocialItem _spotlight;
    private boolean _isExternalStore;
    private Disposable _disposable;

    /**
     * A BehaviorSubject replays its latest item to new subscribers, so the data view still gets
     * the item even if it subscribes after the feed store has already emitted.
     */
    private final BehaviorSubject<SocialItem> _sharePostSubject = BehaviorSubject.create();

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // A new store subscription is made on every resume and disposed on pause, so feed updates
        // only reach the screen while it is in the foreground.
        lifeCycle.addOnResume(new Action0() {
            @Override
            public void call() {
                FeedStore feedStore = StoreFactory.INSTANCE.getStore(FeedStore.class);
                // Without a feed store nothing is pushed, and the screen only shows what
                // SocialUISource provides for an empty subject.
                if (feedStore == null) return;
                // The error handler is empty, so a store error ends this subscription silently
                // until the next resume creates a new one.
                _disposable = feedStore.obsState().subscribe(feedState -> {
                    ApiSocialItem feed = SocialItemHelper.createItem(feedState.getFeedById(_groupId, _postId));
                    // Only a non-null item is pushed, so if the post is missing from the feed
                    // state the subject keeps its last value.
                    if (feed != null) _sharePostSubject.onNext(SocialItemFactory.getSocialItem(feed));
                }, e -> {});
            }
        });

        lifeCycle.addOnPause(new Action0() {
            @Override
            public void call() {
                // Null check covers a pause that follows a resume where the store was missing and
                // nothing was subscribed.
                if (_disposable != null) _disposable.dispose();
            }
        });

    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.spotlight_detail_activity);

        //init param
        _postId = getIntent().getStringExtra(POST_ID);
        // A missing flag defaults to false, which makes the screen use the regular store and
        // SyncSocialItemAction.
        _isExternalStore = getIntent().getBooleanExtra(IS_EXTERNAL, false);
        _groupId = getIntent().getStringExtra("$groupId");
        //init view
        _init();
    }

    private void _init() {
        _screenWidth = UIHelper.getWindowSize(this).x;
        _imgBackground = (ImageView) findViewById(R.id.imgBackground);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) _imgBackground.getLayoutParams();
        // The background is 3/5 of the screen width tall; for a 1080 px wide screen that is 648
        // px, later used as the scroll limit for the parallax.
        params.height = _backgroundHeight = _screenWidth * 3 / 5;
        _imgBackground.setLayoutParams(params);

        TypedValue tv = new TypedValue();
        // If the theme has no action bar size, the height stays 0 and the background can scroll
        // fully out of view.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            _actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        _scroller = (ObservableScrollView) findViewById(R.id.scroller);
        _scroller.setCallbacks(this);
        ViewTreeObserver viewTreeObserver = _scroller.getViewTreeObserver();

        // Reapplies the current scroll offset after every layout pass, so the translations stay
        // right after views change size, such as the avatar wrapper being resized or hidden on
        // data load; the listener is never removed.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onScrollChanged(_scroller.getScrollY());
            }
        });

        _imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
        _imgAvatar.setOnClickListener(this);

        _txtFullName = (TextView) findViewById(R.id.txtFullName);
        _txtFullName.setOnClickListener(this);

        _viewAvatarWrapper = (RelativeLayout) findViewById(R.id.viewAvatarWrapper);
        int horizontalPadding = UIHelper.convertDpToPx(_imgAvatar, 48);
        // The avatar area is the screen width minus 48 dp, at a 4:3 ratio: on a 1080 px screen at
        // 3x density that is 1080 - 144 = 936 px wide and 702 px tall.
        _avatarHeight = (_screenWidth - horizontalPadding) * 3 / 4;
        _avatarWidth = (_screenWidth - horizontalPadding);

        _viewHeader = (LinearLayout) findViewById(R.id.viewHeader);

        _txtLocationPositionTitle = (TextView) findViewById(R.id.txtLocationPositionTitle);
        _txtLocationPositionTitleExtra = (TextView) findViewById(R.id.txtLocationPositionTitleExtra);

        _viewAnswerContainer = (LinearLayout) findViewById(R.id.viewAnswerContainer);

        // The back image closes the screen instead of going through the action bar.
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Closes the screen only when the sync was for this post and the author deleted it; deletions
     * of other posts, or this one for another reason, are ignored.
     */
    private void _showDeleteMessage(String socialId, boolean deleteByAuthor)
    {
        if (StringHelper.equals(socialId, _postId) && deleteByAuthor)
        {
            Toast.makeText(this, R.string.post_has_been_deleted_message, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                //Sync spotlight data
                new DataView<SocialItem>()
                {
                    protected SocialUISource _socialUISource = new SocialUISource();

                    @Override
                    protected Observable<SocialItem> createDataSource() {
                        // Each UI model is reduced to its item, and a null model becomes a null
                        // item, which onDataChanging treats as nothing to show.
                        return _socialUISource
                                .getSocialItem(_sharePostSubject.asObservable())
                                .map(new Func1<SocialItemUIModel<SocialItem>, SocialItem>() {
                                    @Override
                                    public SocialItem call(SocialItemUIModel<SocialItem> socialUiModel) {
                                        return socialUiModel != null ? socialUiModel.socialItem : null;
                                    }
                                });

                    }

                    // Clears the answer list first so each emission rebuilds it instead of adding
                    // duplicates.
                    @Override
                    protected void onDataChanging(SocialItem socialItem) {
                        // Remove all child view
                        _viewAnswerContainer.removeAllViews();
                        // Spotlight item
                        _spotlight = (SpotlightSocialItem) socialItem;
                        // Display item to screen
                        if (_spotlight != null)
                        {
                            _hasAvatar = _spotlight.author.hasAvatar();
                            UIHelper.setPeopleImageView(_imgAvatar, PeopleHelper.getPeopleImageResourceUrl(_spotlight.author));
                        }

                        // When the item is null, _hasAvatar keeps its previous value, so the
                        // wrapper layout follows the last loaded author.
                        if (_hasAvatar) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _viewAvatarWrapper.getLayoutParams();
                            params.height = _avatarHeight;
                            _viewAvatarWrapper.setLayoutParams(params);
                        } else {
                            _viewAvatarWrapper.setVisibility(View.GONE);
                        }

                        // The avatar branch above runs even for a null item; everything below
                        // needs an author.
                        if (_spotlight == null) return;

                        //Full name
                        _txtFullName.setText(_spotlight.author.getShortName());
                        //Position - location
                        _txtLocationPositionTitle.setVisibility(
                                (!StringHelper.isEmpty(_spotlight.author.locationName) || !StringHelper.isEmpty(_spotlight.author.positionName)) ?
                                        View.VISIBLE :
                                        View.GONE);
                        // With only a position or only a location, that one value is shown; with
                        // both, they are joined by a dot on one line or split over two.
                        if (!StringHelper.isEmpty(_spotlight.author.locationName) || !StringHelper.isEmpty(_spotlight.author.positionName)) {
                            if (StringHelper.isEmpty(_spotlight.author.locationName)) {
                                _txtLocationPositionTitle.setText(_spotlight.author.positionName.toUpperCase());
                            } else if (StringHelper.isEmpty(_spotlight.author.positionName)) {
                                _txtLocationPositionTitle.setText(_spotlight.author.locationName.toUpperCase());
                            } else {
                                // For a location of Berlin and a position of Engineer this gives
                                // "BERLIN • ENGINEER".
                                String text = _spotlight.author.locationName.toUpperCase() + " " + DOT + " " + _spotlight.author.positionName.toUpperCase();
                                Point screen = UIHelper.getWindowSize(getBaseContext());
                                int availableWidth = screen.x - UIHelper.convertPxToDp(_viewAvatarWrapper, 71);
                                int textWidth = UIHelper.getTextWidth(text, _txtLocationPositionTitle.getPaint());
                                // If the joined text is wider than the screen width minus the
                                // value UIHelper converts from 71, the location goes on the first
                                // line and the position on the extra line; otherwise the joined
                                // text fills the first line and the extra line is hidden.
                                if (textWidth > availableWidth) {
                                    _txtLocationPositionTitle.setText(_spotlight.author.locationName.toUpperCase());
                                    _txtLocationPositionTitleExtra.setText(_spotlight.author.positionName.toUpperCase());
                                    _txtLocationPositionTitleExtra.setVisibility(View.VISIBLE);
                                } else {
                                    _txtLocationPositionTitle.setText(text);
                                    _txtLocationPositionTitleExtra.setVisibility(View.GONE);
                                }
                            }
                        }

                        //Question and answers
                        for (SpotlightQuestionAndAnswer questionAndAnswer : _spotlight.spotlightQuestionsAndAnswers) {
                            // Questions with an empty answer are skipped, so only answered
                            // questions are shown.
                            if (StringHelper.isEmpty(questionAndAnswer.answer)) continue;
                            // Inflated with no parent, so the layout root's params are not
                            // applied; answers get explicit params below.
                            TextView question = (TextView) getLayoutInflater().inflate(R.layout.spotlight_question, null);
                            question.setText(questionAndAnswer.question);
                            question.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            _viewAnswerContainer.addView(question);
                            TextView answer = (TextView) getLayoutInflater().inflate(R.layout.spotlight_answer, null);
                            answer.setTextColor(getResources().getColor(R.color.text_primary_color));
                            answer.setText(questionAndAnswer.answer);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Margins are raw pixels: 10 above and 40 below each answer, which
                            // separates one question/answer pair from the next.
                            lp.setMargins(0, 10, 0, 40);
                            answer.setLayoutParams(lp);
                            answer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            _viewAnswerContainer.addView(answer);
                        }
                    }

                    @Override
                    protected void onActionExecuted(ActionBase action, Throwable error) {
                        // Failed actions never close the screen.
                        if (error != null) return;

                        // Only the action type matching the store this screen reads from is
                        // checked, so a delete reported through the other store is ignored.
                        if (_isExternalStore)
                        {
                            if (action instanceof SyncExternalSocialItemAction)
                            {
                                SyncExternalSocialItemAction syncAction = (SyncExternalSocialItemAction) action;
                                _showDeleteMessage(syncAction.getSocialId(), syncAction.isDeleteByAuthor());
                            }
                        }
                        else
                        {
                            if (action instanceof SyncSocialItemAction)
                            {
                                SyncSocialItemAction syncAction = (SyncSocialItemAction) action;
                                _showDeleteMessage(syncAction.getSocialId(), syncAction.isDeleteByAuthor());
                            }
                        }
                    }

                    @Override
                    protected ActionBase onSyncData() {
                        // The action chosen matches the store flag read from the intent: regular
                        // posts sync by group and post id, external ones by post id only.
                        return !_isExternalStore ?
                                new SyncSocialItemAction(_groupId, _postId, false) :
                                new SyncExternalSocialItemAction(_postId);
                    }
                }
        };
    }

    /**
     * Writes the same extras that onCreateContentView reads; this is the expected way to open the
     * screen.
     */
    public static void startActivity(Context sender, String groupId, String postId, boolean isExternalStore)
    {
        Intent intent = new Intent(sender, SpotlightDetailActivity.class);
        intent.putExtra(POST_ID, postId);
        intent.putExtra(IS_EXTERNAL, isExternalStore);
        intent.putExtra("$groupId", groupId);
        sender.startActivity(intent);
    }

    @Override
    public void onScrollChanged(int y) {
        // With an avatar the background scrolls up with the content until it has moved
        // backgroundHeight - actionBarHeight, then stays, leaving an action-bar-high strip; e.g.
        // 648 - 168 = 480, so y = 300 moves it by -300 and y = 600 holds it at -480.
        if (_hasAvatar)
        {
            //Background
            if (y <= (_backgroundHeight - _actionBarHeight))
                _imgBackground.setTranslationY(-y);
            else
                _imgBackground.setTranslationY(-(_backgroundHeight - _actionBarHeight));
            //Header
            float x = y >= _avatarHeight ? (y - _avatarHeight) : 0;
            _viewHeader.setTranslationY(x * 1);
        }
        else
        {
            // Without an avatar the header moves down by the full scroll, so it stays fixed at the
            // top.
            _viewHeader.setTranslationY(y * 1);
        }
    }

    /**
     * Required by ObservableScrollView.Callbacks; touch events need no handling here.
     */
    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAvatar:
            case R.id.txtFullName:
                // Tapping the avatar always opens the profile. Tapping the name does so only for
                // an active author. Both read _spotlight.author, so a tap before the post has
                // loaded does nothing.
                if (_spotlight == null) break;
                if (v.getId() == R.id.imgAvatar || (v.getId() == R.id.txtFullName && _spotlight.author.isActive)) {
                    PeopleDetailActivity.startActivity(this, _spotlight.author.getId());
                }
                break;
        }
    }
}
