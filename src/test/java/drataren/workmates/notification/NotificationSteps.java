/*
 * Test helper that sends a GET to a path under the backend's API root, with the current session
 * token in the Mobile_AuthToken header, and parses the body as JSON. A sign-in must come first so
 * that AuthenticationStore holds a token.
 */
package drataren.workmates.notification;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import drataren.workmates.BackendRule;
import drataren.workmates.account.store.AuthenticationStore;

/** Reads what the stand-in now holds for the signed-in user. */
final class NotificationSteps {
    private NotificationSteps() {
    }

    static JsonElement get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BackendRule.server().getApiRoot() + path).openConnection();
        connection.setRequestProperty("Mobile_AuthToken", AuthenticationStore.getApiToken());
        // getInputStream throws an IOException for error statuses, so a failed request fails the
        // calling test.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the whole body before decoding it as UTF-8.
            in.transferTo(out);
            return JsonParser.parseString(out.toString("UTF-8"));
        }
    }
}
