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

    /** Signs in through the real screens. The session lives on in the app's process: the same
     *  employee finds the launcher opening it (the app started again); another signs out first
     *  from More, signs in on the sign-in screen and starts the app again (after a sign-out the
     *  host does not see the app start its home screen). */
    public static Activity signIn(String email, String password) {
        if (!drataren.workmates.account.store.AuthenticationStore.isAuthenticated())
            return AppDriver.signIn(email, password);
        Activity home = AppDriver.followTo(AppDriver.start(drataren.workmates.shared.infrastructure.framework.ActivityStartup.class, null, 500),
                drataren.workmates.home.ui.HomeActivity.class);
        if (email.equals(drataren.workmates.account.store.AuthenticationStore.getUser().email))
            return home;
        AppDriver.tap(home.findViewById(R.id.moreView));
        AppDriver.followUntil(home, a -> a.findViewById(R.id.logOutView) != null && a.findViewById(R.id.logOutView).isShown(), 0, 60000);
        AppDriver.tap(home.findViewById(R.id.logOutView));
        AppDriver.tap(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        Activity intro = AppDriver.followTo(home, drataren.workmates.introduction.ui.IntroductionActivity.class);
        // the screens signed out of are gone, with their dialogs (the host keeps them "showing")
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            dialog.dismiss();
        ((android.widget.EditText) intro.findViewById(R.id.edtEmail)).setText(email);
        AppDriver.tap(intro.findViewById(R.id.btnSignIn));
        AppDriver.followUntil(intro, a -> AppDriver.shownDialogWith(R.id.editPassword) != null, 0, 60000);
        android.app.Dialog login = AppDriver.shownDialogWith(R.id.editPassword);
        ((android.widget.EditText) login.findViewById(R.id.editPassword)).setText(password);
        AppDriver.tap(login.findViewById(R.id.btnLogin));
        AppDriver.followUntil(intro, a -> drataren.workmates.account.store.AuthenticationStore.isAuthenticated(), 0, 60000);
        return AppDriver.followTo(AppDriver.start(drataren.workmates.shared.infrastructure.framework.ActivityStartup.class, null, 500),
                drataren.workmates.home.ui.HomeActivity.class);
    }

    /** Signs in, opens the Task tab, searches the title's longest word and taps the task's row; returns the screen that opens. */
    public static Activity openTask(String email, String password, String title) {
        Activity home = signIn(email, password);
        AppDriver.tap(home.findViewById(R.id.taskView));
        AppDriver.followUntil(home, a -> a.findViewById(R.id.rootView) != null && a.findViewById(R.id.rootView).isShown(), 0, 60000);
        AppDriver.follow(home, 1500);
        AppDriver.tap(home.findViewById(R.id.imgSearch));
        String word = "";
        for (String part : title.split(" ")) if (part.length() > word.length()) word = part;
        ((android.widget.EditText) home.findViewById(R.id.edtSearch)).setText(word);
        // the list redraws its rows as the search's answers come in: a row that went away under
        // the finger is looked up and tapped again
        for (int attempt = 0; ; attempt++) {
            AppDriver.followUntil(home, a -> text(a.getWindow().getDecorView(), title) != null, 0, 60000);
            View row = text(home.getWindow().getDecorView(), title);
            while (row.getId() != R.id.rootView) row = (View) row.getParent();
            try {
                AppDriver.tap(row);
                break;
            } catch (AssertionError e) {
                if (attempt == 10 || !e.getMessage().endsWith("is not shown")) throw e;
                AppDriver.follow(home, 500);
            }
        }
        return AppDriver.followUntil(home, a -> a != home && AppDriver.visibleTexts(a).contains(title), 0, 60000);
    }

    /** Taps the text's nearest clickable container (or the text itself), as it is on screen when
     *  tapped: a list that reloads meanwhile draws the text again in a new row. */
    public static void tap(Activity activity, String text) {
        View view;
        for (long end = System.currentTimeMillis() + 10000; ; AppDriver.follow(activity, 200)) {
            view = text(activity.getWindow().getDecorView(), text);
            if (view == null) throw new AssertionError("no " + text + " in " + AppDriver.visibleTexts(activity));
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            if (view.isShown() || System.currentTimeMillis() > end) break;
        }
        AppDriver.tap(view);
    }

    /** Opens the spinner's drop-down as a finger does and taps the row that shows the text. */
    public static void pick(android.widget.Spinner spinner, String text) throws ReflectiveOperationException {
        AppDriver.tap(spinner);
        java.lang.reflect.Field popup = androidx.appcompat.widget.AppCompatSpinner.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        View list = ((androidx.appcompat.widget.ListPopupWindow) popup.get(spinner)).getListView();
        View row = text(list, text);
        if (row == null) throw new AssertionError("no " + text + " in " + AppDriver.visibleTexts(list));
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        AppDriver.tap(row);
    }

    /** A web page as the in-app browser loads it (form fields given: submits them) with the cookie it was given: its status, then its text. */
    public static String page(String url, String cookie, String form) throws java.io.IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        if (cookie != null) connection.setRequestProperty("Cookie", cookie);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        try (java.io.InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return status + " " + new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Signs in and opens More > Time Off. */
    public static Activity openTimeOff(String email, String password) {
        return timeOff(signIn(email, password));
    }

    /** Opens More > Time Off from the home screen. */
    public static Activity timeOff(Activity home) {
        AppDriver.tap(home.findViewById(R.id.moreView));
        AppDriver.followUntil(home, a -> a.findViewById(R.id.timeOffView) != null && a.findViewById(R.id.timeOffView).isShown(), 0, 60000);
        AppDriver.follow(home, 800); // the rows take one tap in 0.7 s
        AppDriver.tap(home.findViewById(R.id.timeOffView));
        return AppDriver.followTo(home, drataren.workmates.timeOff.ui.TimeOffRequestActivity.class);
    }
}
