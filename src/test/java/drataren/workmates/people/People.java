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
        AppDriver.tap(home.findViewById(R.id.peopleView));
        return AppDriver.followUntil(home, a -> AppDriver.visibleTexts(a).containsAll(java.util.List.of("Departments", "David Kim")), 0, 60000);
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

    /** Opens the profile of the person with that name from the People tab, until its tabs show. */
    static Activity openProfile(Activity home, String name) {
        AppDriver.follow(home, 500); // the list settles: it may bind its rows again as the people come
        View row = findText(home.getWindow().getDecorView(), name);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        AppDriver.tap(row);
        Activity detail = AppDriver.followTo(home, drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity.class);
        return AppDriver.followUntil(detail, a -> AppDriver.visibleTexts(a).contains(name)
                && AppDriver.visibleTexts(a).stream().anyMatch(t -> t.startsWith("Started on")), 0, 60000);
    }

    /** The view with that id nearest to the shown text, e.g. the header search of the tab that lists a name. */
    static View near(Activity activity, String text, int id) {
        View view = findText(activity.getWindow().getDecorView(), text);
        while (view.findViewById(id) == null) view = (View) view.getParent();
        return view.findViewById(id);
    }

    /** Taps the toolbar's menu item with that id, once it shows. */
    static void tapMenu(Activity activity, int id) {
        AppDriver.followUntil(activity, a -> a.findViewById(id) != null && a.findViewById(id).isShown(), 0, 60000);
        AppDriver.tap(activity.findViewById(id));
    }

    /** Selects the tab whose title is text. */
    static void tab(Activity activity, String text) {
        AppDriver.tap(((View) findText(activity.getWindow().getDecorView(), text).getParent()));
    }

    /** Calls the stand-in as the signed-in app does: its answer's status and body. */
    static String[] api(String method, String path) throws java.io.IOException {
        return api(method, path, null);
    }

    /** The same, with a JSON body. */
    static String[] api(String method, String path, String body) throws java.io.IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("api.root") + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Mobile_AuthToken", drataren.workmates.account.store.AuthenticationStore.getApiToken());
        if (body != null) {
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        java.io.InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        String answer = in == null ? "" : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        return new String[]{String.valueOf(status), answer};
    }
}
