/*
 * Combines a tappable country-code label with a numeric text box into one phone number input.
 * Tapping the label opens a dialog whose NumberPicker lists PhoneCode.phoneList; confirming copies
 * the chosen code's display text into the label. getNumber joins the label text and the digits
 * with a space, and setNumber splits such a string back into a code and digits. The listener hears
 * about every digit edit and every confirmed code. The starting code comes from the device
 * locale's country, falling back to US.
 */
package drataren.workmates.shared.ui.form;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

import drataren.workmates.R;
import drataren.workmates.shared.model.PhoneCode;
import drataren.workmates.shared.utilities.StringHelper;

public class PhoneNumberField extends LinearLayout implements DialogInterface.OnClickListener, View.OnClickListener
{
    /**
     * Created inside _createPhoneCodeSelectDialog; its value is an index into PhoneCode.phoneList.
     */
    private NumberPicker _picker;
    private TextView _label;
    private EditText _text;
    private TextField.TextFieldChangedListener _changedListener;
    private AlertDialog _dlgSelectPhoneCode;
    private TextView _txtPhoneLocale;

    public PhoneNumberField(Context context)
    {
        super(context);
        init(context, null);
    }

    public PhoneNumberField(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public PhoneNumberField(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);

    }

    public PhoneNumberField(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    @Override
    public void onClick(DialogInterface  dialog, int which)
    {
        // Only the OK button changes anything; the picker is looked up again in the dialog's own
        // view.
        if (which == AlertDialog.BUTTON_POSITIVE)
        {
            AlertDialog dlg = (AlertDialog)dialog;
            NumberPicker picker = (NumberPicker)dlg.findViewById(R.id.viewPhoneCode);
            // The picker range is 0 to phoneList.length - 1, so its value is always a valid index
            // here.
            PhoneCode code = PhoneCode.phoneList[picker.getValue()];
            _txtPhoneLocale.setText(code.getDisplay());
            // The listener gets null from getNumber when no digits have been typed yet.
            if (_changedListener != null)
                _changedListener.OnTextFieldChanged(this, this.getNumber());
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.txtPhoneLocale)
        {
            _dlgSelectPhoneCode.show();
        }
    }

    public PhoneNumberField setNumber(String number)
    {
        // A null or empty number leaves the field unchanged.
        if (!StringHelper.isEmpty(number))
        {
            number = number.trim();
            // The first three characters after trimming are taken as the country code; a trimmed
            // string shorter than three characters makes substring throw. For "US +1 5551234" this
            // gives "US".
            String countryCode = number.substring(0, 3).trim();
            int phoneCodeIndex;
            // If the code is not found, the label, picker and digits all stay as they were.
            if ((phoneCodeIndex = PhoneCode.getIndexByCountryCode(countryCode)) != -1)
            {
                _picker.setValue(phoneCodeIndex);
                _txtPhoneLocale.setText(PhoneCode.phoneList[phoneCodeIndex].getDisplay());
                // The digits are whatever follows the last space, trimmed, so "US +1 5551234"
                // fills in "5551234".
                _text.setText(number.substring(number.lastIndexOf(" ")).trim());
            }
        }

        return this;
    }

    public String getNumber()
    {
        // An empty digit box makes the whole number null, even though a code is always shown.
        if (StringHelper.isEmpty(_text.getText().toString()))
            return null;

        // Example: label "US +1" and digits "5551234" give "US +1 5551234", the same form
        // setNumber reads back.
        return _txtPhoneLocale.getText() + " " + _text.getText().toString();
    }

    public void setOnTextFieldChangedListener(TextField.TextFieldChangedListener changedListener)
    {
        _changedListener = changedListener;
    }

    public void showLabel(boolean isVisible)
    {
        _label.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void enable(boolean value)
    {
        // Only the digit box is disabled; the code label still opens the picker.
        _text.setEnabled(value);
    }

    private void init(Context context, AttributeSet attrs)
    {
        View containerView = LayoutInflater.from(context).inflate(R.layout.phone_number_field, this);

        _label = (TextView)containerView.findViewById(R.id.label);
        _text = (EditText)containerView.findViewById(R.id.text);
        _text.setInputType(InputType.TYPE_CLASS_NUMBER);
        _txtPhoneLocale = (TextView)findViewById(R.id.txtPhoneLocale);
        _txtPhoneLocale.setOnClickListener(this);

        // In the layout editor preview, setup stops here, so the dialog, picker, locale default
        // and XML attributes are not applied.
        if (this.isInEditMode())
        {
            return;
        }

        // Must run before the setValue calls below, because it is what creates _picker.
        _dlgSelectPhoneCode = _createPhoneCodeSelectDialog(context);

        PhoneCode phoneCode;
        // Looks up the device locale's country code in PhoneCode; when it is unknown, the label
        // and picker fall back to US.
        if ((phoneCode = PhoneCode.getByCountryCode(Locale.getDefault().getCountry())) != null)
        {
            _txtPhoneLocale.setText(phoneCode.getDisplay());
            _picker.setValue(PhoneCode.getIndexByCountryCode(Locale.getDefault().getCountry()));
        }
        else
        {
            _txtPhoneLocale.setText("US +1");
            _picker.setValue(PhoneCode.getIndexByCountryCode("US"));
        }

        if (attrs != null)
        {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PhoneNumberField);

            _label.setText(a.getString(R.styleable.PhoneNumberField_phoneLabel));
            _text.setHint(a.getString(R.styleable.PhoneNumberField_phoneHint));

            // A color of 0 is read as "not set", so fully transparent black cannot be given
            // through these attributes.
            int textColor = a.getColor(R.styleable.PhoneNumberField_phoneTextColor, 0);
            int hintColor = a.getColor(R.styleable.PhoneNumberField_phoneHintColor, 0);
            int phoneLocaleColor = a.getColor(R.styleable.PhoneNumberField_phoneLocaleColor, 0);

            if (textColor != 0)
                _text.setTextColor(textColor);
            if (hintColor != 0)
                _text.setHintTextColor(hintColor);
            if (phoneLocaleColor != 0)
                _txtPhoneLocale.setTextColor(phoneLocaleColor);

            // The TypedArray is returned to the pool once the values have been read.
            a.recycle();
        }

        _text.addTextChangedListener(new TextWatcher()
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
                // Fires on every edit, including text set through setNumber.
                if (_changedListener != null)
                    _changedListener.OnTextFieldChanged(PhoneNumberField.this, PhoneNumberField.this.getNumber());
            }
        });
    }

    private AlertDialog _createPhoneCodeSelectDialog(Context context)
    {
        // Inflated with this view as parent for layout parameters but not attached, since the
        // dialog owns the view.
        View contentView = LayoutInflater.from(context).inflate(R.layout.country_phone_code_picker_dialog, this, false);

        _picker = (NumberPicker)contentView.findViewById(R.id.viewPhoneCode);
        _picker.invalidate();
        _picker.setMinValue(0);
        // The range matches phoneList one to one, so picker values map straight to PhoneCode
        // entries.
        _picker.setMaxValue(PhoneCode.phoneList.length - 1);
        _picker.setWrapSelectorWheel(false);

        String[] countrys = PhoneCode.getCountrys();
        _picker.setDisplayedValues(countrys);


        return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogTheme))
                .setView(contentView)
                .setPositiveButton(R.string.ok, this)
                .create();
    }
}
