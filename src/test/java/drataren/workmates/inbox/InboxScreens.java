package drataren.workmates.inbox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import java.util.List;

import drataren.workmates.AppDriver;
import drataren.workmates.R;
import drataren.workmates.inbox.ui.MessageActivity;
import drataren.workmates.people.ui.peopleList.PeopleSelectionListActivity;
import drataren.workmates.inbox.ui.ThreadListFragment;

/** How the inbox tests reach and read the app's inbox screens, as a user would. */
final class InboxScreens {
    private InboxScreens() {
    }

    /** Signs in as Alice and opens the Inbox tab; returns the tab's view once it lists the text. */
    static View openInbox(Activity home, String text) {
        AppDriver.tap(home.findViewById(R.id.inboxView));
        View[] tab = new View[1];
        AppDriver.followUntil(home, a -> {
            for (Fragment fragment : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
                if (fragment instanceof ThreadListFragment && fragment.getView() != null && fragment.getView().isShown())
                    tab[0] = fragment.getView();
            return tab[0] != null && AppDriver.visibleTexts(tab[0]).contains(text);
        }, 0, 60000);
        return tab[0];
    }

    /** The shown view whose text is the given one, or null. */
    static View byText(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Follows the app until the view shows the first text and not the second (null: any); fails
     *  when it does not within 60 s. */
    static List<String> waitFor(Activity activity, View view, String shown, String hidden) {
        AppDriver.followUntil(activity, a -> {
            List<String> texts = AppDriver.visibleTexts(view);
            return (shown == null || texts.contains(shown)) && (hidden == null || !texts.contains(hidden));
        }, 0, 60000);
        List<String> texts = AppDriver.visibleTexts(view);
        assertTrue(texts.toString(), (shown == null || texts.contains(shown)) && (hidden == null || !texts.contains(hidden)));
        return texts;
    }

    /** Waits until the conversation takes input: the edit box is enabled, and its GIF and camera
     *  buttons act, only once the members have come (their names under the title; "No People" before). */
    static void waitForInput(Activity chat, String members) {
        AppDriver.followUntil(chat, a -> members.equals(((TextView) a.findViewById(R.id.eventView).findViewById(R.id.txtSub)).getText().toString())
                && a.findViewById(R.id.edtMessage).isEnabled(), 0, 60000);
    }

    /** Picks the people by name on the people picker the app opened, then taps Done. */
    static void pick(Activity from, String... names) {
        Activity picker = AppDriver.followTo(from, PeopleSelectionListActivity.class);
        assertTrue(picker instanceof PeopleSelectionListActivity);
        View screen = picker.getWindow().getDecorView();
        androidx.recyclerview.widget.RecyclerView list = picker.findViewById(R.id.recyclerView);
        for (String name : names) {
            // scrolls the list down to the person
            AppDriver.followUntil(picker, a -> byText(screen, name) != null || list.canScrollVertically(1), 0, 60000);
            for (int i = 0; i < 20 && byText(screen, name) == null; i++) {
                list.scrollBy(0, 200);
                AppDriver.follow(picker, 100);
            }
            View row = byText(screen, name);
            assertTrue(AppDriver.visibleTexts(screen).toString(), row != null);
            while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
            AppDriver.tap(row);
        }
        AppDriver.tap(picker.findViewById(R.id.mnuDone));
        AppDriver.follow(picker, 300);
    }

    /** The member ids of a conversation as the chat service sends it, as a JSON array text. */
    static String ids(JsonObject thread) {
        com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
        for (com.google.gson.JsonElement member : thread.getAsJsonArray("members"))
            ids.add(member.getAsJsonObject().get("id"));
        return ids.toString();
    }

    /** The conversation row that shows the text. */
    static View row(View tab, String text) {
        View row = byText(tab, text);
        while (!(row instanceof drataren.workmates.shared.ui.view.SwipeLayout)) row = (View) row.getParent();
        return row;
    }

    /** Drags the row leftwards by two thirds of its width as a finger does, through the window: down,
     *  moves a frame apart, up; then lets the row settle. */
    static void drag(View row) {
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float x = at[0] + row.getWidth() * 0.9f, y = at[1] + row.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, x - row.getWidth() * Math.min(i, 5) / 7.5f, y, 0);
            row.getRootView().dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /** Taps the conversation row that shows the text; returns the screen the app opens. */
    static Activity openConversation(Activity home, View tab, String text) {
        AppDriver.tap(row(tab, text));
        return AppDriver.followTo(home, MessageActivity.class);
    }

    /** The newest message of a conversation as the member reads it, as JSON text. */
    static String last(ChatMember member, String path) {
        try {
            com.google.gson.JsonArray messages = member.get(path).getAsJsonArray();
            return messages.get(messages.size() - 1).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the member reads at the chat service's path, as JSON text. */
    static String text(ChatMember member, String path) {
        try {
            return member.get(path).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
