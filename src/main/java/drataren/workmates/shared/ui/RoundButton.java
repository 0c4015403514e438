/*
 * Custom button that reads its title and enabled state from RoundButton XML attributes, inflates
 * button_customized_view into itself, and restyles its body and title whenever it is enabled or
 * disabled.
 */
package drataren.workmates.shared.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import drataren.workmates.R;

public class RoundButton extends RelativeLayout {
    private Context _context;
    private String _title;
    private boolean _isEnable;

    private TextView _titleUI;
    private RelativeLayout _viewBody;

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.RoundButton);
        // Defaults to enabled when the attribute is absent.
        _isEnable = styled.getBoolean(R.styleable.RoundButton_roundButtonEnabled, true);
        _title = styled.getString(R.styleable.RoundButton_roundButtonTitle);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.button_customized_view, this);
        _titleUI = (TextView) view.findViewById(R.id.txtTitle);
        _titleUI.setText(_title);
        _viewBody = (RelativeLayout) view.findViewById(R.id.viewBody);

        // Must follow the view lookups, because the overridden setEnabled styles _viewBody and
        // _titleUI.
        setEnabled(_isEnable);

        // Recycled only after both attributes have been read, since the TypedArray must not be
        // used afterwards.
        styled.recycle();
    }

    /**
     * Swaps the background drawable and text color between the primary and grey styles, and
     * enables the inner body along with this view.
     */
    @Override
    public void setEnabled(boolean enabled) {
        _viewBody.setBackground(getResources().getDrawable(enabled ? R.drawable.background_button_customized : R.drawable.background_button_customized_disable));
        _titleUI.setTextColor(getResources().getColor(enabled ? R.color.colorPrimary : R.color.gray300));
        _viewBody.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void setText(String text) {
        _titleUI.setText(text);
    }
}
