package drataren.workmates.home.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import drataren.workmates.R;
import drataren.workmates.shared.listener.PageChangeListener;
import drataren.workmates.shared.ui.recyclerView.InfinitePagerAdapter;
import drataren.workmates.shared.ui.view.IndicatorDotBar;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.item.SocialItem;

import rx.functions.Action1;

/**
 * A home-screen card that shows social items in an infinitely scrolling ViewPager with a dot
 * indicator, or an empty-state panel when there are none. It starts with a loading animation. The
 * first non-null setDataSource call hides the loader, shows the header, and sets the pager, dots,
 * empty view and add view by item count. setViewPagerAdapter must be called before data arrives or
 * any page changes, since both paths use _adapter. Header and create taps pass the type set by
 * setWidgetType to their callbacks.
 */
public class HomeWidgetView extends LinearLayout {
    //region Inner Type
    public enum WidgetActionType {
        Post,
        Kudos,
        Event,
        Announce
    }
    //endregion

    //region Fields
    private final TextView _txtTitle;
    private final TextView _txtEmpty;
    private final TextView _txtAction;
    private final View _actionView;
    private final TextView _txtEmptyDesc;
    private final TextView _txtBottomAction;

    private final ImageView _imgAdd;
    private final ImageView _imgMore;
    private final ImageView _imgEmpty;
    private final View _emptyView;
    private final IndicatorDotBar _indDotBar;
    private final ViewPager _viewPager;

    private final View _headerView;
    private final LoadingLayout _loadingView;
    private final ImageView _imgBottomAdd;
    private final View _addView;
    private Action1<WidgetActionType> _headerAction;
    private Action1<WidgetActionType> _createAction;
    private InfinitePagerAdapter<SocialItem> _adapter;

    private boolean _hasAdd;
    private List<SocialItem> _data;
    private WidgetActionType _actionType;
    //endregion

    public HomeWidgetView(Context context) {
        this(context, null);
    }

