/*
 * A home screen widget that pages through social items in a looping ViewPager. Around the pager it
 * has a dot indicator, a header, add actions, a loading state and an empty state. The host
 * supplies the adapter, the widget type and the click callbacks, then feeds lists through
 * setDataSource, which decides which of these parts are visible. setAdapter must come before
 * setDataSource or any page change, because both use the adapter without a null check. Header taps
 * go to the header callback, and both add views go to the action callback; each callback receives
 * the current widget type.
 */
package drataren.workmates.home.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import drataren.workmates.R;
import drataren.workmates.home.ui.HomeWidgetView.WidgetActionType;
import drataren.workmates.shared.listener.PageChangeListener;
import drataren.workmates.shared.ui.recyclerView.InfinitePagerAdapter;
import drataren.workmates.shared.ui.view.IndicatorDotBar;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.item.SocialItem;

import rx.functions.Action1;

public class NewHomeWidgetView extends FrameLayout {
    private final View _addView;
    private final View _emptyView;
    private final IndicatorDotBar _indDotBar;
    private final ViewPager _viewPager;
    private final View _headerView;
    private final LoadingLayout _loadingView;
    private final PageChangeListener _pageChangeListener;
    private final View _bgHeaderView;
    private final View _addActionView;
    private final ImageView _imgEmpty;
    private final TextView _txtTitle;
    private final TextView _txtEmpty;
    private final TextView _txtAction;
    private final ImageView _imgAction;
    private final TextView _txtEmptyDesc;
    private final TextView _txtEmptyAction;

    /**
     * Last list accepted by setDataSource. The next list is compared against it to choose between
     * an in-place refresh and a full reset.
     */
    private List<SocialItem> _data;
    private InfinitePagerAdapter<SocialItem> _adapter;
    private WidgetActionType _actionType;
    /**
     * Set by showAddView, but read only during a full reset in setDataSource, so call showAddView
     * before feeding data.
     */
    private boolean _hasAdd;

    private Action1<WidgetActionType> _headerAction;
    private Action1<WidgetActionType> _action;
    /**
     * Rebuilt from scratch on each draw so it matches the view's current width and height.
     */
    private final Path _path;
    private final float _radius;

    public NewHomeWidgetView(@NonNull Context context) {
        this(context, null);
    }

