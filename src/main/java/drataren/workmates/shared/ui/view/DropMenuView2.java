/*
 * A drop-down menu overlay that fills an inner container with text rows and slides that container
 * down while fading the whole view in, or slides it up while fading it out. Tapping the overlay
 * outside the rows toggles the menu. Tapping a row redraws the selection mark on every row, starts
 * closing the menu after a 100 ms delay, and passes the row's text to the callback set with
 * setMenuAction. addMenu rebuilds both the container's children and the row list together, so the
 * click handler only sees rows from the latest call.
 */
package drataren.workmates.shared.ui.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action1;

public class DropMenuView2 extends FrameLayout {
    /**
     * Holds only the row TextViews, in menu order. Separators are not included, so an index here
     * is not an index into _contentView's children.
     */
    private final List<TextView> _textViews = new ArrayList<>();
    private final View.OnClickListener _onMenuClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only TextViews are registered with this listener, but the cast is guarded so any
            // other view is ignored.
            final TextView textView = (v instanceof TextView) ? (TextView) v : null;
            if (textView == null) {
                return;
            }

            for (TextView text : _textViews) {
                final boolean selected = (text == v);
                // The left icon comes back from the tag that addMenu set. parseInteger falls back
                // to 0 when the tag can't be read, and a 0 resource draws no icon.
                text.setCompoundDrawablesWithIntrinsicBounds(StringHelper.parseInteger(text.getTag(), 0), 0, selected ? R.drawable.ic_selected : R.drawable.ic_unselected, 0);
                text.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }

            // This flips the shown state, so a tap on a visible menu closes it. The 100 ms delay
            // lets the new selection mark show before the slide starts.
            _toggleMenu(100);

            if (_onMenuAction != null) {
                // The callback gets the row's text, not its index, so two rows with the same text
                // can't be told apart by the listener.
                _onMenuAction.call(textView.getText().toString());
            }
        }
    };
    private final ViewGroup _contentView;
    /**
     * Separator height: 0.5 dp converted to pixels, then truncated by the int cast.
     */
    private final int _separateSize;
    private int _selectedIndex;
    /**
     * Starts false, so the first toggle opens the menu.
     */
    private boolean _isShowMenu;
    private Action1<String> _onMenuAction;

    public DropMenuView2(Context context) {
        this(context, null);
    }

    public DropMenuView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropMenuView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_drop_menu, this);

        _separateSize = (int) UIHelper.convertDpToPx(getResources(), 0.5f);
        _contentView = (ViewGroup) findViewById(R.id.contentView);

        // Taps on the backdrop around the rows land here and toggle the menu. Row taps are
        // consumed by each row's own listener.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _toggleMenu(0);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // After each layout change the container is parked its own height above the top edge,
        // which puts it out of sight until a toggle slides it to 0.
        if (changed) {
            _contentView.setY(-_contentView.getHeight());
        }
    }

    /**
     * Flips the state first, so both animations and the end listener read the new value. The
     * container moves to 0 when opening, or to minus this view's height (not the container's) when
     * closing. This view fades to alpha 1 or 0 over 300 ms.
     */
    private void _toggleMenu(int delay) {
        _isShowMenu = !_isShowMenu;
        _contentView.animate()
                .setStartDelay(delay)
                .translationY(_isShowMenu ? 0 : -getHeight())
                .setDuration(300)
                .start();
        this.animate()
                .setStartDelay(delay)
                .alpha(_isShowMenu ? 1 : 0)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The view is made visible on every start, so a fade-in can be seen even
                        // if the view was INVISIBLE.
                        setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Reads the field when the animation ends, not when it started. If another
                        // toggle reopens the menu mid-fade, the view is not hidden.
                        if (!_isShowMenu) {
                            setVisibility(INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }

    public void toggleMenu() {
        _toggleMenu(0);
    }

    public boolean isShowMenu() {
        return _isShowMenu;
    }

    /**
     * Rebuilds the menu from scratch. A null or empty list leaves an empty container, and a
     * selectedIndex outside 0..size-1 marks no row.
     */
    public void addMenu(List<DropItem> items, int selectedIndex) {
        _textViews.clear();
        _selectedIndex = selectedIndex;
        _contentView.removeAllViews();

        if (CollectionHelper.isEmpty(items)) {
            return;
        }

        final int maxIndex = items.size() - 1;
        for (int index = 0; index <= maxIndex; index++) {
            // The theme wrapper makes the new TextView pick up DropDownTextStyle for its text
            // appearance.
            final TextView item = new TextView(new ContextThemeWrapper(getContext(), R.style.DropDownTextStyle));
            final DropItem dropItem = items.get(index);
            int drawableRight = R.drawable.ic_unselected;

            item.setOnClickListener(_onMenuClick);
            _contentView.addView(item);

            item.setText(dropItem.text);
            // The tag keeps the icon so the click handler can redraw it
            item.setTag(dropItem.icon);
            _textViews.add(item);

            if (selectedIndex == index) {
                drawableRight = R.drawable.ic_selected;
                item.setTypeface(Typeface.DEFAULT_BOLD);
            }
            item.setCompoundDrawablesWithIntrinsicBounds(dropItem.icon, 0, drawableRight, 0);

            // Separators go only between rows. For example, 3 items give children row, line, row,
            // line, row: 5 views in all.
            if (index < maxIndex) {
                final View separate = new View(getContext());
                separate.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _separateSize));
                separate.setBackgroundColor(getResources().getColor(R.color.white));
                _contentView.addView(separate);
            }
        }
    }

    public void setMenuAction(Action1<String> onMenuAction) {
        _onMenuAction = onMenuAction;
    }

    /**
     * Plain value pair for one row. icon is a drawable resource id, and 0 shows no left icon.
     */
    public static class DropItem {
        public final String text;
        public final int icon;

        public DropItem(String text, int icon) {
            this.icon = icon;
            this.text = text;
        }
    }
}
