/*
 * Shows who can see a post, choosing between an everyone panel, a channel view and a restricted
 * view from the launch extras. A channel post hosts one SeeChannelPostFragment straight away. A
 * restricted post is loaded by the subscriber, and each location, division or department privacy
 * entry adds a header tab to _holders and a SeePostFragment to _fragments at the same index.
 * Tapping a tab restyles every tab and swaps the fragment at that index into the content area.
 */
package drataren.workmates.social.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.store.GroupSocialUISource;
import drataren.workmates.home.store.HomeUISource;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialUIHelper;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.RestrictModel;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.store.external.ExternalSocialUISource;
import drataren.workmates.social.store.external.actions.SyncExternalSocialItemAction;
import drataren.workmates.social.timeline.store.SocialUISource;
import drataren.workmates.social.timeline.store.actions.SyncSocialItemAction;

import rx.Observable;
import rx.functions.Action1;

public class SeePostActivity extends ProcessActivity {
    /**
     * Shared by onDataChanging, clear and the click action; it is reset to 0 whenever the tabs are
     * rebuilt.
     */
    private int selectedIndex = 0;
    private String _postId;
    private String _groupId;
    private ViewGroup _headerView;
    private ViewGroup _contentView;
    private ViewGroup _restrictView;
    private ViewGroup _everyoneView;
    private boolean _isExternalSource;
    private boolean _isPending;
    private boolean _isEveryOne;
    private boolean _isHomePage;
    private int _whiteColor;
    private int _normalColor;
    private int _selectedColor;

    /**
     * For restricted posts, addHeaderHolder grows both lists together, so index i in _holders
     * names the tab whose fragment is _fragments.get(i); for channel posts _fragments holds one
     * entry and _holders stays empty.
     */
    private final List<HeaderHolder> _holders = new ArrayList<>();
    private final List<FragmentBase> _fragments = new ArrayList<>();

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.see_post_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        UIHelper.setDefaultToolbarStyle(this, toolbar, getResources().getString(R.string.who_see_post), true);

        // Keys match those written by startActivity; a missing boolean extra reads as false.
        _postId = getIntent().getStringExtra("$postId");
        _groupId = getIntent().getStringExtra("$groupId");
        _isPending = getIntent().getBooleanExtra("$isPending", false);
        _isHomePage = getIntent().getBooleanExtra("$isHomePage", false);
        _isEveryOne = getIntent().getBooleanExtra("$isEveryone", false);
        _isExternalSource = getIntent().getBooleanExtra("$externalSource", false);

        _headerView = findViewById(R.id.headerView);
        _contentView = findViewById(R.id.contentView);
        _restrictView = findViewById(R.id.restrictView);
        _everyoneView = findViewById(R.id.everyoneView);

        // Resolved once so every restyle of a tab reuses the same three colors.
        _whiteColor = getResources().getColor(R.color.white);
        _normalColor = getResources().getColor(R.color.darkText);
        _selectedColor = getResources().getColor(R.color.colorPrimary);

        // The three visibility rules work out as follows: everyone and not channel shows only the
        // everyone panel; not everyone and not channel shows the restrict and content views; any
        // channel post shows only the content view, whatever the everyone flag says.
        boolean isChannelPost = SocialItemHelper.isPostToGroup(_groupId);
        _everyoneView.setVisibility(_isEveryOne && !isChannelPost ? View.VISIBLE : View.GONE);
        _contentView.setVisibility(_isEveryOne && !isChannelPost ? View.GONE : View.VISIBLE);
        _restrictView.setVisibility(!_isEveryOne && !isChannelPost ? View.VISIBLE : View.GONE);