    public NewHomeWidgetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewHomeWidgetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_new_home_widget, this);
        _addView = findViewById(R.id.addView);
        _emptyView = findViewById(R.id.emptyView);
        _indDotBar = findViewById(R.id.indDotBar);
        _viewPager = findViewById(R.id.viewPager);
        _headerView = findViewById(R.id.headerView);
        _loadingView = findViewById(R.id.loadingView);
        _bgHeaderView = findViewById(R.id.bgHeaderView);
        _addActionView = findViewById(R.id.addActionView);
        _txtTitle = findViewById(R.id.txtTitle);
        _txtEmpty = findViewById(R.id.txtEmpty);
        _imgEmpty = findViewById(R.id.imgEmpty);
        _txtAction = findViewById(R.id.txtAction);
        _imgAction = findViewById(R.id.imgAction);
        _txtEmptyDesc = findViewById(R.id.txtEmptyDesc);
        _txtEmptyAction = findViewById(R.id.txtEmptyAction);

        _path = new Path();
        // Corner radius of 8 dp converted to pixels, used for all four corners.
        _radius = UIHelper.convertDpToPx(getResources(), 8f);

        if (attrs != null) {
            // The title, empty text, empty description and empty image come from the view's XML
            // attributes, read by styleable index. getResourceId returns 0 when the image
            // attribute is absent.
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NewHomeWidgetView);
            _txtTitle.setText(typedArray.getString(4));
            _txtEmpty.setText(typedArray.getString(0));
            _txtEmptyDesc.setText(typedArray.getString(1));
            _imgEmpty.setImageResource(typedArray.getResourceId(2, 0));
            // Recycled once read, as TypedArray requires.
            typedArray.recycle();
        }

        _pageChangeListener = new PageChangeListener(_viewPager) {
            @Override
            public void onPageSelected(int i) {
                super.onPageSelected(i);
                // The looping adapter's pager position is mapped back to an index in the data
                // list, so the selected dot stays within the item count.
                _indDotBar.setCurrentItem(_adapter.getRealPosition(getCurrentPosition()));
            }
        };
        _viewPager.addOnPageChangeListener(_pageChangeListener);
        _headerView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (_headerAction != null)
                    _headerAction.call(_actionType);
            }
        });
        _addView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (_action != null)
                    _action.call(_actionType);
            }
        });
        _addActionView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (_action != null)
                    _action.call(_actionType);
            }
        });

        // The loading animation runs until the first list that differs from the stored one
        // arrives.
        _loadingView.startAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clip the widget to rounded corners
        if (_path != null) {
            _path.reset();
            // The eight values are the x and y radii for each of the four corners, all equal here.
            _path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()),
                    new float[]{_radius, _radius, _radius, _radius, _radius, _radius, _radius, _radius},
                    Path.Direction.CW);
            canvas.clipPath(_path);
        }
        super.onDraw(canvas);
    }

    public void setDataSource(List<SocialItem> source) {
        // A null list is ignored, so the loading state stays if nothing has been shown yet.
        if (source == null) return;

        // For the same source, items are refreshed in place and the current page is rebound.
        // Position, dots and visibility are left untouched.
        if (SocialItemHelper.isSameSource(_data, source)) {
            _data = source;
            _adapter.updateDataSource(source);
            _adapter.bindDataPosition(_viewPager.getCurrentItem());
            return;
        }

        int newSize = source.size();
        // Previous size, which is 0 on the first call.
        int size = _data != null ? _data.size() : 0;

        _data = source;
        int newCount = source.size();
        _adapter.setDataSource(source);
        _pageChangeListener.resetScroll();

        // The pager moves to the adapter's middle position only when the count changed. For
        // example, going from 3 to 5 items recenters it, while 3 to 3 keeps the current page. On a
        // first call with an empty list, 0 equals 0, so no jump happens.
        if (size != newSize) {
            _viewPager.setCurrentItem(_adapter.getMiddlePosition(), false);
        }

        _indDotBar.refresh(newCount);
        // With no items, the dot position is set to 0 instead of asking the adapter to map a pager
        // position.
        _indDotBar.setCurrentItem(newCount > 0 ? _adapter.getRealPosition(_viewPager.getCurrentItem()) : 0);
        _loadingView.finishAnimation();
        // The title is white over the header background when there are items, and the primary text
        // color over the empty view when there are none.
        _txtTitle.setTextColor(getResources().getColor(newCount==0 ? R.color.text_primary_color : R.color.white));

        _loadingView.setVisibility(View.GONE);
        _headerView.setVisibility(View.VISIBLE);
        UIHelper.setVisibility(_imgAction, newCount > 0);
        UIHelper.setVisibility(_viewPager, newCount > 0);
        // Dots appear only for two or more items. For example, 1 item shows the pager without
        // dots; 0 items shows only the header and the empty view.
        UIHelper.setVisibility(_indDotBar, newCount > 1);
        UIHelper.setVisibility(_emptyView, newCount == 0);
        UIHelper.setVisibility(_bgHeaderView, newCount > 0);
        // The add view needs both showAddView(true) and at least one item.
        UIHelper.setVisibility(_addView, _hasAdd && newCount > 0);
    }

    public void setActionText(String headerAction) {
        _txtAction.setText(headerAction);
        _txtEmptyAction.setText(headerAction);
    }

    public void showAddView(boolean visible) {
        _hasAdd = visible;
    }

    /**
     * Only the layout params change, so the new height shows on the next layout pass.
     */
    public void setViewPagerHeight(int height) {
        _viewPager.getLayoutParams().height = height;
    }

    public void setAdapter(InfinitePagerAdapter<SocialItem> adapter) {
        _adapter = adapter;
        _viewPager.setAdapter(adapter);
    }

    public void setHeaderAction(Action1<WidgetActionType> action) {
        _headerAction = action;
    }

    public void setWidgetType(WidgetActionType actionType) {
        _actionType = actionType;
    }

    public void showAction(boolean visible) {
        UIHelper.setVisibility(_addActionView, visible);
    }

    /**
     * Shared by the add view and the add action view.
     */
    public void setAction(Action1<WidgetActionType> action) {
        _action = action;
    }
}
