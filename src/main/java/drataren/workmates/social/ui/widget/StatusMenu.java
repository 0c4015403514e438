/*
 * Builds a horizontal strip of status icons inside a scroll view, paired with a ViewPager that
 * holds one cover page per status, and keeps both on a shared current index. Scrolling the strip,
 * tapping an icon or swiping the pager each set that index; a stopped scroll snaps the strip so
 * the selected slot is centred. When the index changes, the chosen LeaveStatusType and a title go
 * to the delegate, and the pointer and cover container are tinted. setInitialize must run before
 * any scroll or selection, because those paths read the icon list by index. setDisplayCover slides
 * the menu wrapper in or out by animating its top margin.
 */
package drataren.workmates.social.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.LeaveStatusUIModel;
import drataren.workmates.social.models.LeaveTypeDisplayConfig;
import drataren.workmates.social.models.constants.LeaveStatusType;

public class StatusMenu extends RelativeLayout {

    /**
     * Supplies three parallel arrays: icon drawables, cover drawables and colour resources. Covers
     * and colours are read by icon position, so each needs at least as many entries as there are
     * icons.
     */
    public interface OnInitialize {
        int[] setIcons();

        int[] setCovers();

        int[] getColors();
    }

    // a finger-sized icon (its 24 dp picture inside 8 dp of padding); the slot stays 56 dp
    private final int DEFAULT_SIZE = 40;
    /**
     * Margin in dp on each side of an icon, so neighbours sit two margins apart and one slot is
     * size plus twice this.
     */
    private final int DEFAULT_MARGIN = 8;

    /**
     * Set as a side effect of _getStatusResult and passed to the delegate with the type.
     */
    private String _title;
    private Context _context;
    private StoppedHandlerScrollView _scrollView;
    private LayoutInflater _inflater;
    private View _mainView;
    private int[] _icons;
    private int[] _colors;
    private ImageView _imgPointer;
    private Delegate _onSelectionChanged;
    /**
     * Index of the highlighted icon, shared by the scroll, click and pager paths.
     */
    private int _currentIndex = 0;
    /**
     * _size and _margin are pixel values converted from dp, and all slot arithmetic uses them.
     */
    private int _size;
    private int _margin;
    private LinearLayout _viewBox;
    /**
     * Icons in slot order, so list position equals the tag set on each icon.
     */
    private ArrayList<ImageView> _imgData;
    /**
     * Index last reported to the delegate; -1 ensures the first selection always counts as a
     * change.
     */
    private int _previousIndex = -1;
    private ViewPager _viewPage;
    /**
     * Full display width in pixels rather than this view's width; it is used to centre the end
     * icons.
     */
    private int _width;
    private LinearLayout _viewCoverPictureContainer;
    private StatusMenuAdapter _adapter = new StatusMenuAdapter();
    private LinearLayout _viewCoverGroup;
    private int _height;
    private LinearLayout _viewMenuWrapper;
    /**
     * Makes setDisplayCover ignore calls while a slide is still running.
     */
    private boolean _isAnimating = false;

    /**
     * Serves one page per status, in icon order; each page is either a full-bleed cover image or
     * an inflated layout showing the icon on a colour.
     */
    public class StatusMenuAdapter extends PagerAdapter {

        private List<LeaveStatusUIModel> _list = new ArrayList<>();

        @Override
        public int getCount() {
            return _list.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Each page object is its own view, which is what isViewFromObject relies on, so
            // removing the object removes the page.
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LeaveStatusUIModel models = _list.get(position);

            // showImage picks the cover picture; otherwise the icon is drawn on the model's
            // background colour.
            if (models.showImage) {
                ImageView imgView = new ImageView(_context);
                imgView.setAdjustViewBounds(true);
                imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                imgView.setBackgroundResource(models.bgImage);
                container.addView(imgView);
                return imgView;
            }

            View layout = LayoutInflater.from(container.getContext()).inflate(R.layout.view_leave_status_item, container, false);

            ImageView imgStatus = layout.findViewById(R.id.imgStatus);
            imgStatus.setBackgroundResource(models.imgIcon);
            layout.setBackgroundColor(models.bgColor);
            container.addView(layout);

            return layout;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        /**
         * Inserts at the given position and notifies the pager; setInitialize passes increasing
         * counts, so each call appends.
         */
        public void addImageResource(LeaveStatusUIModel imgId, int position) {
            _list.add(position, imgId);
            notifyDataSetChanged();
        }
    }

