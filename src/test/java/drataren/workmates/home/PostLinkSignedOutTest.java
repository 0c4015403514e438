package drataren.workmates.home;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.home.ui.GateWayActivity;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.social.comment.ui.CommentListActivity;

/** Post links, signed out: a post link is dropped at the sign-in screen (the start chain clears it), an https app link waits for the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class PostLinkSignedOutTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void anAppLinkWaitsForSignInAPostLinkDoesNot() {
        Activity intro = AppDriver.followTo(AppDriver.start(GateWayActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("workmates://post?id=post-2")), 0), IntroductionActivity.class);
        assertEquals(IntroductionActivity.class, intro.getClass());
        // A null postId shows that the gateway kept no post to open after sign-in.
        assertEquals(null, drataren.workmates.shared.infrastructure.framework.ActivityStartup.postId);
        intro = AppDriver.followTo(AppDriver.start(drataren.workmates.kotlin.share.AppLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/#/Post/post-4")), 0), IntroductionActivity.class);
        assertEquals(IntroductionActivity.class, intro.getClass());
        ((android.widget.EditText) intro.findViewById(R.id.edtEmail)).setText("chloe.nguyen@acme.example");
        AppDriver.tap(intro.findViewById(R.id.btnSignIn));
        // The password dialog appears only after the email step, so the wait polls until a dialog
        // holding editPassword is shown.
        AppDriver.followUntil(intro, a -> AppDriver.shownDialogWith(R.id.editPassword) != null, 0, 60000);
        android.app.Dialog login = AppDriver.shownDialogWith(R.id.editPassword);
        ((android.widget.EditText) login.findViewById(R.id.editPassword)).setText("Chloe-2024");
        AppDriver.tap(login.findViewById(R.id.btnLogin));
        Activity post = AppDriver.followTo(intro, CommentListActivity.class);
        // The expected id is the last path segment of the link's fragment, "#/Post/post-4".
        assertEquals("post-4", PostLinkTest.postId(post));
    }
}
