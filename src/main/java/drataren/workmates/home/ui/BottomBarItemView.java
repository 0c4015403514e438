/*
 * One tab of the bottom bar: an icon, a label and two notification indicators inflated from
 * bottom_bar_item_view. When inflated from XML, the icon and the label come from the
 * BottomBarItemView styleable attributes. BottomBarView later recolours the tab and toggles its
 * indicators.
 */
package drataren.workmates.home.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.ui.media.TransformImage;

public class BottomBarItemView extends LinearLayout {
    private TextView _txtNotification;
    private TextView _txtText;
    private TransformImage _imgIcon;
    private View _notificationView;

    public BottomBarItemView(Context context) {
        this(context, null);
    }

    public BottomBarItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBarItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.bottom_bar_item_view, this);
        _notificationView = findViewById(R.id.notificationView);
        _txtNotification = (TextView) findViewById(R.id.txtNotification);
        _txtText = (TextView) findViewById(R.id.txtText);
        _imgIcon = (TransformImage) findViewById(R.id.imgIcon);

        if(attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BottomBarItemView);
            // Indexes 0 and 1 are the icon and the label in the styleable's order; a missing icon
            // yields resource id 0.
            int iconId = array.getResourceId(0, 0);
            _imgIcon.setImageResource(iconId);
            _txtText.setText(array.getString(1));
            array.recycle();
        }
    }

    /**
     * Text and icon always receive the same colour, so a tab never shows a mixed state.
     */
    public void changeColor(int color){
        _txtText.setTextColor(color);
        _imgIcon.setTransformColor(color);
    }

    public void showNotification(boolean show){
        // Toggles notificationView on its own, independently of the count badge handled in
        // setNotificationCount.
        _notificationView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setNotificationCount(int count){
        // A count of zero or less hides the badge, though its text is still set. Counts above 99
        // are clamped: 150 shows "99", while 42 shows "42".
        _txtNotification.setVisibility(count > 0? VISIBLE : GONE);

        _txtNotification.setText(count > 99? "99" : String.valueOf(count));
    }
}
