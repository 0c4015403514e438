/*
 * A password field with four rule indicators, each an icon and a label: an uppercase letter, a
 * special character, a digit, and at least eight characters. A text watcher re-checks the whole
 * password after every edit. It colours each indicator white when its rule is met and light blue
 * when it is not, and stores whether all four hold. Callers read the text and that result through
 * the two getters.
 */
package drataren.workmates.people.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.utilities.StringHelper;

public class SetPasswordView extends LinearLayout {
    /**
     * Stays false until the first edit triggers the watcher.
     */
    private boolean _isValidate;
    private TextView _txtPassword;
    private TransformImage _imgOneCapital, _imgOneSpecialChar, _imgOneNumber, _imgNumberChars;
    private TextView _txtOneCapital, _txtOneSpecialChar, _txtOneNumber, _txtNumberChars;

    public SetPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init(context);
    }

    public String getPasswordText() {
        return _txtPassword.getText().toString();
    }

    public boolean isValidate() {
        return _isValidate;
    }

    private void _init(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.set_password_view, this);

        _txtPassword = (TextView) view.findViewById(R.id.txtPassword);
        // The watcher is attached before the indicator fields are looked up; this works because it
        // only fires on later edits, after _init has finished.
        _txtPassword.addTextChangedListener(_passwordTextChanged);

        _imgOneCapital = (TransformImage) findViewById(R.id.imgOneCapital);
        _imgOneSpecialChar = (TransformImage) findViewById(R.id.imgOneSpecialChar);
        _imgOneNumber = (TransformImage) findViewById(R.id.imgOneNumber);
        _imgNumberChars = (TransformImage) findViewById(R.id.imgNumberChars);

        _txtOneCapital = (TextView) view.findViewById(R.id.txtOneCapital);
        _txtOneSpecialChar = (TextView) view.findViewById(R.id.txtOneSpecialChar);
        _txtOneNumber = (TextView) view.findViewById(R.id.txtOneNumber);
        _txtNumberChars = (TextView) view.findViewById(R.id.txtNumberChars);
    }

    private TextWatcher _passwordTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only afterTextChanged does work, so each check sees the final text of the edit.
            String password = s.toString();
            _bindPasswordView(password);
        }
    };

    private void _bindPasswordView(String password) {
        boolean hasCapitalChar = false;
        boolean hasNumberChar = false;
        boolean hasEightCharacters = false;
        boolean hasSpecials = false;
        if(StringHelper.isEmpty(password)) {
            hasCapitalChar = false;
            hasNumberChar = false;
            hasEightCharacters = false;
            hasSpecials = false;

        } else {
            // More than seven characters means at least eight: "Abc1!xyz" has 8 and passes,
            // "Abc1!xy" has 7 and fails.
            if (password.length() > 7) {
                hasEightCharacters = true;
            }

            // Which characters count as special is decided by StringHelper.
            hasSpecials = StringHelper.containSpecialCharacter(password);

            char[] passwordArray = password.toCharArray();
            // Character.isUpperCase and isDigit follow Unicode, so non-Latin uppercase letters and
            // digits also satisfy these rules.
            for (char c : passwordArray) {
                if (!hasCapitalChar && Character.isUpperCase(c)) {
                    hasCapitalChar = true;
                }
                if (!hasNumberChar && Character.isDigit(c)) {
                    hasNumberChar = true;
                }
            }
        }

        int unmetColor = getResources().getColor(R.color.lightBlue);
        int metColor = getResources().getColor(R.color.white);
        _imgOneCapital.setTransformColor(hasCapitalChar ? metColor : unmetColor);
        _imgOneSpecialChar.setTransformColor(hasSpecials ? metColor : unmetColor);
        _imgOneNumber.setTransformColor(hasNumberChar? metColor : unmetColor);
        _imgNumberChars .setTransformColor(hasEightCharacters? metColor : unmetColor);

        _txtOneCapital.setTextColor(hasCapitalChar? metColor : unmetColor);
        _txtOneSpecialChar.setTextColor(hasSpecials? metColor : unmetColor);
        _txtOneNumber.setTextColor(hasNumberChar? metColor : unmetColor);
        _txtNumberChars.setTextColor(hasEightCharacters? metColor : unmetColor);

        // Example: "abcdefg1" has a digit and eight characters but no capital, so this is false
        // whatever the special-character check returns.
        _isValidate = hasCapitalChar && hasSpecials && hasNumberChar && hasEightCharacters;
    }

}
