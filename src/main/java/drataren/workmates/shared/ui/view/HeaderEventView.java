/*
 * A header bar with a back icon, a title, a subtitle and an action icon. The constructor inflates
 * the layout and wires each view to a listener that forwards the click to an optional Action0 set
 * later through the setters. The title and the subtitle share one header callback. The remaining
 * methods change the text, the visibility, the title arrow and the icon tint.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action0;

public class HeaderEventView extends LinearLayout {
    /**
     * Each callback stays null until its setter is called. A click with no callback set does
     * nothing.
     */
    private Action0 _onBackAction, _onExecuteAction, _onHeaderAction;
    private ImageView _imgBack, _imgAction;
    private TextView _txtTitle, _txtSubTitle;

    public HeaderEventView(Context context) {
        this(context, null);
    }

    public HeaderEventView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The listener fields below are field initializers. They run after super returns and
        // before this body, so they are already non-null when they are attached here.
        LayoutInflater.from(context).inflate(R.layout.header_event_view, this);

        _imgBack = (ImageView) findViewById(R.id.imgBack);
        _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _txtSubTitle = (TextView) findViewById(R.id.txtSub);
        _imgAction = (ImageView) findViewById(R.id.imgAction);
        _imgBack.setOnClickListener(_onBackClick);
        _txtTitle.setOnClickListener(_onHeaderClick);
        _imgAction.setOnClickListener(_onActionClick);
        _txtSubTitle.setOnClickListener(_onHeaderClick);
    }

    private View.OnClickListener _onBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(_onBackAction != null){
                _onBackAction.call();
            }
        }
    };

    private View.OnClickListener _onActionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(_onExecuteAction != null){
                _onExecuteAction.call();
            }
        }
    };

    private View.OnClickListener _onHeaderClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(_onHeaderAction != null){
                _onHeaderAction.call();
            }
        }
    };

    /**
     * Tints both icons with the same color. The title and subtitle text colors are left unchanged.
     */
    public void setImageColor(int color) {
        _imgBack.setColorFilter(color);
        _imgAction.setColorFilter(color);
    }

    public void showSubTitle(boolean isShow){
        // GONE removes the subtitle's space from the layout.
        _txtSubTitle.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * With the arrow shown, the title gets 32 dp of left padding and 8 dp of right padding.
     * Without it, both are 0. Top and bottom padding are set to 0 either way.
     */
    public void showTitleIcon(boolean isShow){
        _txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, isShow ? R.drawable.arrow_right : 0, 0);
        _txtTitle.setPadding(isShow ? UIHelper.convertDpToPx(getResources(), 32) : 0, 0,
                isShow ? UIHelper.convertDpToPx(getResources(), 8) : 0, 0);
    }

    public void showExecuteAction(boolean isShow){
        // INVISIBLE rather than GONE, so the icon's space stays in the layout.
        _imgAction.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    public void setTitle(String text){
        _txtTitle.setText(text);
    }

    /**
     * Changes only the title's alpha. The subtitle and icons keep theirs.
     */
    public void setAlphaTitle(float value){
        _txtTitle.setAlpha(value);
    }

    public void setSubTitle(String text){
        _txtSubTitle.setText(text);
    }

    public void setBackAction(Action0 action) {
        _onBackAction = action;
    }

    public void setExecuteAction(Action0 action) {
        _onExecuteAction = action;
    }

    public void setHeaderAction(Action0 action) {
        _onHeaderAction = action;
    }
}
