/*
 * Shows one employee's kudos on a screen with two header tabs, Received and Given. Each tab is
 * backed by its own fragment placed into the contentView container. The employee id and display
 * name arrive as intent extras written by startActivity. Clicking a header swaps the fragment and
 * restyles both headers, and _selectedIndex remembers the current tab so that clicking it again
 * does nothing. The subscribers feed the header counts and a loading animation from KudosStore and
 * PeopleStore, and both kudos lists are synced when the screen is created.
 */
package drataren.workmates.kudos.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kudos.action.SyncGivenKudosAction;
import drataren.workmates.kudos.action.SyncReceivedKudosAction;
import drataren.workmates.kudos.store.KudosStore;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.LoadingModel;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func2;

public class KudosDetailActivity extends SettingsObserverActivity {

    /**
     * Colors are read once in onCreateContentView and reused by _headerChanged. White and the
     * primary color mark the selected header, and the primary text color marks the unselected one.
     */
    private int _normalColor;
    private int _whiteColor;
    private int _selectedColor;

    private LoadingLayout _loadingLayout;
    private String _employeeId;
    /**
     * Index of the tab being shown: 0 for Received, which is the default, and 1 for Given. The
     * click actions compare against it so that a click on the tab already shown is ignored.
     */
    private int _selectedIndex = 0;

    private HeaderHolder _receivedHolder;
    private HeaderHolder _givenHolder;

