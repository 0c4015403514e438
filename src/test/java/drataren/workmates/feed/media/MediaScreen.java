package drataren.workmates.feed.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import drataren.workmates.AppDriver;
import drataren.workmates.R;
import drataren.workmates.kotlin.feed.ui.FeedAdapter;

/** The few feed steps of ../FeedScreen that the media jobs take: open the feed, find a post's card. */
final class MediaScreen {
    private MediaScreen() {
    }

    static Activity feed() {
        return feed("alice.carter@acme.example", "Alice-2024");
    }

    /** Signs in (or, signed in by an earlier test of the class, starts the app again) and opens the Feed tab. */
    static Activity feed(String email, String password) {
        Activity home = drataren.workmates.account.store.AuthenticationStore.isAuthenticated()
                ? AppDriver.followTo(AppDriver.start(drataren.workmates.shared.infrastructure.framework.ActivityStartup.class, null, 500),
                drataren.workmates.home.ui.HomeActivity.class)
                : AppDriver.signIn(email, password);
        home.findViewById(R.id.feedView).performClick();
        AppDriver.followUntil(home, a -> list(a) != null && list(a).getAdapter().getItemCount() > 3, 0, 60000);
        return home;
    }

    static RecyclerView list(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    private static RecyclerView find(View view) {
        if (!view.isShown()) return null;
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof FeedAdapter) return (RecyclerView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** The card (list row) that shows the text, scrolled into view; waits for it at most 60 s, else null. */
    static View card(Activity activity, String text) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            RecyclerView list = list(activity);
            for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                for (int c = 0; c < list.getChildCount(); c++)
                    if (AppDriver.visibleTexts(list.getChildAt(c)).contains(text)) return list.getChildAt(c);
            }
            AppDriver.followUntil(activity, null, 300, 300);
        }
        return null;
    }
}
