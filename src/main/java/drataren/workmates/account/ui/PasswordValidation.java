/*
 * Custom layout that checks a password against four rules: an uppercase letter, a special
 * character, a digit, and at least eight characters. Each rule has an icon and a label, tinted
 * with the valid or invalid color read from XML attributes. updateValidation recomputes the four
 * flags from a string, stores whether all four hold, and calls Anvil.render. That render makes the
 * mounted renderables re-read the flags through their Func0 getters and recolor the views. isValid
 * only returns the last stored result and never recomputes it.
 */
package drataren.workmates.account.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.helpers.AnvilHelper;

import rx.functions.Func0;

import trikita.anvil.Anvil;
import trikita.anvil.DSL;

public class PasswordValidation extends RelativeLayout {
    private int _activeColor;
    /**
     * Both colors default to black when their attribute is missing, so valid and invalid then look
     * the same.
     */
    private int _nonColor;

    private boolean _oneNumber;
    private boolean _oneCapital;
    private boolean _eightChars;
    private boolean _oneSpecialCharacter;
    /**
     * Stays false until a string meets all four rules.
     */
    private boolean _result = false;

    public PasswordValidation(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.PasswordValidation);
        _activeColor = a.getColor(R.styleable.PasswordValidation_validColor, Color.BLACK);
        _nonColor = a.getColor(R.styleable.PasswordValidation_invalidColor, Color.BLACK);
        // The TypedArray is recycled once both colors have been read, so it is not used again
        // after this line.
        a.recycle();

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        final View view = layoutInflater.inflate(R.layout.password_validation_view, this);
        _initAnvil(view);

        // Runs after the indicators are mounted, so the empty string sets all four flags false and
        // the render gives every indicator the invalid color.
        updateValidation("");
    }

    public void updateValidation(String str) {
        // All flags are reset first, so an empty string leaves every rule failed instead of
        // keeping results from a previous call.
        _oneNumber = false;
        _oneCapital = false;
        _eightChars = false;
        _oneSpecialCharacter = false;

        if (!StringHelper.isEmpty(str))
        {
            // A length greater than 7 means eight or more characters. For example, "Abcdef1!" with
            // 8 characters passes, and "Abcde1!" with 7 fails.
            _eightChars = str.length() > 7;
            // What counts as a special character is decided entirely by StringHelper.
            _oneSpecialCharacter = StringHelper.containSpecialCharacter(str);
            for (char c : str.toCharArray())
            {
                // The guard keeps a flag true once it is set. For "A1b", 'A' sets _oneCapital, and
                // without the guard 'b' would reset it to false.
                if (!_oneCapital)
                {
                    _oneCapital = Character.isUpperCase(c);
                }

                if (!_oneNumber)
                {
                    _oneNumber = Character.isDigit(c);
                }
            }
        }

        // For example, "Password1!" meets all four rules and gives true, while "password1!" has no
        // capital and gives false.
        _result = _oneCapital && _oneSpecialCharacter && _oneNumber && _eightChars;
        // Redraws the mounted Anvil views, which makes each indicator's getter read the flags just
        // computed.
        Anvil.render();
    }

    private void _initAnvil(View view)
    {
        // Each rule mounts an icon and a label that share one getter, so the pair always shows the
        // same state.
        mountImageIndicator(view.findViewById(R.id.imgOneCapital), new Func0<Boolean>() {
            @Override
            public Boolean call() {
                return _oneCapital;
            }
        });
        mountTextIndicator(view.findViewById(R.id.txtOneCapital), new Func0<Boolean>() {
            @Override
            public Boolean call() {
                return _oneCapital;
            }
        });

        mountImageIndicator(view.findViewById(R.id.imgOneSpecialChar), new Func0<Boolean>() {
            @Override
            public Boolean call() {
                return _oneSpecialCharacter;
            }
        });
        mountTextIndicator(view.findViewById(R.id.txtOneSpecialChar), new Func0<Boolean>() {
            @Override
            public Boolean call() {
                return _oneSpecialCharacter;
            }
        });

        mountImageIndicator(view.findViewById(R.id.imgOneNumber), new Func0<Boolean>() {
            @Override
            public Boolean call() {
                return _oneNumber;
            }
        });
        mountTextIndicator(view.findViewById(R.id.txtOneNumber), new Func0<Boolean>() {
            @Override
            public Boolean call() {
                return _oneNumber;
            }
        });

        mountImageIndicator(view.findViewById(R.id.imgNumberChars), new Func0<Boolean>() {
            @Override
            public Boolean call() {
                return _eightChars;
            }
        });
        mountTextIndicator(view.findViewById(R.id.txtNumberChars), new Func0<Boolean>() {
            @Override
            public Boolean call() {
                return _eightChars;
            }
        });
    }

    /**
     * On each render, the getter's current value is passed to an AttrFunc that tints the icon with
     * the valid or invalid color. The view must be an ImageView because of the cast.
     */
    private void mountImageIndicator(View view, final Func0<Boolean> getFieldValue)
    {
        AnvilHelper.mount(view, new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.attr(new Anvil.AttrFunc<Boolean>() {
                    @Override
                    public void apply(View v, Boolean val, Boolean prev) {
                        ImageHelper.setFilterColor((ImageView) v, val ? _activeColor : _nonColor);
                    }
                }, getFieldValue.call());
            }
        });
    }

    /**
     * Works like mountImageIndicator but sets the text color instead, so the view must be a
     * TextView.
     */
    private void mountTextIndicator(View view, final Func0<Boolean> getFieldValue)
    {
        AnvilHelper.mount(view, new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.attr(new Anvil.AttrFunc<Boolean>() {
                    @Override
                    public void apply(View v, Boolean val, Boolean prev) {
                        ((TextView) v).setTextColor(val ? _activeColor : _nonColor);
                    }
                }, getFieldValue.call());
            }
        });
    }

    public boolean isValid()
    {
        return _result;
    }
}
