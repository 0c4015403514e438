package drataren.workmates.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A frame that plays a video.
 */
public class VideoFrame extends VideoView {
    public VideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
