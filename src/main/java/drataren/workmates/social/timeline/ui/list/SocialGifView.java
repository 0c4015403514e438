package drataren.workmates.social.timeline.ui.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import drataren.workmates.R;
import drataren.workmates.shared.ui.media.ResizeGifImageView;

/**
 * Holds a GIF player (viewGifPlayer) and its loading indicator; setFixedSize gives the player the
 * GIF's own size so the row keeps its height while loading.
 */
public class SocialGifView extends LinearLayout {
    public SocialGifView(Context context) {
        super(context);
    }

    public SocialGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SocialGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFixedSize(Integer width, Integer height) {
        ResizeGifImageView player = findViewById(R.id.viewGifPlayer);
        if (player != null && width != null && height != null && width > 0 && height > 0) {
            player.setFixedSize(width, height);
        }
    }
}
