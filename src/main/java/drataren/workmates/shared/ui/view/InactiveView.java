/*
 * A name label paired with an inactive marker. Text colors and bold are read from XML attributes
 * before the layout is inflated and styled. setActive then switches between the active look
 * (marker GONE, no right padding, active color) and the inactive look (marker shown, right
 * padding, inactive color). setName only changes the label text.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.UIHelper;

public class InactiveView extends LinearLayout {

    protected TextView txtName, txtInactive;
    /**
     * Without attributes these stay 0, the value of Color.TRANSPARENT, so the text is drawn
     * transparent until colors are given.
     */
    protected int activeTextColor, inactiveTextColor;
    protected boolean isActiveBoldText;
    /**
     * Computed once by UIHelper.convertPxToDp from 105, as a field initializer that runs after
     * super returns.
     */
    protected int paddingInactiveRight = UIHelper.convertPxToDp(this, 105);

    public InactiveView(Context context) {
        this(context, null);
    }

    public InactiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InactiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InactiveView);
            activeTextColor = typedArray.getColor(R.styleable.InactiveView_activeTextColor, Color.TRANSPARENT);
            inactiveTextColor = typedArray.getColor(R.styleable.InactiveView_inactiveTextColor, Color.TRANSPARENT);
            isActiveBoldText = typedArray.getBoolean(R.styleable.InactiveView_activeBoldText, false);
            typedArray.recycle();
        }

        // Must run after the attributes are read, because it applies the colors and bold. A
        // subclass override runs before that subclass's own fields are initialized.
        initialize(context);
    }

    protected void initialize(Context context) {
        final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.inactive_view, this);
        txtName = (TextView) viewGroup.findViewById(R.id.txtName);
        txtName.setTextColor(activeTextColor);
        if (isActiveBoldText) {
            txtName.setTypeface(Typeface.DEFAULT_BOLD);
        }

        txtInactive = (TextView) viewGroup.findViewById(R.id.txtInactive);
        txtInactive.setTextColor(inactiveTextColor);
    }

    public void setActive(boolean isActive) {
        txtInactive.setVisibility(isActive ? GONE : VISIBLE);
        // Only the right padding changes. Left, top and bottom are set to 0 in both states.
        txtName.setPadding(0, 0, isActive ? 0 : paddingInactiveRight, 0);
        txtName.setTextColor(isActive ? activeTextColor : inactiveTextColor);
    }

    public void setName(String name) {
        txtName.setText(name);
    }
}
