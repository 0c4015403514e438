/*
 * A header row view that inflates view_widget_header into itself and looks up its title and action
 * text views. When declared in XML, it sets the title from index 0 of the HeaderWidgetView
 * styleable.
 */
package drataren.workmates.home.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;

public class HeaderWidgetView extends LinearLayout {

    //region Fields
    private final TextView _txtTitle;
    private final TextView _txtAction;
    //endregion

    public HeaderWidgetView(Context context) {
        this(context, null);
    }

    public HeaderWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_widget_header, this);

        //region Mapping
        _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _txtAction = (TextView) findViewById(R.id.txtAction);
        //endregion

        //region Attribute
        if (attrs != null) {
            // Attributes are read only when the view comes from XML. The TypedArray is recycled
            // right after reading, so it must not be used after recycle.
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeaderWidgetView);
            this._txtTitle.setText(a.getString(0));
            a.recycle();
        }
        //endregion

    }
}