    private KudosReceivedFragment _receivedFragment;
    private KudosGivenFragment _givenFragment;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.kudos_detail_activity);

        // This key must match the one written in startActivity; reading with any other key yields
        // null.
        _employeeId = getIntent().getStringExtra("$employeeId");

        String title;
        // The signed-in user's own kudos get a fixed title. Anyone else's name is substituted into
        // the employee_kudos format.
        if (StringHelper.equals(_employeeId, AuthenticationStore.getUserId())) {
            title = getString(R.string.your_kudos);
        }
        else {
            String name = getIntent().getStringExtra("$name");
            // A missing name extra is replaced by an empty string, so the format still receives a
            // value for its placeholder.
            title = String.format(getString(R.string.employee_kudos), name == null ? "" : name);
        }

        _whiteColor = getResources().getColor(R.color.white);
        _selectedColor = getResources().getColor(R.color.colorPrimary);
        _normalColor = getResources().getColor(R.color.text_primary_color);

        UIHelper.setDefaultToolbarStyle(this, (Toolbar) findViewById(R.id.toolbar), title,true);

        // Both fragments are built once and kept. Switching tabs puts these same instances back
        // into the container rather than creating new ones.
        _receivedFragment = new KudosReceivedFragment(_employeeId);
        _givenFragment = new KudosGivenFragment(_employeeId);
        _loadingLayout = findViewById(R.id.loadingLayout);
        _givenHolder = new HeaderHolder(findViewById(R.id.givenHeaderView), "Given");
        _receivedHolder = new HeaderHolder(findViewById(R.id.receivedHeaderView), "Received");
        _givenHolder.setOnClickAction(new Action0() {
            @Override
            public void call() {
                // When Given is already shown, the method returns early so the fragment is not
                // replaced a second time.
                if (_selectedIndex == 1)
                    return;

                _selectedIndex = 1;
                _replaceFragment(_givenFragment);
                _headerChanged(_givenHolder, true);
                _headerChanged(_receivedHolder, false);
            }
        });

        _receivedHolder.setOnClickAction(new Action0() {
            @Override
            public void call() {
                if (_selectedIndex == 0)
                    return;

                _selectedIndex = 0;
                _replaceFragment(_receivedFragment);
                _headerChanged(_givenHolder, false);
                _headerChanged(_receivedHolder, true);
            }
        });

        // The initial state matches _selectedIndex = 0: the Received header is highlighted and its
        // fragment is shown.
        _headerChanged(_receivedHolder, true);
        _replaceFragment(_receivedFragment);

        // Both lists are synced up front, not only the visible one, so the Given tab and both
        // header counts fill without waiting for a click. The true flag is the same one the
        // fragments pass for sync and previous; paging forward passes false.
        new SyncGivenKudosAction(_employeeId, true).start();
        new SyncReceivedKudosAction(_employeeId, true).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // There are three subscriptions: the received count, the given count and a combined
        // loading flag. Each data source reads _employeeId, which is assigned in
        // onCreateContentView.
        return new SubscriptionInfo[]{new SubscriptionInfo<Integer>() {
                    @Override
                    protected Observable<Integer> createDataSource() {
                        return StoreFactory.get(KudosStore.class).getReceivedCountSource(_employeeId);
                    }

                    @Override
                    protected void onDataChanging(Integer count) {
                        // A null count is shown as 0.
                        _receivedHolder.setNumberText(count == null ? 0 : count);
                    }
                },
                new SubscriptionInfo<Integer>() {
                    @Override
                    protected Observable<Integer> createDataSource() {
                        return StoreFactory.get(KudosStore.class).getGivenCountSource(_employeeId);
                    }

                    @Override
                    protected void onDataChanging(Integer count) {
                        _givenHolder.setNumberText(count == null ? 0 : count);
                    }
                },
                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        // combineLatest emits only after both the people loading flag and the
                        // kudos loading model have emitted at least once. After that it emits
                        // again whenever either one changes.
                        return Observable.combineLatest(
                                StoreFactory.get(PeopleStore.class).obsLoading,
                                StoreFactory.get(KudosStore.class).obsEmployeeLoading,
                                new Func2<Boolean, LoadingModel, Boolean>() {
                                    @Override
                                    public Boolean call(Boolean peopleLoading, LoadingModel kudosLoading) {
                                        // Loading stays on unless three things hold: people are
                                        // idle, and the kudos loading model exists and belongs to
                                        // this employee, and it is not loading. For example, if
                                        // the model's id is another employee's, the animation
                                        // keeps running even though isLoading is false.
                                        return peopleLoading || kudosLoading == null
                                                || !StringHelper.equals(_employeeId, kudosLoading.id)
                                                || kudosLoading.isLoading;
                                    }

                                });
                    }

                    @Override
                    protected void onDataChanging(Boolean loading) {
                        // A null flag stops the animation.
                        _loadingLayout.toggleAnimation(loading == null ? false : loading);
                    }
                }
        };
    }

    /**
     * replace removes whatever fragment is currently in contentView. commit schedules the
     * transaction rather than running it immediately.
     */
    private void _replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentView, fragment).commit();
    }

    /**
     * Selected style: primary-color title on a blue bordered container, and a white number on a
     * blue badge. Unselected style: text-color title and number, on a gray badge.
     */
    private void _headerChanged(HeaderHolder holder, boolean isSelected) {
        if (isSelected) {
            holder.changeStyle(_selectedColor, R.drawable.bg_blue_border, _whiteColor, R.drawable.bg_blue);
        }
        else {
            // Passing resource id 0 for the container removes its background.
            holder.changeStyle(_normalColor, 0, _normalColor, R.drawable.bg_gray);
        }
    }

    /**
     * Wraps one header view: its title label, its number label, and a click action that is set
     * after construction.
     */
    private static class HeaderHolder {
        private View _container;
        private TextView _txtNumber;
        private TextView _txtTitle;
        private Action0 _clickAction;

        public HeaderHolder(View view, String title) {
            this._container = view;
            _txtTitle = view.findViewById(R.id.txtTitle);
            _txtNumber = view.findViewById(R.id.txtNumber);

            _txtTitle.setText(title);

            this._container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks that happen before setOnClickAction is called are ignored.
                    if (_clickAction != null)
                        _clickAction.call();
                }
            });
        }

        public void changeStyle(int titleColor, int containerBg, int numberColor, int numberBg) {
            _txtTitle.setTextColor(titleColor);
            _txtNumber.setTextColor(numberColor);
            _container.setBackgroundResource(containerBg);
            _txtNumber.setBackgroundResource(numberBg);
        }

        public void setNumberText(int number) {
            _txtNumber.setText(String.valueOf(number));
        }

        public void setOnClickAction(Action0 clickAction) {
            this._clickAction = clickAction;
        }
    }

    /**
     * This is the entry point for the screen. The extras it writes are the only source of
     * _employeeId and of the name used in the title.
     */
    public static void startActivity(Context context, String employeeId, String name) {
        Intent intent = new Intent(context, KudosDetailActivity.class);
        intent.putExtra("$employeeId", employeeId);
        intent.putExtra("$name", name);
        context.startActivity(intent);
    }
}
