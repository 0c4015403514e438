package drataren.workmates.people;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import drataren.workmates.AppDriver;
import drataren.workmates.R;

/** Steps of the people area's tests. */
final class People {
    private People() {
    }

    /** Signs in and opens the People tab, until its list shows the signed-in employee. */
    static Activity openDirectory(String email, String password) {
        Activity home = AppDriver.signIn(email, password);
        home.findViewById(R.id.peopleView).performClick();
        return AppDriver.followUntil(home, a -> AppDriver.visibleTexts(a).containsAll(java.util.List.of("Departments", "David Kim")), 0, 20000);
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
}
