package drataren.workmates;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowNativeImageDecoder;

/** The host's part for a GIF the app loads into a file, under legacy graphics (which pass on Arm): Robolectric's legacy decoder
 *  has no form of API 35's file call, so the file is read as a stream. Native graphics keep their own decoder. */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false, shadowPicker = LegacyGifDecoder.Picker.class)
public class LegacyGifDecoder extends ShadowImageDecoder {
    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
        return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], src);
    }

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(LegacyGifDecoder.class, ShadowNativeImageDecoder.class);
        }
    }
}