    public HomeWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_home_widget, this);

        //region Mapping
        this._addView = findViewById(R.id.addView);
        this._txtTitle = (TextView) findViewById(R.id.txtTitle);
        this._txtEmpty = (TextView) findViewById(R.id.txtEmpty);
        this._txtAction = (TextView) findViewById(R.id.txtAction);
        this._actionView = findViewById(R.id.actionView);
        this._txtEmptyDesc = (TextView) findViewById(R.id.txtEmptyDesc);
        this._txtBottomAction = (TextView) findViewById(R.id.txtBottomAction);
        this._imgAdd = (ImageView) findViewById(R.id.imgAdd);
        this._imgMore = (ImageView) findViewById(R.id.imgMore);
        this._imgEmpty = (ImageView) findViewById(R.id.imgEmpty);
        this._emptyView = findViewById(R.id.emptyView);
        this._indDotBar = (IndicatorDotBar) findViewById(R.id.indDotBar);
        this._viewPager = (ViewPager) findViewById(R.id.viewPager);
        this._headerView = findViewById(R.id.headerView);
        this._loadingView = (LoadingLayout) findViewById(R.id.loadingView);
        this._imgBottomAdd = (ImageView) findViewById(R.id.imgBottomAdd);
        //endregion

        //region Attribute
        if (attrs != null) {
            // Styleable indexes used: 4 is the title, 0 the empty text, 1 the empty description,
            // and 2 the empty image. An absent image resource defaults to 0, which leaves the
            // image empty.
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HomeWidgetView);
            this._txtTitle.setText(a.getString(4));
            this._txtEmpty.setText(a.getString(0));
            this._txtEmptyDesc.setText(a.getString(1));
            this._imgEmpty.setImageResource(a.getResourceId(2, 0));
            a.recycle();
        }
        //endregion

        //region Event
        this._viewPager.addOnPageChangeListener(new PageChangeListener(_viewPager) {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The pager position is virtual, so it is mapped back to the real item index
                // before the dot is moved.
                _indDotBar.setCurrentItem(_adapter.getRealPosition(position));
            }
        });
        this._headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_headerAction != null)
                    _headerAction.call(_actionType);
            }
        });
        this._actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top action view and the bottom add view both call the same create callback
                // with the current widget type.
                if (_createAction != null)
                    _createAction.call(_actionType);
            }
        });
        this._addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_createAction != null)
                    _createAction.call(_actionType);
            }
        });
        //endregion

        //region View Setting
        this._loadingView.startAnimation();
        //endregion
    }

    //region Helper
    private boolean _isSameSource(List<SocialItem> currentData, List<SocialItem> newData) {
        // Compares only postIds and ignores order: the sizes must match and every current postId
        // must appear in the new list. For example, [a,b] and [b,a] match, while [a,b] and [a,c]
        // do not.
        if (currentData == null || newData == null || currentData.size() != newData.size())
            return false;

        for (SocialItem item : currentData) {
            boolean exist = false;
            for (SocialItem source : newData) {
                if (StringHelper.equals(source.postId, item.postId)) {
                    exist = true;
                    break;
                }
            }
            if (!exist)
                return false;
        }
        return true;
    }
    //endregion

    public void setActionIcon(int icon) {
        this._imgAdd.setImageResource(icon);
        this._imgBottomAdd.setImageResource(icon);
    }

    public void setActionText(String value) {
        this._txtAction.setText(value);
        this._txtBottomAction.setText(value);
    }

    public void setActionBackground(int background) {
        this._addView.setBackgroundResource(background);
        this._actionView.setBackgroundResource(background);
    }

    public void showActionButton(boolean visible) {
        this._actionView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDataSource(List<SocialItem> data) {
        if (data == null)
            return;

        // For the same posts, the new list is swapped into the adapter and the current page is
        // rebound. Pager position, dots and visibility stay as they are.
        if (this._isSameSource(this._data, data)) {
            this._data = data;
            this._adapter.updateDataSource(data);
            this._adapter.bindDataPosition(_viewPager.getCurrentItem());
            return;
        }

        int count = data.size();
        // Item count before this update, 0 on the first call. It is compared with the new count to
        // decide whether to recenter the pager and reset the dots.
        int currentCount = this._data != null ? this._data.size() : 0;

        this._data = data;
        this._adapter.setDataSource(data);

        int imagePagerCount = data.size();
        // The pager jumps to the middle position only when the item count changed, so it can
        // scroll in both directions. The dots then reset to the first item; otherwise they follow
        // the page that stays shown.
        if (currentCount != count)
            this._viewPager.setCurrentItem(this._adapter.getMiddlePosition(), false);

        this._indDotBar.refresh(imagePagerCount);
        // Going from 3 to 5 items recenters the pager and selects dot 0. Going from 3 to 3
        // different posts keeps the current page and selects its real index. An empty list selects
        // 0.
        this._indDotBar.setCurrentItem(currentCount == count && count > 0
                ? this._adapter.getRealPosition(this._viewPager.getCurrentItem()) : 0);

        this._loadingView.finishAnimation();
        this._loadingView.setVisibility(GONE);
        this._headerView.setVisibility(VISIBLE);
        // With 0 items only the empty view shows, 1 item shows the pager without dots, and 2 or
        // more also show the dots. The add view needs showAdd(true) and at least one item.
        UIHelper.setVisibility(_imgMore, imagePagerCount > 0);
        UIHelper.setVisibility(this._viewPager, imagePagerCount > 0);
        UIHelper.setVisibility(this._indDotBar, imagePagerCount > 1);
        UIHelper.setVisibility(this._emptyView, imagePagerCount == 0);
        UIHelper.setVisibility(this._addView, this._hasAdd && imagePagerCount > 0);
    }

    public void showAdd(boolean visible) {
        // Only read by setDataSource, so it takes effect on the next data update.
        this._hasAdd = visible;
    }

    public void setWidgetType(WidgetActionType actionType) {
        this._actionType = actionType;
    }

    public void setViewPagerAdapter(InfinitePagerAdapter<SocialItem> viewPagerAdapter) {
        // Must come before setDataSource or any page change, because both dereference _adapter.
        this._adapter = viewPagerAdapter;
        this._viewPager.setAdapter(this._adapter);
    }

    public void setCreateAction(Action1<WidgetActionType> createAction) {
        this._createAction = createAction;
    }

    public void setHeaderAction(Action1<WidgetActionType> headerAction) {
        this._headerAction = headerAction;
    }

    public void setViewPagerHeight(int height) {
        // Changes the existing layout params in place without requesting a layout, so the new
        // height applies on the next layout pass.
        this._viewPager.getLayoutParams().height = height;
    }
}
