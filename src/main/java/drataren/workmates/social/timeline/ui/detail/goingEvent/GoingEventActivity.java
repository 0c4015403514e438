/*
 * Shows who is and is not attending an event post, as two swipeable tabs tied to an indicator bar.
 * The post id comes from the "postId" intent extra, which startActivity writes. The single
 * DataView subscription syncs by starting SyncGoingListAction for that id. It hides the loading
 * indicator when CompanyEventStore's loadCompleted emits. Each tab is a GoingListFragment that
 * reads its own list by going type. onSelectedTab draws a bottom border under whichever indicator
 * matches the current page.
 */
package drataren.workmates.social.timeline.ui.detail.goingEvent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.HorizontalScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.TabViewPager;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.indicator.IndicatorBar;
import drataren.workmates.shared.ui.indicator.IndicatorItem;
import drataren.workmates.social.timeline.store.CompanyEventStore;
import drataren.workmates.social.timeline.store.actions.SyncGoingListAction;

import rx.Observable;

public class GoingEventActivity extends ProcessActivity implements IndicatorBar.OnSelectionChangedListener {
    private Toolbar _toolBar;
    private LoadingIndicator _loadingIndicator;
    private TabViewPager _viewPager;
    private HorizontalScrollView _scrollView;
    private IndicatorBar _indicatorBar;
    private IndicatorItem _indGoing;
    private IndicatorItem _indNotGoing;
    private String _postId;
    /**
     * Page order is fixed: index 0 is the attending list and index 1 the non-attending list,
     * matching the position checks in onSelectedTab.
     */
    private List<Fragment> _fragments = new ArrayList<>();
    /**
     * The store is obtained in the constructor, so it exists before any view is created and before
     * setupSubscribers reads loadCompleted.
     */
    private CompanyEventStore _store;

    public GoingEventActivity() {
        super();
        _store = StoreFactory.get(CompanyEventStore.class);
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.event_going_activity);

        _toolBar = findViewById(R.id.toolbar);
        _toolBar.setTitle("Attendees");
        setSupportActionBar(_toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _loadingIndicator = findViewById(R.id.loadingIndicator);
        _viewPager = findViewById(R.id.viewPager);
        _indicatorBar = findViewById(R.id.indicatorBar);
        _scrollView = findViewById(R.id.scrollView);
        // This is null if the screen was opened without the extra. The same value is passed to
        // SyncGoingListAction in onSyncData.
        _postId = getIntent().getStringExtra("postId");

        _indicatorBar.addOnSelectionChanged(this);
        _indGoing = findViewById(R.id.indicatorGoing);
        _indNotGoing = findViewById(R.id.indicatorNotGoing);

        // The "Attending" and "NotAttending" strings are what each fragment later hands to
        // PeopleUISource.goingSource to pick its list.
        _fragments.add(_generateFragment("Attending"));
        _fragments.add(_generateFragment("NotAttending"));

        // The pager is linked to the indicator bar by view id, and the two fragments become its
        // pages through the support fragment manager.
        _viewPager.setIndicator(R.id.indicatorBar)
                .setAdapter(getSupportFragmentManager(), _fragments);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen, and the item is still passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    public static void startActivity(Context context, String postId) {
        Intent intent = new Intent(context, GoingEventActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("postId", postId);
        context.startActivity(intent);
    }

    private Fragment _generateFragment(String goingType) {
        Bundle bundle = new Bundle();
        bundle.putString("goingType", goingType);
        // Only goingType reaches the fragment, through buildFragment's own arguments.
        return GoingListFragment.buildFragment(goingType);
    }

    private void _clearIndicatorBackground() {
        // Resource id 0 removes any background, so neither tab shows a border before one is
        // redrawn.
        _indGoing.setBackgroundResource(0);
        _indNotGoing.setBackgroundResource(0);
    }

    @Override
    public void onSelectedTab(int position) {
        _clearIndicatorBackground();
        // Position 0 underlines the attending tab, and any other position underlines the
        // non-attending tab. With two pages, that means position 1.
        if (position == 0) {
            _indGoing.setBackgroundResource(R.drawable.border_bottom);
        } else {
            _indNotGoing.setBackgroundResource(R.drawable.border_bottom);
        }
    }

    /**
     * Nothing is needed here, because onSelectedTab already clears both indicators before drawing
     * the new border.
     */
    @Override
    public void onUnSelectedTab(int position) {

    }

    @Override
    public void onFocusSelectedTab(int position) {

    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new DataView<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        return _store.loadCompleted;
                    }

                    @Override
                    protected void onDataChanging(Boolean data) {
                        _loadingIndicator.hideIndicator();
                    }

                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncGoingListAction(_postId);
                    }
                }
        };
    }
}
