package drataren.workmates.recruit;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import drataren.workmates.AppDriver;
import drataren.workmates.R;
import drataren.workmates.recruit.ui.RecruitActivity;

/** Steps of the recruit area's tests. */
final class Recruit {
    private Recruit() {
    }

    /** Signs in and opens More > Recruit, until its job list shows the given job. */
    static Activity open(String email, String password, String job) {
        Activity home = AppDriver.signIn(email, password);
        AppDriver.tap(home.findViewById(R.id.moreView));
        AppDriver.followUntil(home, a -> a.findViewById(R.id.recruitView) != null && a.findViewById(R.id.recruitView).isShown(), 0, 60000);
        AppDriver.tap(home.findViewById(R.id.recruitView));
        return AppDriver.followUntil(AppDriver.followTo(home, RecruitActivity.class), a -> AppDriver.visibleTexts(a).contains(job), 0, 60000);
    }

    /** The shown text view under root whose text is the given one, or null. */
    static TextView findText(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the text, or the nearest clickable view that holds it. */
    static void tap(View root, String text) {
        View view = findText(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        AppDriver.tap(view);
    }

    /** Taps the text in the dialog on screen that shows it. */
    static void tapInDialog(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text) != null) {
                tap(dialog.getWindow().getDecorView(), text);
                return;
            }
        throw new AssertionError("no dialog shows " + text);
    }

    /** The list row (a child of the RecyclerView) that shows the text. */
    static View row(Activity activity, String text) {
        View row = findText(activity.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /** Follows the app until the screen shows all the wanted texts and none of the unwanted. */
    static Activity until(Activity activity, java.util.List<String> shown, java.util.List<String> gone) {
        return AppDriver.followUntil(activity, a -> AppDriver.visibleTexts(a).containsAll(shown)
                && gone.stream().noneMatch(AppDriver.visibleTexts(a)::contains), 0, 60000);
    }
}
