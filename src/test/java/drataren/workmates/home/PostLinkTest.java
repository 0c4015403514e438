/*
 * Signs in first, then starts each link as a new activity and follows it to the post screen, whose
 * intent extras are searched for the post id. It covers the mandatory-read-post scheme link and an
 * https link with an Announcement path.
 */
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
import drataren.workmates.home.ui.GateWayActivity;
import drataren.workmates.kotlin.share.AppLinkActivity;
import drataren.workmates.social.comment.ui.CommentListActivity;

/** A post link and an https app link open the post once signed in. */
@RunWith(RobolectricTestRunner.class)
public class PostLinkTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void linksOpenThePostWhenSignedIn() {
        // The returned activity is not used; signing in is what lets both links go straight to the
        // post.
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        Activity post = AppDriver.followTo(AppDriver.start(GateWayActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("workmates://mandatory-read-post?id=post-2")), 0), CommentListActivity.class);
        assertEquals("post-2", PostLinkTest.postId(post));
        post = AppDriver.followTo(AppDriver.start(AppLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/#/Announcement/Post/post-1")), 0), CommentListActivity.class);
        assertEquals("post-1", PostLinkTest.postId(post));
    }

    /**
     * After asserting the activity's class, this returns the first extra whose string form starts
     * with "post-", whatever its key, or null if there is none.
     */
    static String postId(Activity post) {
        assertEquals(CommentListActivity.class, post.getClass());
        for (String key : post.getIntent().getExtras().keySet())
            if (String.valueOf(post.getIntent().getExtras().get(key)).startsWith("post-"))
                return String.valueOf(post.getIntent().getExtras().get(key));
        return null;
    }
}