    public StatusMenu(final Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        _inflater = LayoutInflater.from(getContext());
        // Inflating with this as root attaches the layout directly to this view, so later
        // findViewById calls search it.
        _mainView = _inflater.inflate(R.layout.status_menu_view, this);
        _viewBox = _mainView.findViewById(R.id.viewBox);
        _imgPointer = findViewById(R.id.imgPointer);
        _viewCoverPictureContainer = findViewById(R.id.viewCoverPictureContainer);
        _viewCoverGroup = findViewById(R.id.viewCoverGroup);
        _viewCoverGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Height is only known after layout, so it is refreshed on every global layout
                // pass.
                _height = _viewCoverGroup.getHeight();
            }
        });

        _size = _getPixels(DEFAULT_SIZE);
        _margin = _getPixels(DEFAULT_MARGIN);

        _imgData = new ArrayList<>();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        _width = display.getWidth();

        _scrollView = _mainView.findViewById(R.id.scrollView);
        _scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Every scroll change, including those from the animator and from scrollTo,
                // recomputes the selected index.
                int x = _scrollView.getScrollX();

                _scrollView.requestFocus();
                _updateSelected(x);
            }
        });

        _scrollView.setOnScrollStoppedListener(new StoppedHandlerScrollView.OnScrollStoppedListener() {
            @Override
            public void onScrollStopped() {
                // Scroll type forces the snap animation even when the index did not change, so the
                // strip always settles centred on a slot.
                _animationToIndex(_currentIndex, ChangeType.Scroll);
            }
        });

        _viewPage = findViewById(R.id.viewPager);
        _viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Sets the index before animating, so the callback and snap use the page the user
                // swiped to.
                _updateIndex(position);
                _animationToIndex(position, ChangeType.Scroll);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        _viewMenuWrapper = findViewById(R.id.viewMenuWrapper);
    }

    /**
     * Maps scroll offset to icon index. Each slot is _size + 2*_margin wide and x is shifted by
     * half a slot, so the nearest icon wins. At 1 px per dp with the defaults, the slot is
     * 40 + 16 = 56; x = 27 gives 55/56 = 0 and x = 28 gives 56/56 = 1.
     */
    private void _updateSelected(int x) {
        int step = x + (_size + (_margin * 2)) / 2;
        int index = (step / (_size + (_margin * 2)));

        // Only on a change is the old icon dimmed and the new one brightened, so at most one icon
        // is at full alpha.
        if (index != _currentIndex) {
            _imgData.get(_currentIndex).setAlpha(0.3f);

            _updateIndex(index);
            _imgData.get(_currentIndex).setAlpha(1.0f);

            Log.i("Index", String.valueOf(index));
        }
    }

    private void _setActiveSelection(int index) {
        _imgData.get(index).setAlpha(1.0f);
    }

    private void _updateIndex(int index) {
        _currentIndex = (index);
    }

    /**
     * Runs when the index differs from the last reported one, or on any scroll-triggered snap; a
     * Click with an unchanged index does nothing.
     */
    private void _animationToIndex(int index, ChangeType type) {
        if (_previousIndex != _currentIndex || type == ChangeType.Scroll) {
            if (_previousIndex != _currentIndex) {
                // Recorded before the callback, so each new index is reported once even though the
                // following animation fires more scroll events.
                _previousIndex = _currentIndex;
                if (_onSelectionChanged != null) {
                    _onSelectionChanged.execute(_getStatusResult(), _title);
                    // The pager is moved only when a delegate is set, because the call sits inside
                    // that check.
                    _viewPage.setCurrentItem(_currentIndex);
                }
            }

            // Target offset is index times the slot width; at 1 px per dp with the defaults, index
            // 3 gives 3 * 56 = 168.
            int animationX = index * (_size + (_margin * 2));

            // The animator calls setScrollX each frame for 500 ms, and each step goes back through
            // the scroll listener.
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(_scrollView, "scrollX", animationX).setDuration(500);
            objectAnimator.start();
        }
    }

    /**
     * Uses the same slot order as _getStatusResult; any type not listed falls back to slot 0.
     */
    private int _convertStatusTypeToMenuIndex(LeaveStatusType type) {
        switch (type) {
            case OutOfOffice:
                return 0;
            case Sick:
                return 1;
            case Remote:
                return 2;
            case Vacation:
                return 3;
            case BusinessTrip:
                return 4;
            case Parental:
                return 5;
        }

        return 0;
    }

    //region Private

    private int _getPixels(int size) {
        // Converts dp to pixels by screen density, truncating; at density 2.0, 40 dp becomes 80
        // px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, _context.getResources().getDisplayMetrics());
    }

    private LeaveStatusType _getStatusResult() {
        // Parental is the default, so it covers index 5 and any index outside 0–4.
        LeaveStatusType type = LeaveStatusType.Parental;
        _title = "Parental Leave";

        int currentIndex = _currentIndex;

        switch (currentIndex) {
            case 0:
                type = LeaveStatusType.OutOfOffice;
                _title = "Out Of Office";
                break;
            case 1:
                type = LeaveStatusType.Sick;
                _title = "Sick";
                break;
            case 2:
                type = LeaveStatusType.Remote;
                _title = "Remote";
                break;
            case 3:
                type = LeaveStatusType.Vacation;
                _title = "Vacation";
                break;
            case 4:
                type = LeaveStatusType.BusinessTrip;
                _title = "Business Trip";
                break;
            case 5:
                break;
        }

        LeaveTypeDisplayConfig config = SocialItemUIHelper.getLeaveDisplayConfig(type);

        // Tints the pointer and cover container with the type's primary colour, so each call
        // changes the UI as well as returning the type.
        _imgPointer.setColorFilter(config.iconPrimaryColor);
        _viewCoverPictureContainer.setBackgroundColor(config.iconPrimaryColor);

        return type;
    }

    /**
     * Reports without touching _previousIndex; callers that need the report recorded set it
     * themselves. With no delegate, no tint is applied either.
     */
    private void _fireCallback() {
        if (_onSelectionChanged != null)
            _onSelectionChanged.execute(_getStatusResult(), _title);
    }

    public void setInitialize(OnInitialize initialize) {
        _icons = initialize.setIcons();
        _colors = initialize.getColors();

        int[] covers = initialize.setCovers();

        boolean workmatesStaticPostStyleEnabled = SettingHelper.INSTANCE.isWorkmatesStaticPostStyleEnabled();
        int count = 0;
        // count is both the slot index and the tag read back by the click handler.
        for (final Integer icon : _icons) {
            ImageView imgStatus = new ImageView(_context);
            imgStatus.setImageDrawable(_context.getResources().getDrawable(icon, null));
            imgStatus.setPadding(_getPixels(8), _getPixels(8), _getPixels(8), _getPixels(8));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(_size, _size);
            // The first icon has no left margin and the last no right one, so icon i starts
            // exactly i slots from the strip's start.
            layoutParams.setMargins((count == 0) ? 0 : _margin, 0, (count == _icons.length - 1) ? 0 : _margin, 0);

            // Only the first icon starts at full alpha, which matches _currentIndex starting at 0.
            if (count >= 1)
                imgStatus.setAlpha(0.3f);

            imgStatus.setLayoutParams(layoutParams);
            imgStatus.setTag(count);

            LeaveStatusUIModel model = new LeaveStatusUIModel();
            model.imgIcon = icon;
            model.bgImage = covers[count];
            // When the static post style setting is on, pages show the coloured icon layout
            // instead of the cover image.
            model.showImage = !workmatesStaticPostStyleEnabled;
            model.bgColor = getResources().getColor(_colors[count], null);

            _adapter.addImageResource(model, count);

            imgStatus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = (Integer) view.getTag();

                    if (index != _currentIndex) {
                        _updateIndex(index);
                        _animationToIndex(index, ChangeType.Click);
                    }
                }
            });

            _viewBox.addView(imgStatus);
            _imgData.add(imgStatus);

            count++;
        }

        // The adapter is attached after every page is added, so the pager sees the full count at
        // once.
        _viewPage.setAdapter(_adapter);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) _viewBox.getLayoutParams();
        // Half the screen minus half an icon centres slot 0 at scroll 0; e.g. width 1080 and size
        // 80 give 500 px per side.
        int margin = (_width / 2) - (_size / 2);
        layoutParams.setMargins(margin, 0, margin, 0);
    }

    //endregion

    //region Public Method

    public void setSelectionChange(Delegate onSelectionChanged) {
        _onSelectionChanged = onSelectionChanged;
    }

    /**
     * setSize and setMargin take dp; call them before setInitialize so the built icons and the
     * index arithmetic use the same values.
     */
    public void setSize(int size) {
        _size = _getPixels(size);
    }

    public void setMargin(int margin) {
        _margin = _getPixels(margin);
    }

    /**
     * The scrollTo is posted so it runs after layout; _updateSelected uses the same offset, so the
     * index becomes the target at once.
     */
    public void _setMenuByIndex(int index) {
        int x = index * (_size + (_margin * 2));

        final int scrollX = x;
        _scrollView.post(new Runnable() {
            @Override
            public void run() {
                _scrollView.scrollTo(scrollX, 0);
            }
        });

        _updateSelected(x);
        // Marking the index as reported stops the snap that follows the posted scroll from
        // reporting it again.
        _previousIndex = _currentIndex;
        _fireCallback();
        // The pager is synced here whether or not a delegate is set.
        _viewPage.setCurrentItem(_currentIndex);
    }

    public void setMenuByType(LeaveStatusType type) {
        _setMenuByIndex(_convertStatusTypeToMenuIndex(type));
    }

    public void setDisplayCover(boolean display) {
        if (_isAnimating)
            return;
        _isAnimating = true;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) _viewMenuWrapper.getLayoutParams();

        // Two dp stay visible when hidden; e.g. a 120 px wrapper at density 2.0 moves by 116 px.
        int dropHeight = _viewMenuWrapper.getHeight() - _getPixels(2);
        // Showing animates the top margin from minus dropHeight up to 0, and hiding reverses it.
        ValueAnimator animator = display ?
                ValueAnimator.ofInt(-dropHeight, 0) :
                ValueAnimator.ofInt(0, -dropHeight);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                params.topMargin = value;
                _viewMenuWrapper.setLayoutParams(params);
            }
        });
        animator.setDuration(250);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clearing the flag only at the end keeps overlapping slides from starting on
                // stale layout params.
                _isAnimating = false;

            }
        });
        animator.start();

        // Close Keyboard
        if (display)
            UIHelper.hideKeyboard(_context, _mainView);
    }

    /**
     * The keyboard is hidden only when the cover is shown; GONE removes the group from layout
     * entirely.
     */
    public void showCoverPicture(boolean display) {
        if (display) {
            UIHelper.hideKeyboard(_context, _mainView);
        }
        _viewCoverGroup.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    //endregion

    private enum ChangeType {
        /**
         * Scroll forces the snap animation even when the index is unchanged; Click animates only
         * on a new index.
         */
        Scroll, Click
    }
}
