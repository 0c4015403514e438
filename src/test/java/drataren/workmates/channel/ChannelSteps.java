package drataren.workmates.channel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import drataren.workmates.AppDriver;
import drataren.workmates.R;
import drataren.workmates.group.ui.ChannelActivity;
import drataren.workmates.group.ui.ChannelDetailActivity;

/** The channel area's steps through the app's screens. */
final class ChannelSteps {
    private ChannelSteps() {
    }

    /** Signs in through the real screens; when an earlier step left this employee's session, the
     *  launcher opens it (as on a device where the app is started again), another's is signed out
     *  of first. */
    static Activity signIn(String email, String password) {
        return drataren.workmates.task.Screens.signIn(email, password);
    }

    /** Signs in and opens More > Channel. */
    static Activity openChannels(String email, String password) {
        Activity home = signIn(email, password);
        AppDriver.tap(home.findViewById(R.id.moreView));
        AppDriver.followUntil(home, a -> shown(a, R.id.channelView), 0, 60000);
        AppDriver.tap(home.findViewById(R.id.channelView));
        return AppDriver.followTo(home, ChannelActivity.class);
    }

    /** Taps the tab of an IndicatorBar. */
    static void tab(Activity activity, int barId, int index) {
        AppDriver.tap(((ViewGroup) activity.findViewById(barId)).getChildAt(index));
        AppDriver.follow(activity, 300);
    }

    /** Taps the row of the channel in the shown list and follows to the screen it opens. */
    static Activity openRow(Activity channels, String name) {
        View row = row(channels, name);
        AppDriver.tap(row);
        return AppDriver.followTo(channels, ChannelDetailActivity.class);
    }

    /** The list row that shows the text, once it shows. */
    static View row(Activity activity, String name) {
        AppDriver.followToText(activity, name);
        View row = find(activity.getWindow().getDecorView(), name);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }
}
