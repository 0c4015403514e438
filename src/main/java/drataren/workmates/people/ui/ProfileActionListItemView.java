/*
 * A list row that inflates its own layout and, when built from XML, fills its action label, value
 * text, icon, icon padding, icon tint and background from the ProfileActionListItemView styleable
 * attributes. Callers can later show a value, change the value's padding, or switch to the second
 * background.
 */
package drataren.workmates.people.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class ProfileActionListItemView extends RelativeLayout {
    public ProfileActionListItemView(Context context) {
        super(context);
        _init(context, null);
    }

    public ProfileActionListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init(context, attrs);
    }

    public ProfileActionListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _init(context, attrs);
    }

    /**
     * An empty value leaves the text view as it is, including any text and visibility set from
     * XML.
     */
    public void setActionValue(String value) {
        if(!StringHelper.isEmpty(value)) {
            TextView textView = (TextView) findViewById(R.id.txtValue);
            textView.setText(value);
            textView.setVisibility(View.VISIBLE);
        }
    }

    private void _init(Context context, AttributeSet attrs) {
        // Inflated with this view as parent, so the layout's children become children of this row
        // and later findViewById calls on this row find them.
        View view = LayoutInflater.from(context).inflate(R.layout.profile_action_list_item,
                this);

        // Views created in code without attributes keep the layout's defaults.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.ProfileActionListItemView);
            ((TextView) view.findViewById(R.id.txtAction)).setText(typedArray.getString(3));
            ((TextView) view.findViewById(R.id.txtValue)).setText(typedArray.getString(5));

            // The flag at index 0 chooses between the two backgrounds; removeLine later forces the
            // second one.
            if(typedArray.getBoolean(0, false)) {
                setBackground(getResources().getDrawable(R.drawable.gray_border_bottom_state_lst));
            }
            else {
                setBackground(getResources().getDrawable(R.drawable.white_gray_state_lst));
            }

            TransformImage imgActionIcon = (TransformImage) view.findViewById(R.id.imgAction);
            // The dimension is truncated to whole pixels and applied equally on all four sides.
            int padding = (int)(typedArray.getDimension(2, 0));
            imgActionIcon.setImageResource(typedArray.getResourceId(1, 0));
            imgActionIcon.setPadding(padding, padding, padding, padding);

            int transformColor = typedArray.getColor(4, Color.WHITE);
            // White is both the default and a value that is never applied, so a white tint in XML
            // means no tint.
            if(transformColor != Color.WHITE) {
                imgActionIcon.setTransformColor(transformColor);
            }

            // Recycling hands the array back to the framework, so it must come after the last
            // read.
            typedArray.recycle();
        }
    }

    public void setPaddingForTxt(String value) {
        if(!StringHelper.isEmpty(value)) {
            TextView textView = (TextView) findViewById(R.id.txtValue);
            // The value is only checked for emptiness; the dp sizes are converted with this text
            // view's own resources.
            textView.setPadding(UIHelper.convertDpToPx(textView, 37), 0, UIHelper.convertDpToPx(textView, 4), 0);
        }
    }

    public void removeLine() {
        setBackground(getResources().getDrawable(R.drawable.white_gray_state_lst));

    }
}
