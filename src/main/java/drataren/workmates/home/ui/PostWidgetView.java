/*
 * A widget that pages through post items using a PostAdapter it creates itself, with a dot
 * indicator, a loading animation and an empty state. setDataSource either refreshes the current
 * items in place or resets the pager to the first page. In the reset case, it also sets which
 * parts are visible from the item count.
 */
package drataren.workmates.home.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import drataren.workmates.R;
import drataren.workmates.home.adapter.PostAdapter;
import drataren.workmates.shared.listener.PageChangeListener;
import drataren.workmates.shared.ui.view.IndicatorDotBar;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.item.SocialItem;

public class PostWidgetView extends FrameLayout {
    private final View _emptyView;
    private final IndicatorDotBar _indDotBar;
    private final ViewPager _viewPager;
    private final View _bottomView;
    private final LoadingLayout _loadingView;
    private final PostAdapter _adapter;
    private List<SocialItem> _data;

    public PostWidgetView(@NonNull Context context) {
        this(context, null);
    }

    public PostWidgetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostWidgetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_post_widget, this);
        _emptyView = findViewById(R.id.emptyView);
        _indDotBar = findViewById(R.id.indDotBar);
        _viewPager = findViewById(R.id.viewPager);
        _bottomView = findViewById(R.id.bottomView);
        _loadingView = findViewById(R.id.loadingView);

        _viewPager.addOnPageChangeListener(new PageChangeListener(_viewPager) {
            @Override
            public void onPageSelected(int i) {
                super.onPageSelected(i);
                // The page index goes to the dots unchanged, so each page must stand for one item.
                _indDotBar.setCurrentItem(i);
            }
        });
        _adapter = new PostAdapter();
        _viewPager.setAdapter(_adapter);
        _loadingView.startAnimation();
    }

    public void setDataSource(List<SocialItem> source) {
        if (source == null) return;

        // For the same source, items update in place and the current page is rebound. Page, dots
        // and visibility stay as they are.
        if (SocialItemHelper.isSameSource(_data, source)) {
            _data = source;
            _adapter.updateDataSource(source);
            _adapter.bindDataPosition(_viewPager.getCurrentItem());
            return;
        }

        _data = source;
        int newCount = source.size();
        _adapter.setDataSource(source);
        // A new source always restarts at page 0 without animation, and the dots are reset to
        // match.
        _viewPager.setCurrentItem(0, false);
        _indDotBar.refresh(newCount);
        _indDotBar.setCurrentItem(0);
        // Loading ends only when the first differing list arrives; until then the loading view
        // stays visible.
        _loadingView.finishAnimation();

        _loadingView.setVisibility(View.GONE);
        // For example, 1 item shows the pager and bottom view but no dots, while 0 items shows
        // only the empty view.
        _viewPager.setVisibility(newCount > 0 ? View.VISIBLE : View.GONE);
        _indDotBar.setVisibility(newCount > 1 ? View.VISIBLE : View.GONE);
        _emptyView.setVisibility(newCount == 0 ? View.VISIBLE : View.GONE);
        _bottomView.setVisibility(newCount <= 0 ? GONE : VISIBLE);
    }
}
