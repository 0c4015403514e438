/*
 * Shows a full-screen page of leave statuses: a horizontal menu of status icons above a pager with
 * one fragment per status, with the background colored to match the selected status. On creation
 * it lays out the views and sets up a subscription that combines leave records with organization
 * people. Only the first emission builds the icons, pages and colors and then plays staggered
 * entry animations. Menu taps, menu scroll stops and pager swipes all go through _pageChanged,
 * which uses the shared _currentPosition and _previousPosition to keep the selected icon, scroll
 * offset, background, status bar color and pager page in step. Closing plays a chain of exit
 * animations whose last step finishes the activity.
 */
package drataren.workmates.people.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleLeave;
import drataren.workmates.people.store.PeopleLeaveStore;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.ui.AdjacentPagerAdapter;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.constants.LeaveStatusType;
import drataren.workmates.social.ui.widget.StoppedHandlerScrollView;

import rx.Observable;
import rx.functions.Func2;

public class PeopleOutActivity extends ProcessActivity {
    /**
     * Drawable ids for the menu icons, one per bound status; index i matches _backgroundColors,
     * the pager page and the container tagged i.
     */
    private List<Integer> _icons = new ArrayList<>();
    private List<Integer> _backgroundColors = new ArrayList<>();
    /**
     * Index of the menu item currently shown as selected; it starts at 0, which the entry
     * animation selects once it ends.
     */
    private int _previousPosition = 0;
    private int _currentPosition = 0;
    private int _windowWidth = 0;
    private int _windowHeight = 0;
    /**
     * The raw sizes in this group are replaced in _initValues through UIHelper.convertPxToDp with
     * the display metrics, so they must be read only after onCreateContentView has called it.
     */
    private int _margin = 10;
    private int _imgSize = 20 ;
    private int _containerSize = 40;
    /**
     * Set by _setMenuAnimation to 50 times one more than the number of menu items, e.g. 200 for
     * three items, and used as the start offset of the pager's entry and exit slides.
     */
    private int _animOffset = 0;
    private int _animDuration = 500;
    /**
     * Alpha of unselected menu items; _startOpacity is where entry fades begin and exit fades end,
     * and _endOpacity is used for the selected item and the visible pager.
     */
    private float _opacity = 0.3f;
    private float _startOpacity = 0.1f;
    private float _endOpacity = 1.0f;

    /**
     * Menu indices whose containers already got a top margin of _containerSize, so the margin is
     * applied once per index and _setMenuMargin knows which ones to reset.
     */
    private List<Integer> _lstMarginIndex = new ArrayList<>();
    private List<RelativeLayout> _lstImageContainers = new ArrayList<>();
    private AdjacentPagerAdapter _adjacentPagerAdapter;

    private LinearLayout _peopleOutContainer;
    private ImageView _imgClose;
    private LinearLayout _viewBox;
    private StoppedHandlerScrollView _menuScrollView;
    private ViewPager _viewPager;

    /**
     * Fires when the menu scroll view settles, so dragging the menu selects whichever item the
     * offset lands on.
     */
    private StoppedHandlerScrollView.OnScrollStoppedListener _onScrollStoppedListener = new StoppedHandlerScrollView.OnScrollStoppedListener() {
        @Override
        public void onScrollStopped() {
            // Turns the horizontal scroll offset into the nearest menu index, where each slot is one
            // container plus a margin on both sides. With sizes of 40 and 10, a slot is 60 wide,
            // so scrollX 140 gives (140 + 10) / 60 = 2. Results past the last container are
            // clamped to the last index.
            int currentIndex = (_menuScrollView.getScrollX() + _margin)/ (_containerSize + (_margin*2));
            if (currentIndex >= _lstImageContainers.size()) {
                currentIndex = _lstImageContainers.size() - 1;
            }
            _currentPosition = currentIndex;
            _pageChanged(_currentPosition);
        }
    };

