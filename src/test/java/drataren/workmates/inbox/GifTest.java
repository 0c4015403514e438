/*
 * Robolectric test of sending a GIF, run in native graphics mode. After the conversation loads and
 * takes input, the GIF button opens a search panel, the typed words give a single result, and
 * tapping that result sends the message and closes the panel. Another member then reads the newest
 * message through ChatMember and checks its sender and the GIF address in its data field. Last,
 * the app's message list must show a GIF view, which gifShown looks for among the list's attached
 * rows.
 */
package drataren.workmates.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static drataren.workmates.inbox.InboxScreens.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** Send a GIF found by the typed words (the Giphy stand-in) in a conversation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1280dp")
public class GifTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void sendAGifFoundByTheTypedWords() throws Exception {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        Activity chat = openConversation(home, openInbox(home, "No Subject"), "No Subject");
        waitFor(chat, chat.getWindow().getDecorView(), "Yes, at 3 pm.", null);
        // The GIF button acts only once the members have loaded, so the test waits for them and
        // then for the button to show.
        waitForInput(chat, "Chloe Nguyen");
        AppDriver.followUntil(chat, a -> a.findViewById(R.id.imgGif).isShown(), 0, 60000);

        AppDriver.tap(chat.findViewById(R.id.imgGif));
        View search = chat.findViewById(R.id.giphySearchView);
        ViewGroup gifs = search.findViewById(R.id.recyclerGiphyView);
        assertTrue(search.isShown());
        ((EditText) search.findViewById(R.id.txtSearch)).setText("coffee break");
        // The result list is polled until it holds exactly one row, the one match for the words.
        AppDriver.followUntil(chat, a -> gifs.getChildCount() == 1, 0, 60000);
        assertEquals(1, gifs.getChildCount());
        AppDriver.tap(gifs.getChildAt(0).findViewById(R.id.gifImageView));
        // A short follow lets the panel close after the pick.
        AppDriver.follow(chat, 300);
        assertTrue(!search.isShown());

        // Chloe gets the GIF message
        ChatMember chloe = new ChatMember("chloe.nguyen@acme.example", "Chloe-2024");
        String messages = "threads/2/messages?pageSize=20&reverse=true";
        AppDriver.followUntil(chat, a -> last(chloe, messages).contains("gif-coffee"), 0, 60000);
        JsonObject sent = JsonParser.parseString(last(chloe, messages)).getAsJsonObject();
        assertEquals("emp-1", sent.getAsJsonObject("sentBy").get("id").getAsString());
        // The message's data field is itself JSON held as a string, so it is parsed a second time
        // to reach the GIF url.
        JsonObject info = JsonParser.parseString(sent.get("data").getAsString()).getAsJsonObject();
        assertTrue(info.toString(), info.get("url").getAsString().endsWith("/giphy/media/gif-coffee.gif"));
        // the conversation shows the GIF
        androidx.recyclerview.widget.RecyclerView list = chat.findViewById(R.id.recyclerView);
        AppDriver.followUntil(chat, a -> gifShown(list), 0, 60000);
        assertTrue(gifShown(list));
    }

    /**
     * Only the rows the RecyclerView currently has as children are checked, so a GIF row scrolled
     * off screen would not count.
     */
    private static boolean gifShown(androidx.recyclerview.widget.RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View gif = list.getChildAt(i).findViewById(R.id.gifImageView);
            if (gif != null && gif.isShown())
                return true;
        }
        return false;
    }
}
