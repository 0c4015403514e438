package drataren.workmates.shared.ui.seekbar;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import trikita.anvil.Anvil;

/**
 * Keeps a points holder in step with a number field: every edit sets the holder's points (0 when
 * the field is not a number) and shows an error when they are outside min..max, then re-renders
 * the bound views.
 */
public class CustomSeekBarViewHolder {
    private final TextView _txtError;
    private final KudosPointHolder _holder;
    private final int _max;
    private final int _min;

    public CustomSeekBarViewHolder(EditText editText, TextView txtError, KudosPointHolder holder, int max, int min) {
        _txtError = txtError;
        _holder = holder;
        _max = max;
        _min = min;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                _onPointsChanged(s.toString());
            }
        });
    }

    private void _onPointsChanged(String text) {
        int points;
        try {
            points = Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            points = 0;
        }
        _holder.setPoint(points);

        boolean hasError = !text.trim().isEmpty() && (points < _min || points > _max);
        if (_txtError != null) {
            _txtError.setText(hasError ? String.format("Please enter between %d and %d points.", _min, _max) : null);
            _txtError.setVisibility(hasError ? View.VISIBLE : View.GONE);
        }
        Anvil.render();
    }
}
