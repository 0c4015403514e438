/*
 * A compound row that inflates its own layout holding an icon, a label and a number badge, fills
 * icon and label from XML attributes, and tints the badge with the primary color; the badge shows
 * only when enabled and given a positive number.
 */
package drataren.workmates.group.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.utilities.UIHelper;

public class RequestItemView extends LinearLayout {
    private final TextView _txtNumber;
    private final TextView _txtText;
    private final TransformImage _imgIcon;
    /**
     * Gates setNumber: the badge only appears when this is true and the number is positive.
     */
    private boolean _showNumber;

    public RequestItemView(Context context) { this(context, null); }
    public RequestItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public RequestItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.request_item_view, this);

        _txtNumber = findViewById(R.id.txtNumber);
        _txtText = findViewById(R.id.txtText);
        _imgIcon = findViewById(R.id.imgIcon);

        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RequestItemView);

            // Attributes are read by index: 0 is the icon resource (0 when absent) and 1 the label
            // text.
            _imgIcon.setImageResource(a.getResourceId(0, 0));
            _txtText.setText(a.getString(1));

            a.recycle();
        }

        View notification = _txtNumber;
        UIHelper.setGradientColor(notification.getBackground(), getResources().getColor(R.color.colorPrimary));
    }

    /**
     * showNumber(true) makes the badge visible whatever its current text, until the next setNumber
     * call.
     */
    public void showNumber(boolean isShow) {
        _showNumber = isShow;
        _txtNumber.setVisibility(_showNumber ? View.VISIBLE: View.GONE);
    }

    public void setNumber(int number) {
        _txtNumber.setText(String.valueOf(number));

        // Example: showNumber(true) then setNumber(0) hides the badge; setNumber(3) shows 3.
        _txtNumber.setVisibility(_showNumber && number > 0 ? View.VISIBLE: View.GONE);
    }
}
