/*
 * Inflates a rounded button layout into itself and reads two custom attributes from XML: an
 * enabled flag that defaults to true, and a title. setEnabled then swaps the body background
 * between the normal and disabled drawable and records the flag that isEnable returns.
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

public class RoundPrimaryButton extends CustomButton {
    public RoundPrimaryButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundButton);
        _isEnable = a.getBoolean(R.styleable.RoundButton_roundButtonEnabled, true);
        _title = a.getString(R.styleable.RoundButton_roundButtonTitle);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.button_customized_view, this);
        _titleUI = (TextView) view.findViewById(R.id.txtTitle);
        _titleUI.setText(_title);
        _viewBody = (RelativeLayout) view.findViewById(R.id.viewBody);
        // Called only after the inflated views are looked up, because setEnabled uses both the
        // body view and the title view.
        setEnabled(_isEnable);
        a.recycle();
    }

    @Override
    public void setEnabled(boolean enable) {
        _viewBody.setBackground(getResources().getDrawable(enable ? R.drawable.background_button_upload_customized : R.drawable.background_button_upload_customized_disable));
        // The title stays white whether the button is enabled or disabled; only the background
        // changes.
        _titleUI.setTextColor(getResources().getColor(R.color.white));
        _isEnable = enable;
    }

    public boolean isEnable() {
        return _isEnable;
    }
}
