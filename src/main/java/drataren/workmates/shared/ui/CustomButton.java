package drataren.workmates.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Base of the app's titled buttons: a body view holding a title text.
 */
public class CustomButton extends RelativeLayout {
    protected String _title;
    protected boolean _isEnable;
    protected TextView _titleUI;
    protected RelativeLayout _viewBody;

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        _title = text;
        if (_titleUI != null) _titleUI.setText(text);
    }
}
