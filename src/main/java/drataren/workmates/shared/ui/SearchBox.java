/*
 * A rounded search field made of a text box and a clear button that is visible only while the box
 * has text. The attribute constructors inflate the layout and apply an optional hint and text
 * size. Outside the layout editor preview, they also wire the text watcher and the clear click.
 * Every text change, whether typed, set through setFilter or caused by the clear button, hides or
 * shows the clear button and passes the whole current text to the listener.
 */
package drataren.workmates.shared.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import drataren.android.utils.ui.UIHelper;
import drataren.workmates.R;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.StringHelper;

public class SearchBox extends LinearLayout {
    private EditText _txtContent;
    private ImageView _btnClear;
    private Delegate<String> _onChangedListener;

    public SearchBox(Context context) {
        super(context);
    }

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init(attrs);
        if (!isInEditMode()) {
            _initEvent();
        }
    }

    public SearchBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init(attrs);
        if (!isInEditMode()) {
            _initEvent();
        }
    }

    /**
     * The listener receives this SearchBox as the sender and the full text, not the changed
     * fragment; setting null stops notifications.
     */
    public void setOnChangedListener(Delegate<String> listener) {
        _onChangedListener = listener;
    }

    public String getFilter() {
        return _txtContent.getText().toString();
    }

    /**
     * Goes through the same text watcher as typing, so the listener also fires for changes made in
     * code.
     */
    public void setFilter(String value) {
        _txtContent.setText(value);
    }

    public void setHint(String value) {
        // An empty hint is ignored so the current hint stays, and the null check covers calls made
        // before _init has looked up the text box.
        if (!StringHelper.isEmpty(value) && _txtContent != null)
            _txtContent.setHint(value);
    }

    private void _init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.search_box, this);
        _btnClear = findViewById(R.id.btnClear);
        _btnClear.setVisibility(GONE);
        _txtContent = findViewById(R.id.txtContent);
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.search_box_rounded_border));

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SearchBox);
        String hint = a.getString(R.styleable.SearchBox_searchHint);
        // -1 marks the size attribute as absent. Otherwise the dimension is applied as pixels.
        float textSize = a.getDimension(R.styleable.SearchBox_searchTextSize, -1);
        if (textSize != -1f)
            _txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Without a searchHint attribute, the box falls back to the literal hint "Search".
        setHint(StringHelper.isEmpty(hint) ? "Search" : hint);
        a.recycle();
    }

    private void _initEvent() {
        _txtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String value = _txtContent.getText().toString();
                if (value.isEmpty())
                    _btnClear.setVisibility(GONE);
                else
                    _btnClear.setVisibility(VISIBLE);
                if (_onChangedListener != null)
                    _onChangedListener.execute(SearchBox.this, value);
            }
        });
        _btnClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing runs afterTextChanged with an empty string, which hides this button and
                // tells the listener the filter is now empty.
                _txtContent.setText("");
            }
        });
    }
}
