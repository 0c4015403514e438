/*
 * Routes an incoming link by the host of its URI to the matching screen, then finishes itself.
 * Routing runs in onResume from the intent data. Each host has its own branch: an empty host,
 * "post" or "mandatory-read-post", "signup", "password", or any other host. The branches lead
 * through ActivityStartup, CommentListActivity or HomeActivity.
 */
package drataren.workmates.home.ui;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.comment.ui.CommentListActivity;

public class GateWayActivity extends AppCompatActivity {

    //region Fields
    private Uri _uri;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        _uri = getIntent().getData();
        // A missing URI gives a null host, which the first branch handles the same as an empty
        // host.
        final String target = _uri == null ? null : _uri.getHost();

        if (StringHelper.isEmpty(target)) {
            if (!ActivityStartup.isInitialize())
                ActivityStartup.startActivity(this);
        }
        else if (StringHelper.equals(target, "post") || StringHelper.equals(target, "mandatory-read-post")) {
            String postId = _uri.getQueryParameter("id");
            // If startup has not been initialized, or the link has no id, the id is stored on
            // ActivityStartup and ActivityStartup.startActivity runs instead of opening the post
            // directly.
            if (!ActivityStartup.isInitialize() || StringHelper.isEmpty(postId)) {
                ActivityStartup.postId = postId;
                ActivityStartup.startActivity(this);
            }
            else
                CommentListActivity.startActivity(this, null, postId, true, false, false, false);
        }
        else if (StringHelper.equals(target, "signup")) {
            if (!AuthenticationStore.isAuthenticated())
                ActivityStartup.startSignUpActivity(this , this._uri.getQueryParameter("token"));
            else
                HomeActivity.startActivity(this, true , false, this._uri.getQueryParameter("token"));
        }
        else if (StringHelper.equals(target, "password"))
            ActivityStartup.startActivityWithConfirmLogout(this , this._uri);
        else if (!ActivityStartup.isInitialize()) {
            ActivityStartup.startActivity(this);
        }
        // Reached on every branch, including those that start nothing, such as an empty host once
        // startup is initialized.
        finish();
    }
}
