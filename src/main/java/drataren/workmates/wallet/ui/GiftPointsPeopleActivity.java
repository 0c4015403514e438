/*
 * Lets the user pick who receives gifted points. It lists active employees other than the
 * signed-in user, sorted by full name and filtered by the search text coming from
 * GiftPointsPeopleView. If points were passed in, picking someone returns that person and the
 * points to the caller at once. If no points were passed in, picking opens the points selector and
 * forwards that screen's successful result to this screen's own caller. The _isSearching flag is
 * shared with the search view through the IGiftPointsPeopleUIModel methods.
 */
package drataren.workmates.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.wallet.model.IGiftPointsPeopleUIModel;

import rx.functions.Action3;

public class GiftPointsPeopleActivity extends SettingsObserverActivity implements IGiftPointsPeopleUIModel {
    private GiftPointsPeopleView _giftPointsPeopleView;
    private GiftPointsPeopleListView _pointsPeopleListView;
    private People _preSelectedEmployee;
    private String _loginUserId;
    /**
     * Set when an employee is picked and cleared when the points selector returns without success.
     * While set, the search view skips its next text change.
     */
    private boolean _isSearching;
    /**
     * A value of 0 means the caller supplied no points. It decides both what a pick does and which
     * exit animation quit uses.
     */
    private int _pointsSelected;
    private final int CLOSE_GIFT_REQUEST_CODE = 888;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        setContentView(R.layout.gift_points_people_activity);
        UIHelper.updateStatusBarColor(getWindow(), getResources().getColor(R.color.bg_gift_point));
        // Used by the filter to keep the signed-in user out of the list.
        _loginUserId = AuthenticationStore.getUserId();
        _pointsSelected = getIntent().getIntExtra("giftPoints", 0);
        _preSelectedEmployee = (People) getIntent().getSerializableExtra("selectedEmployee");
        _giftPointsPeopleView = new GiftPointsPeopleView(findViewById(R.id.pointsContainer), this);

        DetectChangesRecyclerAdapter<People, GiftPointsPeopleViewHolder> recyclerAdapter = new DetectChangesRecyclerAdapter<People, GiftPointsPeopleViewHolder>() {
            @Override
            public GiftPointsPeopleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                GiftPointsPeopleViewHolder giftPointsPeopleViewHolder = new GiftPointsPeopleViewHolder(LayoutInflater.from(GiftPointsPeopleActivity.this).inflate(R.layout.gift_points_people_item_view, parent, false));
                giftPointsPeopleViewHolder.setOnItemClickListener(_onItemClickListener);
                return giftPointsPeopleViewHolder;
            }

            @Override
            protected int onSort(People lhs, People rhs) {
                return PeopleHelper.sortByFullNameASC(lhs, rhs);
            }

            @Override
            protected boolean isMatchedFilter(People item, String text) {
                // An item shows only if it is an active user, is not the signed-in user, and
                // matches the search text through PeopleHelper.
                return item.isActiveUser() && !StringHelper.equals(_loginUserId, item.getId())
                        && PeopleHelper.filterPeople(item, text);
            }
        };

        _pointsPeopleListView = new GiftPointsPeopleListView(findViewById(R.id.pointsContentView), recyclerAdapter);
        NetworkMessageHelper.isShowOffline();
    }

    @Override
    public void onBackPressed() {
        quit();
    }

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        lifeCycle.addOnActivityResult(_onActivityResult());
    }

    private Action3<Integer, Integer, Intent> _onActivityResult() {
        return new Action3<Integer, Integer, Intent>() {
            @Override
            public void call(Integer requestCode, Integer resultCode, Intent data) {
                // A successful result from the points selector is passed through unchanged, so the
                // original caller receives that screen's data. Any other result under this code
                // only resets the search flag.
                if (requestCode == CLOSE_GIFT_REQUEST_CODE && resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                } else if (requestCode == CLOSE_GIFT_REQUEST_CODE) {
                    _isSearching = false;
                }
            }
        };
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // The list view is itself the subscription, so its data updates follow this activity's
        // subscription lifecycle.
        return new SubscriptionInfo[]{
                _pointsPeopleListView
        };
    }

    /**
     * Starts without extras, so the points default to 0 and any pick goes on to the points
     * selector.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, GiftPointsPeopleActivity.class);
        context.startActivity(intent);
    }

    public static Intent buildIntent(Context context, People selectedPeople, int point) {
        Intent intent = new Intent(context, GiftPointsPeopleActivity.class);
        intent.putExtra("selectedEmployee", selectedPeople);
        intent.putExtra("giftPoints", point);
        return intent;
    }

    private Delegate<People> _onItemClickListener = new Delegate<People>() {
        @Override
        public void execute(Object sender, People item) {
            _isSearching = true;
            _preSelectedEmployee = item;
            // With no points chosen yet, the points selector opens next and its result returns
            // under CLOSE_GIFT_REQUEST_CODE. Otherwise the pick is returned directly with the
            // existing points.
            if (_pointsSelected == 0) {

                Intent intent = GiftPointsSelectActivity.buildIntent(GiftPointsPeopleActivity.this, _preSelectedEmployee, 0, false);
                startActivityForResult(intent, CLOSE_GIFT_REQUEST_CODE);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

            } else {
                Intent intent = new Intent();
                intent.putExtra("selectedEmployee", _preSelectedEmployee);
                intent.putExtra("giftPoints", _pointsSelected);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        }
    };

    @Override
    public void quit() {
        finish();
        // The exit slides in the opposite direction when points were passed in, because this
        // screen was then opened from the gift form rather than as the first step.
        if (_pointsSelected == 0) {
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        } else {
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }
    }

    @Override
    public void search(String value) {
        _pointsPeopleListView.filter(value);
    }

    @Override
    public boolean getSearching() {
        return _isSearching;
    }

    @Override
    public void setSearching(boolean value) {
        _isSearching = value;
    }

}
