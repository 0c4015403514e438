/*
 * Base class for home-screen fragments. On each resume, through a hook registered on the fragment
 * lifecycle, it applies the chosen status bar color and installs the subclass's toolbar as the
 * activity's action bar. The toolbar's home button pops the back stack. setHeaderListener only
 * stores the menu and notification callbacks for subclasses to use.
 */
package drataren.workmates.home.ui;

import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import drataren.android.common.infrastructure.lifeCycle.FragmentLifeCycle;
import drataren.workmates.R;
import drataren.workmates.shared.ui.fragment.BackStackFragment;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action0;

public abstract class HomeFragment extends BackStackFragment {

    //region Fields
    protected Action0 _onMenuAction;
    protected Action0 _onNotificationAction;

    protected Toolbar _toolbar;
    protected int _statusBarColor = R.color.header_status_bar_color;
    //endregion


    @Override
    protected void attachedLifeCycle(FragmentLifeCycle lifeCycle) {
        // The resume hook is added once, when the lifecycle is attached, and onFragmentResume then
        // runs on every resume.
        lifeCycle.addOnResume(new Action0() {
            @Override
            public void call() {
                onFragmentResume();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The home button is consumed (true is returned) even when there is no back stack
                // to pop.
                if (backStack != null) {
                    backStack.backFragment();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void onFragmentResume() {
        FragmentActivity activity = this.getActivity();

        // Passing 0 to setStatusBarColor skips the status bar update and leaves the activity's
        // current color.
        if (_statusBarColor != 0)
            UIHelper.setStatusBarColor(activity, _statusBarColor);

        // _toolbar is null unless a subclass assigns it before resume; the action bar is also left
        // alone when the host activity is not an AppCompatActivity.
        if (_toolbar != null && activity instanceof AppCompatActivity)
            ((AppCompatActivity)activity).setSupportActionBar(_toolbar);
    }

    public void setStatusBarColor(int statusBarColor) {
        _statusBarColor = statusBarColor;
    }

    public void setHeaderListener(Action0 onMenuAction, Action0 onNotificationAction) {
        _onMenuAction = onMenuAction;
        _onNotificationAction = onNotificationAction;
    }
}
