/*
 * Time-off hub with two tabs, Requests and Balance, each backed by a fragment that is created once
 * and reused. The starting tab comes from the $showRequest extra. Selecting a tab sets
 * _currentFragment and swaps it into the contentView container. The header's add action opens
 * TimeOffLeaveTypeActivity for the signed-in user, and the tab strip is shown only when balance
 * tracking is enabled.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.ui.indicator.IndicatorBar;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action0;

public class TimeOffRequestActivity extends SettingsObserverActivity
{
    private BackHeaderView _headerView;
    private View _indContent;
    private IndicatorBar _indGroup;

    private TimeOffRequestFragment _requestFragment;
    private TimeOffBalanceFragment _balanceFragment;
    /**
     * Fragment for the selected tab; tab 0 maps to _requestFragment and any other tab to
     * _balanceFragment.
     */
    private FragmentBase _currentFragment;

    private String _employeeId;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState)
    {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.time_off_request_acivity);
        // $showRequest defaults to true, which gives 1; false gives 0.
        final int requestTabIdx = getIntent().getBooleanExtra("$showRequest", true) ? 1 : 0;
        boolean isTrackedBalance = SettingHelper.isTimeOffBalanceTrackingEnabled();
        _employeeId = AuthenticationStore.getUserId();

        _headerView = (BackHeaderView) findViewById(R.id.headerView);
        _headerView.setAddIcon(R.drawable.add);
        _headerView.setTitle(isTrackedBalance ? "Time Off" : "Requests");
        _headerView.showAdd(true);

        _indContent = findViewById(R.id.indContent);
        _indGroup = (IndicatorBar) findViewById(R.id.indGroup);
        _indGroup.setEnableIndicator(true);

        _requestFragment = new TimeOffRequestFragment(AuthenticationStore.getUserId(), null, false, isTrackedBalance);
        _balanceFragment = new TimeOffBalanceFragment();

        // Listeners are registered before setCurrentItem so that any selection callback for the
        // starting tab switches the fragment.
        _initEvent();
        // XOR flips the index: showRequest true gives 1 ^ 1 = 0, the Requests tab; false gives 0 ^
        // 1 = 1, the Balance tab.
        _indGroup.setCurrentItem(requestTabIdx ^ 1);

        // Mirrors the tab chosen above: index 0 (showRequest false) picks the balance fragment and
        // index 1 the request fragment.
        _currentFragment = requestTabIdx == 0 ? _balanceFragment : _requestFragment;

        UIHelper.setVisibility(_indContent, SettingHelper.isTimeOffBalanceTrackingEnabled());
    }

    private void _initEvent()
    {
        _headerView.setBackAction(new Action0()
        {
            @Override
            public void call()
            {
                finish();
            }
        });

        _headerView.setAddAction(new Action0()
        {
            @Override
            public void call()
            {
                TimeOffLeaveTypeActivity.startActivity(TimeOffRequestActivity.this, _employeeId);
            }
        });

        _indGroup.addOnSelectionChanged(new IndicatorBar.OnSelectionChangedListener()
        {
            @Override
            public void onSelectedTab(int i)
            {
                // The Requests tab colours the indicator container; the Balance tab clears its
                // background.
                if(i == 0)
                {
                    _indContent.setBackgroundColor(getResources().getColor(R.color.header_action_color));
                    _currentFragment = _requestFragment;
                }
                else
                {
                    _indContent.setBackground(null);
                    _currentFragment = _balanceFragment;
                }

                _switchFragment();
            }

            @Override
            public void onFocusSelectedTab(int i)
            {

            }

            @Override
            public void onUnSelectedTab(int i)
            {

            }
        });
    }

    private void _switchFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        // replace removes whatever fragment is in contentView, so only one tab's fragment is
        // attached at a time, and the same instances are added again on each switch.
        fm.beginTransaction().replace(R.id.contentView, _currentFragment).commit();
    }

    public static void startActivity(Context context)
    {
        // Defaults to the Requests tab.
        startActivity(context, true);
    }

    public static void startActivity(Context context, boolean showRequestTab)
    {
        Intent intent = new Intent(context, TimeOffRequestActivity.class);
        intent.putExtra("$showRequest", showRequestTab);
        context.startActivity(intent);
    }
}
