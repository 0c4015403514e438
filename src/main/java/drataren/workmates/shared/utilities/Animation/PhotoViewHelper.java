/*
 * Shows an image full screen in a dialog with no title, sized to the display, and loads it from
 * url when that is not empty or from filePath otherwise. The dialog is shown before loading
 * starts. Once the image loads it is reset to zoom 1 and centred, a translucent black backing dims
 * the screen behind it, and tapping the image dismisses the dialog.
 */
package drataren.workmates.shared.utilities.Animation;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.media.ImageWrapper;
import drataren.workmates.shared.ui.media.ScaleImageView;
import drataren.workmates.shared.utilities.StringHelper;

public class PhotoViewHelper {
    public static void show(Activity activity, String url, String filePath) {
        final ImageWrapper wrapper = new ImageWrapper(activity);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A transparent window background means only the image view's own translucent backing
        // shows, not the dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final Display display = activity.getWindowManager().getDefaultDisplay();
        final int width = display.getWidth();
        final int height = display.getHeight();

        dialog.addContentView(wrapper, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        dialog.getWindow().setLayout(width, height);
        dialog.show();

        // A non-empty url always wins, and filePath is used only when url is empty.
        if(!StringHelper.isEmpty(url))
            wrapper.fromUrl(url);
        else
            wrapper.fromFile(filePath);

        wrapper.isScalable(true).showLoadingIndicator(true).onImageLoaded(new Delegate() {
            @Override
            public void execute(Object target, Object pram) {
                final ScaleImageView imageView = (ScaleImageView) target;
                // Zoom 1 with focus at 0.5, 0.5 centres the image at its base scale once loading
                // finishes.
                imageView.setZoom(1, 0.5f, 0.5f, ImageView.ScaleType.MATRIX);
            }
        }).build();

        // Alpha 0x88 is 136 of 255, so the black backing is about 53% opaque.
        wrapper.getImageView().setBackground(new ColorDrawable(Color.argb(0x88, 0x00, 0x00, 0x00)));

        wrapper.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
