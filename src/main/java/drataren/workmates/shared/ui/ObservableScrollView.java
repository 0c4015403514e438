package drataren.workmates.shared.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same view as scrolling.ObservableScrollView, under the name some layouts use.
 */
public class ObservableScrollView extends drataren.workmates.shared.ui.scrolling.ObservableScrollView {
    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
