/*
 * Compact status widget showing an icon, a title and a count; the icon, title and number colour
 * come from XML attributes at construction, and the count is set later through setNumber.
 */
package drataren.workmates.social.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import drataren.workmates.R;

public class OutTodayStatusView extends LinearLayout {
    private TextView _txtNumber;

    public OutTodayStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.out_today_status, this);

        _txtNumber = (TextView) findViewById(R.id.txtNumber);

        // Without attrs the number view is still found, so setNumber works, but the icon, title
        // and colour keep the layout's values.
        if (attrs == null) return;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.OutTodayStatus);

        // If the colour attribute is missing, it defaults to 0, which makes the number
        // transparent.
        _txtNumber.setTextColor(ta.getColor(R.styleable.OutTodayStatus_outNumberColor, 0));

        ImageView imgIcon = (ImageView) findViewById(R.id.imgIcon);
        imgIcon.setImageResource(ta.getResourceId(R.styleable.OutTodayStatus_outIcon, 0));

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(ta.getText(R.styleable.OutTodayStatus_outTitle));

        ta.recycle();
    }

    public void setNumber(int number) {
        // Shown in plain decimal; for example, 12 becomes "12".
        _txtNumber.setText(String.valueOf(number));
    }
}
