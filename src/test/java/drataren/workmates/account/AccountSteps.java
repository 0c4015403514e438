package drataren.workmates.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import drataren.workmates.AppDriver;
import drataren.workmates.R;
import drataren.workmates.setting.ui.EnterPassCodeActivity;
import drataren.workmates.setting.ui.SettingsActivity;
import drataren.workmates.setting.ui.passcodeLock.PasscodeLockActivity;
import drataren.workmates.setting.ui.passcodeLock.SetPasscodeActivity;
import drataren.workmates.shared.ui.LoadingIndicator;

/** The account area's steps through the app, and reads of what the stand-in holds (over HTTP). */
final class AccountSteps {
    private AccountSteps() {
    }

    /** Home > More > the row with the id; returns the activity that opens. */
    static Activity fromMore(Activity home, int rowId, Class<? extends Activity> screen) {
        AppDriver.tap(home.findViewById(R.id.moreView));
        AppDriver.followUntil(home, a -> shown(a, rowId), 0, 60000);
        AppDriver.tap(home.findViewById(rowId));
        return AppDriver.followTo(home, screen);
    }

    static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** Hands the result of a finished activity back to the one that started it for a result, as the host does. */
    static void returnResult(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** A call to the stand-in as a client of its api; the body's JSON, or {"status": code} when empty. */
    static JsonElement call(String method, String path, String token, String body) throws Exception {
        String root = System.getProperty("api.root");
        URL url = new URL(path.startsWith("/") ? root.substring(0, root.indexOf("/api/")) + path : root + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        if (token != null && path.startsWith("/inbox/")) connection.setRequestProperty("Authorization", "Bearer " + token);
        else if (token != null) connection.setRequestProperty("Mobile_AuthToken", token);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) in.transferTo(bytes);
        String text = bytes.toString(StandardCharsets.UTF_8);
        if (text.isEmpty()) {
            JsonObject empty = new JsonObject();
            empty.addProperty("status", status);
            return empty;
        }
        return JsonParser.parseString(text);
    }

    /** An ID token as a sign-in provider issues it: base64url header, claims and signature. */
    static String idToken(String claim, String email) {
        java.util.Base64.Encoder base64 = java.util.Base64.getUrlEncoder().withoutPadding();
        JsonObject claims = new JsonObject();
        claims.addProperty(claim, email);
        return base64.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".c2lnbmF0dXJl";
    }

    /** Google's sign-in screen, played here: it answers the app's sign-in intent with the account the user picked. */
    static void googlePicks(Activity activity, String email) throws Exception {
        ShadowActivity.IntentForResult asked = null;
        for (int i = 0; i < 200 && asked == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            asked = shadowOf(activity).getNextStartedActivityForResult();
            if (asked == null) Thread.sleep(50);
        }
        JSONObject account = new JSONObject().put("id", "g-" + email.hashCode()).put("email", email)
                .put("tokenId", idToken("email", email))
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("obfuscatedIdentifier", "g-" + email.hashCode()).put("grantedScopes", new JSONArray().put("email"));
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString()))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
    }

    /** The provider's login page sends the browser to the redirect address: the web view's client sees it. */
    static void redirect(Activity web, int webViewId, String url) {
        WebView view = web.findViewById(webViewId);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** After a web sign-in screen closes, the host shows (resumes) the screen below it. */
    static void resume(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    /** The status code of a call to the stand-in. */
    static int status(String method, String path, String token) throws Exception {
        String root = System.getProperty("api.root");
        HttpURLConnection connection = (HttpURLConnection) new URL(root + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Mobile_AuthToken", token);
        return connection.getResponseCode();
    }

    /** The policy dialog once it shows, with the policy loaded (its buttons then work). */
    static android.app.Dialog policyDialog(Activity activity) {
        AppDriver.followUntil(activity, a -> {
            android.app.Dialog dialog = AppDriver.shownDialogWith(R.id.wvInfo);
            return dialog != null && !((LoadingIndicator) dialog.findViewById(R.id.loadIndicator)).isShow();
        }, 0, 60000);
        return AppDriver.shownDialogWith(R.id.wvInfo);
    }

    /** Signs in at the stand-in directly; the session token, or null when refused. */
    static String token(String email, String password) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        body.addProperty("androidAppId", "test");
        JsonElement token = call("POST", "Account/Login", null, body.toString()).getAsJsonObject().get("token");
        return token == null ? null : token.getAsString();
    }

    /** The chat service's settings of the session's user. */
    static JsonObject inboxSettings(String token) throws Exception {
        String inboxToken = call("GET", "inbox/accessToken", token, null).getAsJsonObject().get("accessToken").getAsString();
        return call("GET", "/inbox/api/settings", inboxToken, null).getAsJsonObject();
    }

    /** The latest link the stand-in mailed to the address. */
    static String lastMailedLink(String email) throws Exception {
        com.google.gson.JsonArray mails = call("GET", "/mailbox?to=" + email, null, null).getAsJsonArray();
        return mails.size() == 0 ? null : mails.get(mails.size() - 1).getAsJsonObject().get("link").getAsString();
    }

    static SettingsActivity openSettings(String email, String password) {
        Activity home = AppDriver.signIn(email, password);
        SettingsActivity settings = (SettingsActivity) fromMore(home, R.id.settingView, SettingsActivity.class);
        AppDriver.followUntil(settings, a -> ((Switch) a.findViewById(R.id.swtMyMentions)).isChecked(), 0, 60000);
        return settings;
    }

    static String webText(Activity activity) {
        String data = shadowOf((WebView) activity.findViewById(R.id.wvInfo)).getLastLoadData().data;
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    static PasscodeLockActivity openPasscodeLock() {
        Activity home = AppDriver.signIn("ben.ortiz@acme.example", "Ben-2024");
        Activity settings = fromMore(home, R.id.settingView, SettingsActivity.class);
        AppDriver.tap(settings.findViewById(R.id.passcodeLock));
        PasscodeLockActivity lock = (PasscodeLockActivity) AppDriver.followTo(settings, PasscodeLockActivity.class);
        AppDriver.followUntil(lock, a -> shown(a, R.id.swtPasscodeLock), 0, 60000);
        return lock;
    }

    static void type(Activity screen, String passcode, int action) {
        EditText field = screen.findViewById(R.id.txtPasscodNumber);
        field.setText(passcode);
        field.onEditorAction(action);
    }

    /** Turns the lock on with the passcode, through SetPasscodeActivity. */
    static void setPasscode(PasscodeLockActivity lock, String passcode) {
        AppDriver.tap(lock.findViewById(R.id.swtPasscodeLock));
        Activity set = AppDriver.followTo(lock, SetPasscodeActivity.class);
        type(set, passcode, EditorInfo.IME_ACTION_NEXT);
        type(set, passcode, EditorInfo.IME_ACTION_DONE);
        org.junit.Assert.assertTrue(set.isFinishing());
        returnResult(set, lock);
    }

    static String savedSetting() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref_passcode", Context.MODE_PRIVATE)
                .getString("passcode_setting", "");
    }

    /** Sets the passcode with an immediate lock, then leaves the app and comes back to it. */
    static Activity lockAndReturn(String passcode, boolean allowFingerprint) throws InterruptedException {
        PasscodeLockActivity lock = openPasscodeLock();
        setPasscode(lock, passcode);
        if (allowFingerprint) AppDriver.tap(lock.findViewById(R.id.swtAllowFingerprint));
        AppDriver.tap(lock.findViewById(R.id.lockLayout));
        android.app.Dialog dialog = AppDriver.shownDialogWith(R.id.radio_grp_timeout);
        AppDriver.tap(dialog.findViewById(R.id.rdImmediately));
        AppDriver.tap(dialog.findViewById(R.id.txtLockSettingApply));
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(lock);
        host.callActivityOnStop(lock);
        Thread.sleep(20);
        host.callActivityOnRestart(lock);
        host.callActivityOnStart(lock);
        host.callActivityOnResume(lock);
        return AppDriver.followTo(lock, EnterPassCodeActivity.class);
    }
}
