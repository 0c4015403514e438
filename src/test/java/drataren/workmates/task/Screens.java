package drataren.workmates.task;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import drataren.workmates.AppDriver;
import drataren.workmates.R;

/** Finds what the user taps on the task and time-off screens. */
public final class Screens {
    private Screens() {
    }

    /** The shown text view with the text, or null. */
    public static TextView text(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && !(root instanceof android.widget.EditText) && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Signs in, opens the Task tab, searches the title's longest word and taps the task's row; returns the screen that opens. */
    public static Activity openTask(String email, String password, String title) {
        Activity home = AppDriver.signIn(email, password);
        home.findViewById(R.id.taskView).performClick();
        AppDriver.followUntil(home, a -> a.findViewById(R.id.rootView) != null && a.findViewById(R.id.rootView).isShown(), 0, 60000);
        AppDriver.follow(home, 1500);
        home.findViewById(R.id.imgSearch).performClick();
        String word = "";
        for (String part : title.split(" ")) if (part.length() > word.length()) word = part;
        ((android.widget.EditText) home.findViewById(R.id.edtSearch)).setText(word);
        AppDriver.followUntil(home, a -> text(a.getWindow().getDecorView(), title) != null, 0, 60000);
        View row = text(home.getWindow().getDecorView(), title);
        while (row.getId() != R.id.rootView) row = (View) row.getParent();
        row.performClick();
        return AppDriver.followUntil(home, a -> a != home && AppDriver.visibleTexts(a).contains(title), 0, 60000);
    }

    /** Taps the text's nearest clickable container (or the text itself). */
    public static void tap(Activity activity, String text) {
        View view = text(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no " + text + " in " + AppDriver.visibleTexts(activity));
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    /** Signs in and opens More > Time Off. */
    public static Activity openTimeOff(String email, String password) {
        Activity home = AppDriver.signIn(email, password);
        home.findViewById(R.id.moreView).performClick();
        AppDriver.followUntil(home, a -> a.findViewById(R.id.timeOffView) != null && a.findViewById(R.id.timeOffView).isShown(), 0, 60000);
        AppDriver.follow(home, 800); // the rows take one tap in 0.7 s
        home.findViewById(R.id.timeOffView).performClick();
        return AppDriver.followTo(home, drataren.workmates.timeOff.ui.TimeOffRequestActivity.class);
    }
}
