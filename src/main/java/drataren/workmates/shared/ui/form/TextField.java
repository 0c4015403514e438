/*
 * A labelled text input configured from XML attributes, with an optional fixed prefix, an optional
 * character limit with a remaining-count display, and an error icon. Each edit clears the error
 * icon, passes the trimmed text to the change listener and, when a limit is set, updates the
 * counter. Tapping the label moves focus into the text and opens the soft keyboard.
 */
package drataren.workmates.shared.ui.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.StringHelper;

public class   TextField extends LinearLayout
{
    private TextField.TextFieldChangedListener _changedListener;
    private TextView _textPrefix;
    /**
     * Maximum character count from the fieldMaxChar attribute; 0, the default, means no limit, no
     * counter and no length filter.
     */
    private int _maxChar;
    protected EditText text;
    protected TextView label;
    protected TextView _txtCounter;

    public TextField(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        _init(context, attrs);
    }

    public void label(String lbl)
    {
        label.setText(lbl);
    }

    public String label()
    {
        return label.getText().toString();
    }

    public TextField value(String val)
    {
        text.setText(val);
        return this;
    }

    public String value()
    {
        return text.getText().toString();
    }
    
    public boolean isValidLength()
    {
        // With no limit set this returns false for any text. With a limit of 10 and 7 characters:
        // 10 - 7 = 3 >= 0, so true. Unlike the counter, it counts untrimmed text.
        return this._maxChar > 0 && this._maxChar - this.text.getText().length() >= 0;
    }

    private void _init(Context context, AttributeSet attrs)
    {
        View containerView = LayoutInflater.from(context).inflate(R.layout.text_field, this);

        label = (TextView)containerView.findViewById(R.id.label);
        text = (EditText)containerView.findViewById(R.id.text);
        _textPrefix = (TextView)containerView.findViewById(R.id.textPrefix);
        _txtCounter = (TextView)containerView.findViewById(R.id.txtCounter);

        if (attrs != null)
        {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextField);

            label.setText(a.getString(R.styleable.TextField_fieldLabel));
            text.setHint(a.getString(R.styleable.TextField_fieldHint));
            // Input type and single-line mode default to plain text and true only when attributes
            // are present.
            text.setInputType(a.getInt(R.styleable.TextField_fieldInputType, InputType.TYPE_CLASS_TEXT));
            text.setSingleLine(a.getBoolean(R.styleable.TextField_fieldSingleLine, true));
            boolean noBottomBorder = a.getBoolean(R.styleable.TextField_fieldNoBottomBorder, false);

            if (noBottomBorder)
            {
                View v = containerView.findViewById(R.id.textFieldContainer);
                // Removing the container background drops the bottom border.
                v.setBackground(null);
            }

            String textPrefix = a.getString(R.styleable.TextField_fieldTextPrefix);

            _textPrefix.setText(textPrefix);
            // The prefix view is hidden when the attribute is missing or empty.
            _textPrefix.setVisibility(StringHelper.isEmpty(textPrefix) ? View.GONE : View.VISIBLE);

            _maxChar = a.getInteger(R.styleable.TextField_fieldMaxChar, 0);

            // The counter starts out in the hint color.
            _txtCounter.setTextColor(text.getHintTextColors().getDefaultColor());

            a.recycle();
        }

        if (_maxChar > 0)
        {
            text.setOnFocusChangeListener(new OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    // The counter is visible only while the text has focus.
                    _txtCounter.setVisibility(hasFocus ? VISIBLE : GONE);
                }
            });
            InputFilter[] filters = new InputFilter[1];
            // The length filter stops typing beyond the limit, so the raw text never exceeds
            // _maxChar.
            filters[0] = new InputFilter.LengthFilter(_maxChar);
            text.setFilters(filters);
        }

        text.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Any edit removes the icon set by setInvalid, so setInvalid must be called again
                // after the text changes.
                text.setCompoundDrawables(null, null, null, null);
                String val = editable.toString();
                if (_changedListener != null)
                    _changedListener.OnTextFieldChanged(TextField.this, val.trim());

                if (_maxChar > 0)
                {
                    // Counts trimmed text: with a limit of 5 and " ab ", the trimmed "ab" gives 5
                    // - 2 = 3.
                    int remain = _maxChar - val.trim().length();

                    _txtCounter.setText(String.valueOf(remain));

                    // The hint color is used while the count is zero or more, and the accent color
                    // when it is below zero.
                    int color = remain >= 0 ? text.getHintTextColors().getDefaultColor() : getResources().getColor(R.color.colorAccent);

                    _txtCounter.setTextColor(color);
                }
            }
        });

        label.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Only acts when the text is enabled and not already focused.
                if(!text.hasFocus() && text.isEnabled()) {
                    text.requestFocus();
                    InputMethodManager imgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imgr.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
                    // Puts the cursor after the existing text.
                    text.setSelection(text.getText().length());
                }
            }
        });
    }

    public void setOnTextFieldChangedListener(TextField.TextFieldChangedListener changedListener)
    {
        _changedListener = changedListener;
    }

    /**
     * Added watchers see the raw text, not the trimmed value the change listener gets.
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
        text.addTextChangedListener(textWatcher);
    }

    public void enableText(boolean value)
    {
        text.setEnabled(value);
    }

    public void setInvalid()
    {
        Drawable d = getResources().getDrawable(R.drawable.text_field_error_icon);

        // setCompoundDrawables draws only within the bounds already set on the drawable, so they
        // are set to its intrinsic size first.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

        text.setCompoundDrawables(null, null, d, null);
    }

    /**
     * Called with the field that changed; TextField passes trimmed text, and PhoneNumberField
     * passes the full number or null.
     */
    public interface TextFieldChangedListener
    {
        void OnTextFieldChanged(View v, String value);
    }
}