        // Channel posts get their fragment here because createDataSource returns null for them, so
        // no tabs or fragments are built later.
        if(isChannelPost) {
            _fragments.add(new SeeChannelPostFragment(_groupId));
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.contentView, _fragments.get(0))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen instead of navigating up.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new DataView<SocialItemUIModel<SocialItem>>(){
                    protected HomeUISource _homeUISource = new HomeUISource();
                    protected SocialUISource _socialUISource = new SocialUISource();
                    protected GroupSocialUISource _groupSocialUISource = new GroupSocialUISource();
                    protected ExternalSocialUISource _externalUISource = new ExternalSocialUISource();

                    @Override
                    protected Observable<SocialItemUIModel<SocialItem>> createDataSource() {
                        // Checks run in priority order, so the first match wins: with both
                        // home-page and pending set, the home page detail is used, and pending
                        // beats the company-feed check; only the last fallthrough reaches the
                        // external source.
                        if(_isEveryOne || SocialItemHelper.isPostToGroup(_groupId)) return null;
                        if(_isHomePage)
                            return _homeUISource.getPostDetail(_postId);
                        if(_isPending)
                            return _groupSocialUISource.getPendingSocialItem(_groupId, _postId);
                        if(GroupHelper.isCompanyFeed(_groupId))
                            return _groupSocialUISource.getGroupSocialItemById(_groupId, _postId);
                        if(!_isExternalSource)
                            return _socialUISource.getSocialItemById(_postId);
                        return _externalUISource.getSocialItemById(_postId);
                    }

                    @Override
                    protected void onDataChanging(SocialItemUIModel<SocialItem> data) {
                        // An incomplete model returns early and leaves any tabs already built in
                        // place.
                        if(data == null || data.socialItem == null || data.socialItem.privacies == null)
                            return;

                        // Rebuilds from scratch on every data update so repeated emissions do not
                        // stack duplicate tabs and fragments.
                        clear();
                        for (RestrictModel restrictModel: data.socialItem.privacies) {
                            // The count shown in a tab's badge; a null id list counts as 0.
                            int count = restrictModel.entityIds != null ? restrictModel.entityIds.size() : 0;
                            // Entries matching none of the three kinds get no tab, so a tab's
                            // index need not match its entry's position in privacies; every tab's
                            // fragment receives the whole privacy list with its own posting type.
                            if(SocialUIHelper.isLocation(restrictModel.entityName)) {
                                addHeaderHolder(R.drawable.ic_location, "Location", count, PostingType.LOCATION, data.socialItem.privacies);
                            }
                            else if(SocialUIHelper.isDivision(restrictModel.entityName)) {
                                addHeaderHolder(R.drawable.ic_division, "Division", count, PostingType.DIVISION, data.socialItem.privacies);
                            }
                            else if(SocialUIHelper.isDepartment(restrictModel.entityName)) {
                                addHeaderHolder(R.drawable.ic_department, "Department", count, PostingType.DEPARTMENT, data.socialItem.privacies);
                            }
                        }
                        // Highlights the first tab and shows its fragment; the other tabs keep the
                        // inflated layout's default look until a click restyles them.
                        if(_holders.size() > 0 && _fragments.size() > 0) {
                            _holders.get(0).changeStyle(_selectedColor, R.drawable.bg_blue_border, R.drawable.bg_blue, _whiteColor);
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.contentView, _fragments.get(0))
                                    .commit();
                        }
                    }

