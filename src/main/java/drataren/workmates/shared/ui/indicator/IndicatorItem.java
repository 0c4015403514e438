/*
 * A LinearLayout subclass that adds only the XML inflation constructor, so tabs can be declared in
 * layouts.
 */
package drataren.workmates.shared.ui.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A tab of an IndicatorBar.
 */
public class IndicatorItem extends LinearLayout {
    public IndicatorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
