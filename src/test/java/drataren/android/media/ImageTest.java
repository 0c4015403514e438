/*
 * Checks two image classes under Robolectric's native graphics. The first test checks that an
 * ImageCache built with 100 keeps recently read entries and drops the oldest. The second builds a
 * RoundImageView from an attribute set, draws it into an off-screen bitmap and reads single pixels
 * back. Both tests take their input bitmaps from solid.
 */
package drataren.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import drataren.android.media.image.RoundImageView;
import drataren.android.media.structure.ImageCache;

/**
 * The image cache keeps bitmaps within its size and evicts the least recently used; a round
 * image view clips the corners and draws its border.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {
    /**
     * Returns a square ARGB_8888 bitmap filled with one colour, so any pixel read back from it is
     * known in advance.
     */
    static Bitmap solid(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void cacheKeepsRecentBitmapsAndEvictsTheOldest() {
        ImageCache cache = new ImageCache(100);
        cache.put("a", solid(100, Color.RED));
        cache.put("b", solid(100, Color.RED));
        // Reading "a" here makes it more recent than "b", so the test expects the third put to
        // evict "b" and keep "a".
        assertNotNull(cache.get("a"));
        cache.put("c", solid(100, Color.RED));

        assertNull(cache.get("b"));
        assertNotNull(cache.get("a"));
        // remove is expected to return the removed entry; after it, get of "c" finds nothing.
        assertNotNull(cache.remove("c"));
        assertNull(cache.get("c"));
    }

    @Test
    public void roundImageViewDrawsRoundedCornersAndBorder() {
        RoundImageView view = new RoundImageView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.radius, "40px")
                        .addAttribute(R.attr.border_width, "4px")
                        .addAttribute(R.attr.border_color, "#0000ff")
                        .build());
        view.setImageBitmap(solid(100, Color.RED));
        // Measuring and laying out at exactly 100 by 100 gives the view the same size as out, so
        // view and bitmap coordinates are the same.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);

        Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));

        // (1,1) lies inside the 40 px corner curve, so it is expected fully transparent. (48,48)
        // is near the centre and expected red. (48,2) and (98,48) lie in the 4 px border on the
        // top and right edges and are expected blue.
        assertEquals(0, Color.alpha(out.getPixel(1, 1)));
        assertEquals(Color.RED, out.getPixel(48, 48));
        assertEquals(Color.BLUE, out.getPixel(48, 2));
        assertEquals(Color.BLUE, out.getPixel(98, 48));
    }
}