                    // Non-external posts sync with the group id, post id and home-page flag, and
                    // external posts sync with the post id alone.
                    @Override
                    protected ActionBase onSyncData() {
                        // a feed card's post is in none of the sources above until it is fetched, as the post detail does
                        return !_isExternalSource ? new SyncSocialItemAction(_groupId, _postId, _isHomePage) : new SyncExternalSocialItemAction(_postId);
                    }
                }
        };
    }

    private void clear() {
        // the rebuilt header starts with the first tab selected
        selectedIndex = 0;
        _holders.clear();
        _fragments.clear();
        _headerView.removeAllViews();
    }

    /**
     * The new holder's index is the list size before adding, e.g. 2 when two tabs exist, which
     * keeps it equal to its fragment's position; a null posting type adds to neither list so the
     * two stay aligned.
     */
    private void addHeaderHolder(int drawableId, String text, int number, PostingType postingType, List<RestrictModel> privacies) {
        if(postingType == null) return;
        int index = _holders.size();
        // Inflated without attaching so the layout params come from _headerView while addView
        // below does the actual insertion.
        View view = LayoutInflater.from(this).inflate(R.layout.see_post_header_view, _headerView, false);
        HeaderHolder holder = new HeaderHolder(view, index, drawableId, text, number);
        holder.setClickAction(_onHeaderClickAction);
        _holders.add(holder);
        _headerView.addView(view);
        _fragments.add(new SeePostFragment(_postId, postingType, privacies));
    }

    private Action1<Integer> _onHeaderClickAction = new Action1<Integer>() {
        @Override
        public void call(Integer index) {
            // A null index is treated as tab 0; a negative index or the already-selected tab does
            // nothing, so tapping the first tab right after a rebuild is ignored.
            int useIndex = index != null ? index : 0;
            if(useIndex > -1 && selectedIndex != useIndex) {
                selectedIndex = index != null ? index : 0;
                // Example: with three tabs and tab 0 selected, tapping tab 2 gives tab 2 the blue
                // style, turns tabs 0 and 1 gray and shows _fragments.get(2).
                for (int i = 0; i < _holders.size(); i++) {
                    if(i == selectedIndex) {
                        _holders.get(i).changeStyle(_selectedColor, R.drawable.bg_blue_border, R.drawable.bg_blue, _whiteColor);
                    }
                    else {
                        // A background resource of 0 removes the tab's border background.
                        _holders.get(i).changeStyle(_normalColor, 0, R.drawable.bg_gray, _normalColor);
                    }
                }
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.contentView, _fragments.get(selectedIndex))
                        .commit();
            }
        }
    };

    /**
     * Binds one inflated header tab: icon, label and count badge. The click listener passes the
     * tab's fixed index to the action, and clicks before setClickAction is called are ignored.
     */
    private static class HeaderHolder {
        private View view;
        private TransformImage imgIcon;
        private TextView txtText;
        private TextView txtNumber;
        private Action1<Integer> clickAction;
        private int index;

        public HeaderHolder(View view, int index, int drawableId, String text, int number) {
            this.view = view;
            this.index = index;
            imgIcon = view.findViewById(R.id.imgIcon);
            txtText = view.findViewById(R.id.txtText);
            txtNumber = view.findViewById(R.id.txtNumber);
            txtText.setText(text);
            imgIcon.setImageResource(drawableId);
            txtNumber.setText(String.valueOf(number));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickAction != null)
                        clickAction.call(HeaderHolder.this.index);
                }
            });
        }

        public void setClickAction(Action1<Integer> clickAction) {
            this.clickAction = clickAction;
        }

        /**
         * The icon is tinted with the text color, so a tab's icon and label always change
         * together.
         */
        public void changeStyle(int txtColor, int viewResource, int numberResource, int numberColor) {
            txtText.setTextColor(txtColor);
            imgIcon.setTransformColor(txtColor);
            view.setBackgroundResource(viewResource);
            txtNumber.setTextColor(numberColor);
            txtNumber.setBackgroundResource(numberResource);
        }
    }

    /**
     * Same as the full overload with isPending set to false.
     */
    public static void startActivity(Context context, String postId, String groupId, boolean isExternalSource, boolean isEveryOne, boolean isHomePage) {
        startActivity(context, postId, groupId, isExternalSource, isEveryOne, false, isHomePage);
    }

    /**
     * Writes the extras read back in onCreateContentView; the keys in both places must stay
     * identical.
     */
    public static void startActivity(Context context, String postId, String groupId, boolean isExternalSource, boolean isEveryOne, boolean isPending, boolean isHomePage) {
        Intent starter = new Intent(context, SeePostActivity.class);
        starter.putExtra("$externalSource", isExternalSource);
        starter.putExtra("$isEveryone", isEveryOne);
        starter.putExtra("$isHomePage", isHomePage);
        starter.putExtra("$isPending", isPending);
        starter.putExtra("$groupId", groupId);
        starter.putExtra("$postId", postId);
        context.startActivity(starter);
    }
}
