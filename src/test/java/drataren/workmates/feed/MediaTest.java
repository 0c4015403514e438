package drataren.workmates.feed;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.social.timeline.ui.gallery.GalleryActivity;
import drataren.workmates.social.timeline.ui.list.SocialPhotoView;

/** J041 a post's photo full screen, served by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void aPhotoOpensFullScreen() {
        Activity home = FeedScreen.open("ben.ortiz@acme.example", "Ben-2024");
        View photos = find(FeedScreen.card(home, "Sunset from the roof terrace."), SocialPhotoView.class);
        View tile = photos;
        while (!tile.hasOnClickListeners()) tile = ((ViewGroup) tile).getChildAt(0);
        tile.performClick();
        Activity gallery = AppDriver.followTo(home, GalleryActivity.class);
        // the stand-in's orange picture
        AppDriver.followUntil(gallery, a -> picture(a.getWindow().getDecorView()) != null, 0, 20000);
        assertNotNull(picture(gallery.getWindow().getDecorView()));
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    private static BitmapDrawable picture(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            android.graphics.Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            if (bitmap != null && bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == android.graphics.Color.rgb(235, 120, 40))
                return (BitmapDrawable) ((ImageView) view).getDrawable();
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BitmapDrawable found = picture(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
