package drataren.workmates.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.account.store.AuthenticationStore;

/** Steps of the home area's tests: finding shown views and reading what the stand-in holds. */
final class HomeSteps {
    private HomeSteps() {
    }

    /** The first shown view of the type under root, or null. */
    static <T extends View> T shown(View root, Class<T> type) {
        if (!root.isShown()) return null;
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = shown(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** Waits until the activity shows every text, at most 60 s; returns its texts. */
    static List<String> waitForTexts(Activity activity, String... texts) {
        AppDriver.followUntil(activity, a -> AppDriver.visibleTexts(a).containsAll(java.util.Arrays.asList(texts)), 0, 60000);
        return AppDriver.visibleTexts(activity);
    }

    /** A GET of the api as the signed-in user, as the stand-in now answers it. */
    static JsonElement get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BackendRule.server().getApiRoot() + path).openConnection();
        connection.setRequestProperty("Mobile_AuthToken", AuthenticationStore.getApiToken());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return JsonParser.parseString(out.toString("UTF-8"));
        }
    }

    /** A web page as the in-app browser loads it, with the cookie it was given: its status, then its text. */
    static String page(String url, String cookie) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (cookie != null) connection.setRequestProperty("Cookie", cookie);
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return status + " " + out.toString("UTF-8");
        }
    }

    /** The stored data of the stand-in under a top-level key. */
    static JsonElement data(String key) {
        return BackendRule.server().getData().get(key);
    }

    static JsonObject find(String key, String id) {
        for (JsonElement item : data(key).getAsJsonArray())
            if (id.equals(item.getAsJsonObject().get("id").getAsString())) return item.getAsJsonObject();
        return null;
    }
}
