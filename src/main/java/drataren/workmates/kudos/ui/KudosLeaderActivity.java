/*
 * Shows the kudos leaderboard with two tabs, this month and all time, each one a
 * KudosLeaderFragment placed into viewContent. Selecting a tab highlights it and swaps in the
 * matching fragment. The back header, or either fragment's close action, finishes the screen.
 */
package drataren.workmates.kudos.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.kotlin.kudos.ui.KudosLeaderFragment;
import drataren.workmates.kotlin.share.view.IndicatorTabView;
import drataren.workmates.shared.ui.activity.ProcessActivity;

public class KudosLeaderActivity extends ProcessActivity {

    private BackHeaderView _headerView;
    private KudosLeaderFragment _monthFragment;
    private KudosLeaderFragment _allTimeFragment;

    private IndicatorTabView _tabView;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.view_kudos_leader_activity);

        _tabView = findViewById(R.id.tabView);
        _headerView = findViewById(R.id.headerView);
        _headerView.setTitle(getString(R.string.Kudos_Leaderboard));

        List<String> tabs = new ArrayList<>();
        tabs.add(getString(R.string.this_month));
        tabs.add(getString(R.string.all_time));

        // The lambda reads the fragment fields only when a tab is selected, so creating them a few
        // lines below is enough. Index 0 maps to the month fragment, and any other index maps to
        // all time.
        _tabView.setSelectTabAction(index -> {
            _tabView.selectTab(index);
            _replaceFragment(index == 0 ? _monthFragment : _allTimeFragment);
        });

        _tabView.update(tabs, false);
        // Tab 0 is highlighted here, which matches the month fragment shown at the end of this
        // method.
        _tabView.selectTab(0);

        _monthFragment = new KudosLeaderFragment(true);
        _allTimeFragment = new KudosLeaderFragment(false);
        _monthFragment.setCloseFragmentAction(this::finish);
        _allTimeFragment.setCloseFragmentAction(this::finish);

        _headerView.setBackAction(this::finish);
        _replaceFragment(_monthFragment);
    }

    private void _replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.viewContent, fragment).commit();
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, KudosLeaderActivity.class);
        context.startActivity(intent);
    }
}
