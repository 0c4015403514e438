package drataren.workmates.feed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import drataren.workmates.AppDriver;
import drataren.workmates.R;
import drataren.workmates.kotlin.feed.ui.FeedAdapter;

/** Reads the feed list the way a user scrolls it. */
public final class FeedScreen {
    private FeedScreen() {
    }

    /** Signs in and opens the Feed tab; with the session an earlier test of the class left (one
     *  user a class), starts the app again as the user would. */
    public static Activity open(String email, String password) {
        Activity home = drataren.workmates.account.store.AuthenticationStore.isAuthenticated()
                ? AppDriver.followTo(AppDriver.start(drataren.workmates.shared.infrastructure.framework.ActivityStartup.class, null, 500),
                drataren.workmates.home.ui.HomeActivity.class)
                : AppDriver.signIn(email, password);
        AppDriver.tap(home.findViewById(R.id.feedView));
        AppDriver.followUntil(home, a -> list(a) != null && list(a).getAdapter().getItemCount() > 3, 0, 60000);
        return home;
    }

    /** The shown list whose adapter is the feed's. */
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

    /** The feed fragment's own view with the id (the tab's header, search box, filter bar). */
    static View feedView(Activity activity, int id) {
        View view = list(activity);
        while (view.findViewById(id) == null) view = (View) view.getParent();
        return view.findViewById(id);
    }

    /** Every text of the list, scrolled from top to bottom. */
    static List<String> texts(Activity activity) {
        return texts(list(activity));
    }

    static List<String> texts(RecyclerView list) {
        Set<String> texts = new LinkedHashSet<>();
        for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            texts.addAll(AppDriver.visibleTexts(list));
        }
        return new ArrayList<>(texts);
    }

    /** The card (list row) that shows the text, scrolled into view; waits for it at most 60 s, else null. */
    public static View card(Activity activity, String text) {
        long end = System.currentTimeMillis() + 60000;
        View card;
        while ((card = findCard(activity, text)) == null && System.currentTimeMillis() < end)
            AppDriver.followUntil(activity, null, 300, 300);
        return card;
    }

    private static View findCard(Activity activity, String text) {
        RecyclerView list = list(activity);
        for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            for (int c = 0; c < list.getChildCount(); c++)
                if (AppDriver.visibleTexts(list.getChildAt(c)).contains(text)) return list.getChildAt(c);
        }
        return null;
    }

    /** Waits until the list shows the text somewhere, at most 60 s. */
    static boolean waitFor(Activity activity, String text) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            if (texts(activity).contains(text)) return true;
            AppDriver.followUntil(activity, null, 300, 300);
        }
        return false;
    }

    /** Flings the list to its last row, as a user's scroll that comes to rest there. */
    static void scrollToEnd(Activity activity) {
        RecyclerView list = list(activity);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        float x = list.getWidth() / 2f, from = list.getHeight() * 0.8f, to = list.getHeight() * 0.2f;
        long start = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + i * 10, android.view.MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 200, android.view.MotionEvent.ACTION_UP, x, to, 0));
        AppDriver.followUntil(activity, null, 1500, 1500);
    }

    /** The pull-to-refresh gesture: what the layout calls once the user lets go. */
    static void pullToRefresh(Activity activity) throws Exception {
        View view = list(activity);
        while (!(view instanceof androidx.swiperefreshlayout.widget.SwipeRefreshLayout)) view = (View) view.getParent();
        java.lang.reflect.Field listener = view.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
    }

    /** Another device's call to the stand-in (sign in with {"email","password"} first): the answer's body. */
    static String call(String method, String path, String body, String token) throws Exception {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("api.root") + path).openConnection();
        http.setRequestMethod(method);
        if (token != null) http.setRequestProperty("Mobile_AuthToken", token);
        if (body != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            http.getOutputStream().write(body.getBytes("UTF-8"));
        }
        int code = http.getResponseCode();
        java.io.InputStream in = code < 400 ? http.getInputStream() : http.getErrorStream();
        String text = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
        return code + " " + text;
    }

    static String token(String email, String password) throws Exception {
        String answer = call("POST", "Account/Login", "{\"email\":\"" + email + "\",\"password\":\"" + password
                + "\",\"androidAppId\":\"test\"}", null);
        return new org.json.JSONObject(answer.substring(4)).getString("token");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
