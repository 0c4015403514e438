/*
 * Final sign-up screen. The user enters a first and last name, which are posted with the privacy
 * policy id to the sign-up profile endpoint for a setup token; the same token is then used to sign
 * in. The token comes from the intent extras when given, otherwise from the first SignupDataModel
 * emitted by SignupStore. On a non-empty API token the introduction screen opens and this one
 * finishes; errors show a toast.
 */
package drataren.workmates.people.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import drataren.workmates.R;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.account.model.SignupDataModel;
import drataren.workmates.account.store.SignupStore;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Last step of signing up: the new user's name is saved on the sign-up setup, then the user is
 * signed in with the sign-up token. The token comes with the intent (invitation) or from the
 * sign-up in progress.
 */
public class CreateProfileActivity extends ProcessActivity {
    /**
     * Keys for the intent extras. The one-argument startActivity sets neither, so both read as
     * null later.
     */
    private static final String SETUP_TOKEN = "$setupToken";
    private static final String POLICY_ID = "$policyId";

    private EditText _editFirstName;
    private EditText _editLastName;
    private Button _btnSave;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, CreateProfileActivity.class));
    }

    public static void startActivity(Context context, String setupToken, String policyId) {
        Intent intent = new Intent(context, CreateProfileActivity.class);
        intent.putExtra(SETUP_TOKEN, setupToken);
        intent.putExtra(POLICY_ID, policyId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.create_profile_activity);

        _editFirstName = findViewById(R.id.editFirstName);
        _editLastName = findViewById(R.id.editLastName);
        _btnSave = findViewById(R.id.btnSave);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Save is enabled only when both names are non-empty after trimming, so names made
                // only of spaces don't count.
                _btnSave.setEnabled(!StringHelper.isEmpty(_editFirstName.getText().toString().trim())
                        && !StringHelper.isEmpty(_editLastName.getText().toString().trim()));
            }
        };
        _editFirstName.addTextChangedListener(watcher);
        _editLastName.addTextChangedListener(watcher);

        _btnSave.setOnClickListener(v -> _createProfile());
    }

    private Observable<String> _setupToken() {
        String token = getIntent().getStringExtra(SETUP_TOKEN);
        if (!StringHelper.isEmpty(token)) return Observable.just(token);

        // Only the first emission is taken. A null model yields a null token; otherwise
        // apiSignupToken is preferred, and thirdPartyToken is used only when it is empty.
        return SignupStore.getInstance().modelChanged.first().map((SignupDataModel model) ->
                model == null ? null : StringHelper.isEmpty(model.apiSignupToken) ? model.thirdPartyToken : model.apiSignupToken);
    }

    private void _createProfile() {
        JSONObject profile = new JSONObject();
        try {
            profile.put("firstName", _editFirstName.getText().toString().trim());
            profile.put("lastName", _editLastName.getText().toString().trim());
            // A missing extra gives null, and org.json's put with a null value removes the key, so
            // the field is then left out of the body.
            profile.put("privacyPolicyId", getIntent().getStringExtra(POLICY_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UIHelper.showProgress(this, null, "Creating your profile");
        // The same token feeds both calls: first the profile POST, then, only if that succeeded,
        // the sign-up login. A failed POST becomes an error carrying NetworkHelper's error text,
        // which ends in the error handler below.
        _setupToken()
                .flatMap(token -> NetworkHelper.rxNetwork.post(WebApiUrl.getSignUpProfileUrl(token), profile.toString())
                        .flatMap(result -> result.isSuccess()
                                ? AccountHelper.createObsForSignupLogin(token)
                                : Observable.<String>error(new Exception(NetworkHelper.getError(result)))))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(apiToken -> {
                    UIHelper.hideProgress();
                    // An empty API token is treated as a failure: a generic error is shown and the
                    // screen stays open.
                    if (StringHelper.isEmpty(apiToken)) {
                        Toast.makeText(this, getString(R.string.signup_unknown), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A successful sign-in opens the introduction screen and closes this one, so
                    // Back does not return to the name form.
                    IntroductionActivity.startActivity(this, true);
                    finish();
                }, error -> {
                    UIHelper.hideProgress();
                    // The error message is passed through getSignUpMessage, so errors from the
                    // POST and from the login both get the sign-up wording.
                    Toast.makeText(this, AccountHelper.getSignUpMessage(this, error.getMessage()), Toast.LENGTH_LONG).show();
                });
    }
}
