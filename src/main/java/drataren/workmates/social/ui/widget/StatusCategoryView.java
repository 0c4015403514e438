/*
 * Compound view that inflates status_category_view into itself and, when created from XML, sets
 * its icon and title from the statusIcon and statusTitle attributes.
 */
package drataren.workmates.social.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;

public class StatusCategoryView extends LinearLayout {

    public StatusCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.status_category_view, this);

        // Created without attributes, the inflated layout keeps its own icon and title.
        if (attrs == null) {
            return;
        }

        // The array is recycled once the icon and the title are read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StatusCategoryView);
        ((ImageView) findViewById(R.id.imgIcon)).setImageResource(ta.getResourceId(R.styleable.StatusCategoryView_statusIcon, 0));

        ((TextView) findViewById(R.id.txtTitle)).setText(ta.getText(R.styleable.StatusCategoryView_statusTitle));
        ta.recycle();
    }
}
