/*
 * Shows a horizontal row of round color swatches for choosing a group color, with the row width
 * fixed from the window width. setColor rebuilds every swatch from a list, puts a gray ring around
 * the one whose id matches (or around the first swatch when no id is given), and reports the
 * choice. Clicks then move the ring and report again. setColor and the click listener share
 * _selectedIndex and _selectedColorId, and the listener set through setSelectedActionListener
 * hears setColor's report only if it was set beforehand.
 */
package drataren.workmates.group.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

import drataren.workmates.R;
import drataren.workmates.group.model.GroupColor;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action2;

public class GroupColorView extends LinearLayout {
    /**
     * Index of the ringed child, or -1 when no child matches the selected id.
     */
    private int _selectedIndex;
    private String _selectedColorId;
    private Action2<String, String> _onSelectedAction;

    private View.OnClickListener _onColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only swatches built by setColor carry a GroupColor tag; any other view is ignored.
            if (view == null || view.getTag() == null) {
                return;
            }

            int index = indexOfChild(view);
            // Clicking the swatch that is already selected does nothing and fires no callback.
            if (index < 0 || index >= getChildCount() || index == _selectedIndex) {
                return;
            }

            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            // A corner radius of half the width turns the rectangle into a circular ring.
            shape.setCornerRadius(view.getWidth() / 2f);
            shape.setStroke(STROKE, getResources().getColor(R.color.gray350));
            view.setBackground(shape);

            if (_selectedIndex > -1 && _selectedIndex < getChildCount()) {
                // Clears the ring from the previously selected swatch, if there was one, so only
                // one swatch is ringed at a time.
                getChildAt(_selectedIndex).setBackground(null);
            }

            _selectedIndex = index;
            GroupColor groupColor = (GroupColor) view.getTag();
            if (groupColor == null) {
                return;
            }

            _selectedColorId = groupColor.id;
            if (_onSelectedAction != null) {
                _onSelectedAction.call(_selectedColorId, groupColor.color);
            }
        }
    };

    /**
     * These initializers run after the LinearLayout constructor, so the view's resources are
     * already available for the dp-to-px conversion.
     */
    private final int STROKE = UIHelper.convertDpToPx(this, 1);
    private final int MARGIN = UIHelper.convertDpToPx(this, 2);
    private final int MIN_WIDTH = UIHelper.convertDpToPx(this, 36);
    private final int GROUP_WIDTH;

    public GroupColorView(Context context) {
        this(context, null);
    }

    public GroupColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public GroupColorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Computed once at construction as the window width less 32dp, so it does not follow later
        // changes to the window size.
        GROUP_WIDTH = UIHelper.getWindowWidthSize(context) - UIHelper.convertDpToPx(this, 32);
    }

    public void setColor(List<GroupColor> groupColors, String selectedColorId) {
        removeAllViews();

        _selectedIndex = -1;
        _selectedColorId = selectedColorId;
        if (CollectionHelper.isEmpty(groupColors)) {
            return;
        }

        //Create some layout to view colors with exact width
        int size = groupColors.size();
        // Each gap between neighbouring swatches gets MARGIN from both sides. Example: GROUP_WIDTH
        // 656 px, MARGIN 4 px, 5 colors gives margins 32, width (656−32)/5 = 124, rest 656−32−620
        // = 4, so 2 px on each outer edge, and dotWidth 124−12 = 112.
        int margins = (size * 2 - 2) * MARGIN;
        int width = (GROUP_WIDTH - margins) / size;
        // Swatches never shrink below MIN_WIDTH. When that floor applies, the leftover width is
        // negative, gets clamped to 0, and the row can become wider than GROUP_WIDTH.
        width = width < MIN_WIDTH ? MIN_WIDTH : width;

        Context ctx = getContext();
        int dotWidth = width - 3 * MARGIN;
        int marginRight = 0;
        int marginLeft = 0;
        int restWidth = 0;
        int index = 0;

        restWidth = GROUP_WIDTH - margins - size * width;
        if (restWidth < 0) {
            restWidth = 0;
        }

        marginRight = marginLeft = restWidth / 2;

        String colorSelect = "";
        // With no selected id, the first color becomes the default and its value is reported.
        if (StringHelper.isEmpty(_selectedColorId)) {
            GroupColor defaultSelect = groupColors.get(0);
            _selectedColorId = defaultSelect.id;
            colorSelect = defaultSelect.color;
        }

        for (GroupColor groupColor : groupColors) {
            FrameLayout colorContainer = new FrameLayout(ctx);
            colorContainer.setTag(groupColor);

            colorContainer.setOnClickListener(_onColorClickListener);

            colorContainer.setLayoutParams(new FrameLayout.LayoutParams(width, width));
            ((FrameLayout.LayoutParams) colorContainer.getLayoutParams()).setMargins(index > 0 ? MARGIN : marginLeft, 0, index < size - 1 ? MARGIN : marginRight, 0);

            // If the given id matches no color, _selectedIndex stays -1 and the callback receives
            // that id with an empty color string.
            if (StringHelper.equals(groupColor.id, _selectedColorId)) {
                _selectedIndex = index;
                colorSelect = groupColor.color;

                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setCornerRadius(width / 2f);
                shape.setStroke(STROKE, getResources().getColor(R.color.gray350));
                colorContainer.setBackground(shape);
            }

            FrameLayout subContainer = new FrameLayout(ctx);
            subContainer.setLayoutParams(new FrameLayout.LayoutParams(dotWidth, dotWidth));
            ((FrameLayout.LayoutParams) subContainer.getLayoutParams()).gravity = Gravity.CENTER;

            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadius(dotWidth / 2f);
            // Colors are stored without the leading '#'; Color.parseColor throws
            // IllegalArgumentException if the value is not a valid color.
            shape.setColor(Color.parseColor("#" + groupColor.color));
            subContainer.setBackground(shape);

            colorContainer.addView(subContainer);
            addView(colorContainer);

            index++;
        }

        // Fires on every rebuild, even when the selection has not changed.
        if (_onSelectedAction != null) {
            _onSelectedAction.call(_selectedColorId, colorSelect);
        }
    }

    public void setSelectedActionListener(Action2<String, String> onSelectedAction) {
        this._onSelectedAction = onSelectedAction;
    }
}
