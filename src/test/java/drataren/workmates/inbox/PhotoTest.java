/*
 * Sends a picture through the chat's camera button and checks that it arrives intact. The test
 * grants storage permission, picks the library entry in the choice dialog and catches the
 * document-picker intent. Playing the picker's part, it answers with a 40×30 PNG it has just
 * written. It then reads the last message as another member, parses its nested data JSON,
 * downloads the stored resource and compares its bytes with the file. Last, it waits until a photo
 * view shows in the chat list.
 */
package drataren.workmates.inbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static drataren.workmates.inbox.InboxScreens.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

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

/** Send a photo in chat; the host's photo library hands back the picked picture's Uri. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class PhotoTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void sendAPhotoPickedFromTheLibrary() throws Exception {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        View tab = openInbox(home, "No Subject");
        Activity chat = openConversation(home, tab, "No Subject");
        waitFor(chat, chat.getWindow().getDecorView(), "Yes, at 3 pm.", null);
        waitForInput(chat, "Chloe Nguyen");

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppDriver.tap(chat.findViewById(R.id.imgCamera));
        // Runs the queued main-looper work so the dialog exists before it is fetched as the latest
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // The tap on index 1 below relies on position 1 being the library entry.
        assertEquals("Choose from Library", choices.getListView().getItemAtPosition(1));
        AppDriver.tapItem(choices.getListView(), 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records an activity started for a result instead of launching it, so the
        // test takes the intent here and hands back the result itself.
        ShadowActivity.IntentForResult library = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, library.intent.getAction());

        // the host: the library hands back a picture
        File picture = new File(chat.getCacheDir(), "whiteboard.png");
        // The 40×30 size gives a known width, which is checked as 40 in the message data below.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "png", picture);
        // Delivers RESULT_OK with the file's Uri, as a picker would. The intent passed must be the
        // one the app started so that the result reaches the matching request.
        shadowOf(chat).receiveResult(library.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // Chloe gets the photo message; the file is the picture
        ChatMember chloe = new ChatMember("chloe.nguyen@acme.example", "Chloe-2024");
        String messages = "threads/2/messages?pageSize=20&reverse=true";
        AppDriver.followUntil(chat, a -> last(chloe, messages).contains("resource"), 0, 60000);
        // The message's data field is itself a JSON string, so it is parsed twice: once as the
        // message and once as its data.
        JsonObject info = JsonParser.parseString(JsonParser.parseString(last(chloe, messages)).getAsJsonObject().get("data").getAsString()).getAsJsonObject();
        assertEquals("file", info.get("type").getAsString());
        assertEquals(40, info.get("width").getAsInt());
        // The resource value is joined to the base taken from the api.resource system property to
        // form the download URL.
        try (InputStream in = new URL(System.getProperty("api.resource") + info.get("resource").getAsString()).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }
        // the conversation shows the photo
        androidx.recyclerview.widget.RecyclerView list = chat.findViewById(R.id.recyclerView);
        AppDriver.followUntil(chat, a -> photoShown(list), 0, 60000);
        assertTrue(photoShown(list));
    }

    /**
     * Looks only at the rows the list currently has as children, so a photo scrolled out of view
     * is not found. On an empty list it returns false.
     */
    private static boolean photoShown(androidx.recyclerview.widget.RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View photo = list.getChildAt(i).findViewById(R.id.gifImageView);
            if (photo != null && photo.isShown())
                return true;
        }
        return false;
    }
}
