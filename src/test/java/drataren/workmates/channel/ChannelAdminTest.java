/*
 * Exercises channel administration as Alice through the app's screens, then checks outcomes
 * through StandIn queries, sometimes made as other users. Creation first joins the last channel
 * left to discover so the Discover tab offers to create one, shows that an empty or taken name
 * keeps Create disabled, and attaches a picture returned as an activity result. It then checks the
 * new channel's listing, admin and uploaded bytes. The other tests show that leaving a channel she
 * alone administers is refused, and that deleting one removes it for its other member.
 */
package drataren.workmates.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.group.ui.CreateGroupActivity;

/** Create a channel with a picture (and an empty name refused), delete a channel: Alice, HR admin. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ChannelAdminTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    private static final String ALICE = "alice.carter@acme.example";

    /**
     * True when the group list, queried as the given user with the extra parameters, holds the
     * text "name":"<name>". An exact name field matches, while the same words inside another field
     * do not.
     */
    private static boolean listed(String email, String password, String query, String name) throws Exception {
        return StandIn.get(email, password, "group?page=all&" + query).toString().contains("\"name\":\"" + name + "\"");
    }

    @Test
    public void createAChannelOnceItHasAName() throws Exception {
        Activity channels = ChannelSteps.openChannels(ALICE, "Alice-2024");
        // Tab index 1 is Discover and index 0 is the user's own channels, as the listing tests
        // also show.
        ChannelSteps.tab(channels, R.id.indGroup, 1);
        // once Alice has joined the last channel left to discover, the tab offers to create one
        Activity engineering = ChannelSteps.openRow(channels, "Engineering");
        AppDriver.followUntil(engineering, a -> ChannelSteps.shown(a, R.id.joinView), 0, 60000);
        AppDriver.tap(engineering.findViewById(R.id.joinView));
        AppDriver.followUntil(channels, a -> ChannelSteps.shown(a, R.id.txtSub), 0, 60000);
        // On the now-empty Discover tab the offer text carries a clickable span that opens the
        // create screen. Its first span is clicked directly instead of tapping the text.
        TextView offer = channels.findViewById(R.id.txtSub);
        ((Spanned) offer.getText()).getSpans(0, offer.length(), ClickableSpan.class)[0].onClick(offer);
        CreateGroupActivity create = (CreateGroupActivity) AppDriver.followTo(channels, CreateGroupActivity.class);

        // no name: Create stays off, so a finger's tap sends nothing
        AppDriver.follow(create, 500);
        assertTrue(AppDriver.visibleTexts(create).toString(), AppDriver.visibleTexts(create).contains("Add members"));
        AppDriver.tap(create.findViewById(R.id.btn_add_members));
        ((EditText) create.findViewById(R.id.txt_desc)).setText("Two days of building.");
        TextView createButton = create.findViewById(R.id.txtCreate);
        // With no name the Create button is disabled. The pause and the list query then show that
        // nothing was sent, even though a description was typed.
        assertFalse(createButton.isEnabled());
        AppDriver.follow(create, 500);
        assertFalse(create.isFinishing());
        assertFalse(StandIn.get(ALICE, "Alice-2024", "group?page=all").toString().contains("Two days of building."));

        // a name already taken is refused by the stand-in's check
        ((EditText) create.findViewById(R.id.et_group_name)).setText("Book Club");
        AppDriver.followToText(create, create.getString(R.string.group_name_exist_message));
        assertFalse(createButton.isEnabled());

        ((EditText) create.findViewById(R.id.et_group_name)).setText("Hackathon");
        // A free name enables Create only after the name check answers, hence the wait on
        // isEnabled rather than a single read.
        AppDriver.followUntil(create, a -> a.findViewById(R.id.txtCreate).isEnabled(), 0, 60000);
        // a picture from the library: the host hands back the picked file's Uri
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppDriver.tap(create.findViewById(R.id.addImageView));
        AppDriver.follow(create, 300);
        // The second item of the picker dialog is taken to be the library, which the
        // ACTION_OPEN_DOCUMENT check below confirms.
        AppDriver.tapItem(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 1);
        AppDriver.follow(create, 300);
        ShadowActivity.IntentForResult library = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, library.intent.getAction());
        // A blank 90 by 30 RGB PNG in the cache directory gives the app a real file to read and
        // upload, and its bytes are compared with the download later.
        File picture = new File(create.getCacheDir(), "hackathon.png");
        ImageIO.write(new BufferedImage(90, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(create).receiveResult(library.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppDriver.followUntil(create, a -> ChannelSteps.shown(a, R.id.previewImageView), 0, 60000);
        AppDriver.tap(createButton);
        AppDriver.followUntil(create, a -> create.isFinishing(), 0, 60000);
        assertTrue(create.isFinishing());

        ChannelSteps.tab(channels, R.id.indGroup, 0);
        assertTrue(AppDriver.visibleTexts(AppDriver.followToText(channels, "Hackathon")).contains("Two days of building."));
        // others can discover it, with Alice as its admin
        assertTrue(listed("david.kim@acme.example", "David-2024", "excludeMemberId=emp-4", "Hackathon"));
        // The search term hack finds Hackathon, taken as the first item. Its JSON supplies the
        // privacy type, the member list and the header's resource id.
        JsonObject hackathon = StandIn.get("david.kim@acme.example", "David-2024", "group?page=all&searchTerm=hack").getAsJsonObject()
                .getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("Open", hackathon.get("privacyType").getAsString());
        // Alice, emp-1, is the only member and is listed as Admin.
        assertEquals("[{\"memberId\":\"emp-1\",\"memberType\":\"Admin\"}]", hackathon.get("memberList").toString());
        // the channel carries the uploaded picture, and its row shows it
        try (InputStream in = new URL(System.getProperty("api.resource")
                + hackathon.getAsJsonObject("header").get("headerResourceId").getAsString()).openStream()) {
            // The picture is fetched from the api.resource system property joined with the header
            // resource id, and must match the uploaded file byte for byte.
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }
        View row = ChannelSteps.row(channels, "Hackathon");
        assertTrue(row.findViewById(R.id.imgChannel).isShown());
        assertFalse(row.findViewById(R.id.imgEmptyChannel).isShown());
    }

    @Test
    public void theLastAdminIsNotLetLeave() throws Exception {
        // Book Club has Alice as its last admin, so Leave brings up a one-button notice rather
        // than a confirmation.
        Activity detail = ChannelSteps.openRow(ChannelSteps.openChannels(ALICE, "Alice-2024"), "Book Club");
        ChannelSteps.tab(detail, R.id.indGroupDetails, 1);
        AppDriver.followUntil(detail, a -> ChannelSteps.shown(a, R.id.btnLeaveGroup), 0, 60000);
        AppDriver.tap(detail.findViewById(R.id.btnLeaveGroup));
        android.app.Dialog notice = AppDriver.shownDialogWith(R.id.txtExecute);
        assertEquals("Okay", ((TextView) notice.findViewById(R.id.txtExecute)).getText().toString());
        assertFalse(notice.findViewById(R.id.txtCancel).isShown());
        AppDriver.tap(notice.findViewById(R.id.txtExecute));
        AppDriver.follow(detail, 500);
        assertFalse(detail.isFinishing());
        assertTrue(StandIn.get(ALICE, "Alice-2024", "group/grp-books").getAsJsonObject().get("isMember").getAsBoolean());
    }

    @Test
    public void deleteAChannelSheAdministers() throws Exception {
        Activity channels = ChannelSteps.openChannels(ALICE, "Alice-2024");
        Activity detail = ChannelSteps.openRow(channels, "Leadership");
        // Waiting for the description makes sure the channel has loaded before its menu is opened.
        AppDriver.followToText(detail, "Managers only.");
        AppDriver.tap(detail.findViewById(R.id.mnuGroupAction));
        android.app.Dialog sheet = AppDriver.shownDialogWith(R.id.deleteView);
        assertTrue(sheet.findViewById(R.id.deleteView).isShown());
        AppDriver.tap(sheet.findViewById(R.id.deleteView));
        android.app.Dialog confirm = AppDriver.shownDialogWith(R.id.txtExecute);
        assertNotNull(confirm);
        // the warning comes before the answers
        assertEquals(java.util.List.of("All posts in this channel will be deleted.", "No, I changed my mind", "Delete this channel?"),
                AppDriver.visibleTexts(confirm.getWindow().getDecorView()));
        AppDriver.tap(confirm.findViewById(R.id.txtExecute));
        AppDriver.followUntil(detail, a -> detail.isFinishing(), 0, 60000);
        assertTrue(detail.isFinishing());
        // The list is read only after a pause, once the detail screen has finished and the
        // channels screen has had time to refresh.
        AppDriver.follow(channels, 1000);
        assertFalse(AppDriver.visibleTexts(channels).contains("Leadership"));
        // gone for its other member too
        assertFalse(listed("ben.ortiz@acme.example", "Ben-2024", "includeMemberId=emp-2", "Leadership"));
    }
}