    /**
     * Only page selection is handled; swipes go through the same _pageChanged path as menu taps.
     */
    private ViewPager.OnPageChangeListener _onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            _pageChanged(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener _onCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _exit();
        }
    };

    /**
     * Set on the first data emission so the menu and pages are built only once; later emissions
     * are ignored and no new data source is created.
     */
    private boolean _hasFirstBindData;
    private SubscriptionInfo<Collection<LeaveStatusType>> _dataView;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        setContentView(R.layout.people_out_activity);
        // _initValues must run before any size is used below, since it converts _margin, _imgSize
        // and _containerSize and reads the window size.
        _initValues();

        _peopleOutContainer = (LinearLayout) findViewById(R.id.peopleOutContainer);
        _menuScrollView = (StoppedHandlerScrollView) findViewById(R.id.scrollView);
        _menuScrollView.setOnScrollStoppedListener(_onScrollStoppedListener);

        _viewBox = (LinearLayout) findViewById(R.id.viewBox);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) _viewBox.getLayoutParams();
        // A height of 2.5 containers leaves room for a container pushed down by a top margin of
        // one container size, e.g. 40 + 40 = 80 within 100.
        layoutParams.height = (int)(_containerSize * 2.5f);
        // Pads the menu on both sides by half the window width minus half the icon size; with a
        // width of 1080 and an icon of 20, each side gets 530.
        int margin = (_windowWidth/ 2) - (_imgSize/2) ;
        layoutParams.setMargins(margin, 0, margin, 0);
        _viewBox.setLayoutParams(layoutParams);

        _viewPager = (ViewPager) findViewById(R.id.viewPager);
        _adjacentPagerAdapter = new AdjacentPagerAdapter(getSupportFragmentManager());
        _viewPager.addOnPageChangeListener(_onPageChangeListener);
        // Pages are not clipped to the padding and sit 30 pixels apart.
        _viewPager.setClipToPadding(false);
        _viewPager.setPageMargin(30);

        _imgClose = (ImageView) findViewById(R.id.btnCancel);
        _imgClose.setOnClickListener(_onCloseListener);

        _dataView = new SubscriptionInfo<Collection<LeaveStatusType>>() {

            private TempPeopleStore _peopleStore = StoreFactory.get(TempPeopleStore.class);
            private PeopleLeaveStore _peopleLeaveStore = StoreFactory.get(PeopleLeaveStore.class);

            @Override
            protected Observable<Collection<LeaveStatusType>> createDataSource() {
                // Once bound, no new source is produced, so the activity keeps the first set of
                // statuses.
                if (_hasFirstBindData)
                    return null;

                // combineLatest recomputes the status set whenever either the leave records or the
                // people map emits, once both have emitted at least once.
                return Observable.combineLatest(_peopleLeaveStore.peopleLeaves, PeopleHelper.obsOrgPeople(), new Func2<ImmutableSet<PeopleLeave>, Map<String, People>, Collection<LeaveStatusType>>() {
                    @Override
                    public Collection<LeaveStatusType> call(ImmutableSet<PeopleLeave> peopleLeaves, Map<String, People> peoplesDic) {
                        Collection<LeaveStatusType> _leaveStatusTypes = new ArrayList<>();
                        // Collects the statuses of people who are non-null, on leave and active;
                        // the contains check keeps each status once.
                        for(People people : peoplesDic.values()){
                            if(people != null && people.isOnLeave() && people.isActiveUser() && !_leaveStatusTypes.contains(people.leaveStatus)){
                                _leaveStatusTypes.add(people.leaveStatus);
                            }
                        }

                        // Adds statuses from leave records that the people pass did not already
                        // contribute.
                        for (PeopleLeave peopleLeave : peopleLeaves) {
                            if(!_leaveStatusTypes.contains(peopleLeave.status)){
                                _leaveStatusTypes.add(peopleLeave.status);
                            }
                        }
                        return _leaveStatusTypes;
                    }
                });

            }

            @Override
            protected void onDataChanging(Collection<LeaveStatusType> data) {
                // Building and animating happen in the same step, so the animations always find
                // the containers just created.
                if (_hasFirstBindData == false) {
                    _hasFirstBindData = true;
                    _initBindData(data);
                    _initAnimations();
                }
            }
        };

    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{_dataView};
    }

    private void _initValues() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        _margin = UIHelper.convertPxToDp(metrics, _margin);
        _imgSize = UIHelper.convertPxToDp(metrics, _imgSize);
        _containerSize = UIHelper.convertPxToDp(metrics, _containerSize);

        Point p = UIHelper.getWindowSize(this);
        _windowWidth = p.x;
        _windowHeight = p.y;
    }

    private void _initBindData(Collection<LeaveStatusType> leaveStatusTypes){
        int i = 0;
        // Walking the enum values instead of the collection puts menu items in enum declaration
        // order, whatever order the statuses arrived in.
        LeaveStatusType[] leaveStatusTypeList = LeaveStatusType.values();
        for (LeaveStatusType leaveStatusType : leaveStatusTypeList) {
            if(leaveStatusTypes.contains(leaveStatusType)) {

                _addBackGroundAndIconByStatusType(leaveStatusType);

                // This guard passes only when the switch added an icon for this status, so a
                // status with no case adds nothing and i stays aligned across icons, colors, pages
                // and containers.
                if (_icons.size() > i) {
                    PeopleOutFragment peopleOutPagerFragment = PeopleOutFragment.buildFragment(leaveStatusType);
                    _adjacentPagerAdapter.addFragment(peopleOutPagerFragment);
                    _createImageView(i, _icons.get(i));
                    i++;
                }
            }
        }
        // The adapter is attached only after all fragments have been added.
        _viewPager.setAdapter(_adjacentPagerAdapter);
    }

    private void _addBackGroundAndIconByStatusType(LeaveStatusType leaveStatusType){
        Resources resources = getResources();
        // Adds exactly one icon and one color for each status that has a case; any other status
        // adds neither.
        switch (leaveStatusType){
            case OutOfOffice:
                _icons.add(R.drawable.status_ooo);
                _backgroundColors.add(resources.getColor(R.color.background_out_of_office));
                break;
            case Parental:
                _icons.add(R.drawable.status_maternity);
                _backgroundColors.add(resources.getColor(R.color.background_matenity));
                break;
            case Vacation:
                _icons.add(R.drawable.status_vacation);
                _backgroundColors.add(resources.getColor(R.color.background_vacation));
                break;
            case Remote:
                _icons.add(R.drawable.status_remote);
                _backgroundColors.add(resources.getColor(R.color.background_remote));
                break;
            case Sick:
                _icons.add(R.drawable.status_sick);
                _backgroundColors.add(resources.getColor(R.color.background_social_sick));
                break;
            case BusinessTrip:
                _icons.add(R.drawable.status_business);
                _backgroundColors.add(resources.getColor(R.color.background_social_business));
                break;
        }
    }

    private void _initAnimations() {
        // With no statuses bound there is nothing to animate and no color at index 0 to apply.
        if(CollectionHelper.isEmpty(_lstImageContainers)){
            return;
        }

        _setBackgroundColor(_currentPosition);
        _setWindowAnimation();
        _setMenuAnimation();
        _setViewPagerAnimation();
    }

    private void _setWindowAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition enterTransition = new Fade();
            enterTransition.setDuration(100);
            getWindow().setEnterTransition(enterTransition);
        }
    }

    /**
     * Each item starts its drop-in 50 ms after the previous one (50, 100, 150 and so on), while
     * its fade starts at once; fillAfter keeps each item at its final offset.
     */
    private void _setMenuAnimation() {
        Animation anim;
        int delay = 50;
        int i= 0;
        int listSize = _lstImageContainers.size();
        for (final RelativeLayout imgView : _lstImageContainers) {
            anim = new AnimationSet(false);
            anim.setFillAfter(true);
            ((AnimationSet) anim).addAnimation(_getAlphaAnimation(_startOpacity, _opacity, 0, _animDuration));
            ((AnimationSet) anim).addAnimation(_getTranslateAnimation(-_containerSize, _containerSize, delay, _animDuration, new
                    BounceInterpolator()));
            // Only the last item, whose animation starts latest and so finishes last, gets the
            // listener that switches the menu to its resting layout.
            if(i == listSize - 1){
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Sets every item to the unselected alpha and top margin, then selects and
                        // scrolls to _previousPosition, which is 0 on first entry.
                        for (int i = listSize - 1; i >= 0; i--) {
                            _scaleAnimation(i);
                        }

                        _setMenuPageSelected(_previousPosition);
                        _scrollToMenuPage(_previousPosition);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            imgView.startAnimation(anim);
            delay += 50;
            i++;
        }
        _animOffset = delay;
    }

    private void _setViewPagerAnimation() {
        Animation anim;
        anim = new AnimationSet(false);
        // The pager fades in and slides up from a full window height below, waiting _animOffset so
        // it follows the menu's staggered starts.
        anim.setFillAfter(true);
        ((AnimationSet) anim).addAnimation(_getAlphaAnimation(_startOpacity, _endOpacity, _animOffset, _animDuration));
        ((AnimationSet) anim).addAnimation(_getTranslateAnimation(_windowHeight, 0, _animOffset, _animDuration, null));
        _viewPager.startAnimation(anim);
    }

    private void _exit() {
        // With no menu items the activity finishes without exit animations.
        if(CollectionHelper.isEmpty(_lstImageContainers)){
            _exitWindowAnimation();
            return;
        }

        // The selected item shrinks first; only when that ends are the margins reset and the menu
        // and pager exit animations started.
        View view = _lstImageContainers.get(_currentPosition);
        view.setAlpha(_opacity);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.people_out_zoom_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                _setMenuMargin();
                _setExitMenuAnimation();
                _setExitViewPagerAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(anim);
    }

    private void _setExitMenuAnimation() {
        Animation anim;
        int delay = 50;
        for (final RelativeLayout imgView : _lstImageContainers) {
            anim = new AnimationSet(false);
            // Items leave in the same 50 ms steps, moving up from one container size to minus one
            // while fading back to _startOpacity.
            anim.setFillAfter(true);
            ((AnimationSet) anim).addAnimation(_getTranslateAnimation(_containerSize, -_containerSize, delay, _animDuration, new
                    BounceInterpolator()));
            ((AnimationSet) anim).addAnimation(_getAlphaAnimation(_opacity, _startOpacity, 0, _animDuration));
            imgView.startAnimation(anim);
            delay += 50;
        }
    }

    private void _setExitViewPagerAnimation() {
        Animation anim;
        anim = new AnimationSet(false);
        // The pager slides down by the window height after _animOffset, and the end of this
        // animation is what finishes the activity.
        anim.setFillAfter(true);
        ((AnimationSet) anim).addAnimation(_getAlphaAnimation(_endOpacity, _opacity, 0, _animDuration));
        ((AnimationSet) anim).addAnimation(_getTranslateAnimation(0, _windowHeight, _animOffset, _animDuration, null));
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                _exitWindowAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        _viewPager.startAnimation(anim);
    }

    private Animation _getAlphaAnimation(float fromAlpha, float toAlpha, int startOffset, int duration){
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setStartOffset(startOffset);
        alphaAnimation.setDuration(duration);
        return alphaAnimation;
    }

    private Animation _getTranslateAnimation(int fromYDelta, int toYDelta, int startOffset, int duration, Interpolator interpolator){
        // Only the vertical delta moves and x stays at 0; a null interpolator leaves the
        // animation's default in place.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, 0.0F, fromYDelta, toYDelta);
        translateAnimation.setStartOffset(startOffset);
        translateAnimation.setDuration(duration);
        if(interpolator != null){
            translateAnimation.setInterpolator(interpolator);
        }
        return translateAnimation;
    }

    private void _createImageView(int tag, int drawableID) {
        RelativeLayout container = new RelativeLayout(this);
        container.setBackgroundResource(R.drawable.people_status_out_shape);

        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(_containerSize, _containerSize);
        containerParams.setMargins(_margin, 0, _margin, 0);
        container.setLayoutParams(containerParams);
        // The tag is the item's index, read back by the click listener to choose the page.
        container.setTag(tag);

        ImageView imgView = new ImageView(this);
        imgView.setImageResource(drawableID);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(_imgSize, _imgSize);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        imgView.setLayoutParams(params);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tag that cannot be parsed yields -1, and the click is then ignored.
                int pos = StringHelper.parseInteger(v.getTag(), -1);
                if(pos > -1) {
                    _pageChanged(pos);
                }
            }
        });

        container.addView(imgView);
        _viewBox.addView(container);
        _lstImageContainers.add(container);
    }

    /**
     * Updates _currentPosition, and when it differs from _previousPosition, unselects the old
     * item, applies the new color, scrolls the menu, selects the new item and moves the pager,
     * then records the new position. A call with an unchanged position does nothing further.
     */
    private void _pageChanged(int currentPosition){
        _currentPosition = currentPosition;
        if(_previousPosition != _currentPosition) {
            if(_previousPosition > -1) {
                _setMenuPageUnSelected(_previousPosition);
            }
            _setBackgroundColor(_currentPosition);
            _scrollToMenuPage(_currentPosition);
            _setMenuPageSelected(_currentPosition);
            _viewPager.setCurrentItem(_currentPosition);
            _previousPosition = _currentPosition;
        }
    }

    private void _scaleAnimation(int pos){
        View view = _lstImageContainers.get(pos);
        view.setAlpha(_opacity);
        _addMarginIndex(pos,view);
        // A scale from 1 to 1 changes nothing visually; starting it replaces the animation on the
        // view, including the filled-after entry animation.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f);
        view.startAnimation(scaleAnimation);
    }

    private void _setMenuPageUnSelected(int pos){
        View selectedView = _lstImageContainers.get(pos);
        selectedView.setAlpha(_opacity);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.people_out_zoom_out);
        selectedView.startAnimation(anim);
    }

    private void _setMenuPageSelected(int pos){
        View selectedView = _lstImageContainers.get(pos);
        selectedView.setAlpha(_endOpacity);
        // Adds the top margin if this index lacks it, then full alpha and the zoom-in animation
        // resource mark the item as selected.
        _addMarginIndex(pos,selectedView);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.people_out_zoom_in);
        selectedView.startAnimation(anim);
    }

    private void _addMarginIndex(int pos, View view){
        if(!_lstMarginIndex.contains(pos)){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = _containerSize;
            view.setLayoutParams(layoutParams);
            _lstMarginIndex.add(pos);
        }
    }

    private void _setBackgroundColor(int pos){
        // Uses the same index into _backgroundColors, so pos must be below the number of bound
        // statuses.
        _peopleOutContainer.setBackgroundColor(_backgroundColors.get(pos));
        UIHelper.updateStatusBarColor(getWindow(), _backgroundColors.get(pos));
    }

    private void _scrollToMenuPage(int pos) {
        // Targets an item by its slot: half a container plus pos slots, each one container and two
        // margins wide. With sizes 40 and 10, pos 2 gives 20 + 2 * 60 = 140, which the scroll-stop
        // formula maps back to 2.
        int scrollTo = (_containerSize / 2) + pos * (_containerSize + _margin * 2);
        // Animates scrollX over _animDuration instead of jumping to the target.
        ObjectAnimator.ofInt(_menuScrollView, "scrollX", scrollTo).setDuration(_animDuration).start();
    }

    private void _setMenuMargin(){
        // Clears the top margin on every index that received one, before the exit animations move
        // the items.
        for (Integer pos : _lstMarginIndex) {
            if(pos == null){
                continue;
            }
            View view = _lstImageContainers.get(pos);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = 0;
            view.setLayoutParams(layoutParams);
        }
    }

    private void _exitWindowAnimation() {
        // finishAfterTransition lets the window's exit transition run on Lollipop and later; older
        // versions simply finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * Starts this activity from any context, with no extras.
     */
    public static void startActivity(Context context){
        Intent intent = new Intent(context, PeopleOutActivity.class);
        context.startActivity(intent);
    }
}
