/*
 * Provides a header bar with a back button, a title with an optional count badge, an add button,
 * and a search mode that swaps the title row for a text field. Each button forwards to an optional
 * caller-supplied action. Search text flows through a DelayTextChangedWatcher, whose delayed
 * callback forwards to _searchChangedAction unless _isInSearch suppresses it. The _showAdd and
 * _showSearch flags record the caller's choices so that leaving search restores only the buttons
 * that were enabled.
 */
package drataren.workmates.home.ui;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.workmates.R;
import drataren.workmates.shared.listener.DelayTextChangedWatcher;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action0;
import rx.functions.Action1;

public class BackHeaderView extends LinearLayout {
    private final View _titleView;
    private final View _searchView;
    private ImageView _imgAdd, _imgBack, _imgIcon, _imgSearch, _imgBackSearch, _imgClearSearch;
    private TextView _txtNumber, _txtTitle;
    private EditText _edtSearch;

    /**
     * _isInSearch suppresses the delayed empty-text notification caused by opening search. The
     * other three flags remember caller settings that _showSearchView and setNumber consult.
     */
    private boolean _isInSearch, _showNumber, _showAdd, _showSearch;
    private Action0 _addAction, _backAction, _backSearchAction, _searchAction;
    private Action1<String> _searchChangedAction;

    public BackHeaderView(Context context) {
        this(context, null);
    }

    public BackHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.back_header_view, this);
        _titleView = findViewById(R.id.titleView);
        _searchView = findViewById(R.id.searchView);
        _imgAdd = (ImageView) findViewById(R.id.imgAdd);
        _imgBack = (ImageView) findViewById(R.id.imgBack);
        _imgIcon = (ImageView) findViewById(R.id.imgIcon);
        _imgSearch = (ImageView) findViewById(R.id.imgSearch);
        _imgBackSearch = (ImageView) findViewById(R.id.imgBackSearch);
        _imgClearSearch = (ImageView) findViewById(R.id.imgClearSearch);
        _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _txtNumber = (TextView) findViewById(R.id.txtNumber);
        _edtSearch = (EditText) findViewById(R.id.edtSearch);

        // Tints the count badge's background drawable white through UIHelper.
        UIHelper.setGradientColor(_txtNumber.getBackground(), getResources().getColor(R.color.white));

        _imgAdd.setOnClickListener(_onAddClick);
        _imgBack.setOnClickListener(_onBackClick);
        _imgSearch.setOnClickListener(_onSearchClick);
        _imgBackSearch.setOnClickListener(_onBackSearchClick);
        _edtSearch.addTextChangedListener(_onTextChangedWatcher);
        _imgClearSearch.setOnClickListener(_onClearSearchClickListener);
    }

    private View.OnClickListener _onAddClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_addAction != null)
                _addAction.call();
        }
    };
    private View.OnClickListener _onBackClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_backAction != null)
                _backAction.call();
        }
    };

    private View.OnClickListener _onSearchClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag must be set before _showSearchView, because that call clears the text and
            // fires the watcher.
            _isInSearch = true;
            _showSearchView(true);
            _edtSearch.requestFocus();
            // The keyboard is shown against the activity reported by ApplicationState.
            UIHelper.showKeyboard(ApplicationState.getCurrentActivity(), _edtSearch);
            if (_searchAction != null)
                _searchAction.call();
        }
    };

    private View.OnClickListener _onBackSearchClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Leaving search does not set _isInSearch, so the text reset done by _showSearchView
            // is not suppressed in onDelayChanged.
            _showSearchView(false);
            UIHelper.hideKeyboard(BackHeaderView.this);
            if (_backSearchAction != null)
                _backSearchAction.call();
        }
    };

    private DelayTextChangedWatcher _onTextChangedWatcher = new DelayTextChangedWatcher() {
        @Override
        public void onAfterChanged(Editable textParams) {
            // A null Editable is treated as empty text.
            String text = textParams != null ? textParams.toString() : null;
            // Typing real text clears the flag, so the user's input is forwarded even if the
            // delayed callback from opening search has not run yet.
            if (!StringHelper.isEmpty(text))
                _isInSearch = false;
            _imgClearSearch.setVisibility(StringHelper.isEmpty(text) ? View.GONE : View.VISIBLE);
        }

        @Override
        protected void onDelayChanged(String text) {
            // Forwards only when the flag is false, then always clears it. The first delayed
            // notification after opening search is therefore dropped, unless non-empty text
            // cleared the flag first.
            if (!_isInSearch && _searchChangedAction != null)
                _searchChangedAction.call(text);
            _isInSearch = false;
        }
    };

    private View.OnClickListener _onClearSearchClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // _isInSearch is not set here, so the emptied text is not suppressed in
            // onDelayChanged.
            _edtSearch.setText(null);
            _imgClearSearch.setVisibility(GONE);
        }
    };

    /**
     * The text is reset in both directions. Add and search icons return on exit only if the caller
     * enabled them through showAdd and showSearch.
     */
    private void _showSearchView(boolean showSearch) {
        _edtSearch.setText(null);
        _imgClearSearch.setVisibility(GONE);
        _imgBack.setVisibility(showSearch ? GONE : VISIBLE);
        _titleView.setVisibility(showSearch ? GONE : VISIBLE);
        _searchView.setVisibility(showSearch ? VISIBLE : GONE);
        _imgAdd.setVisibility(!showSearch && _showAdd ? VISIBLE : GONE);
        _imgSearch.setVisibility(!showSearch && _showSearch ? VISIBLE : GONE);
    }

    public void setTitle(String title) {
        _txtTitle.setText(title);
    }

    /**
     * The badge is visible only when numbers are enabled and the value is positive: 0 hides it,
     * and 5 shows "5" if showNumber(true) was called.
     */
    public void setNumber(int number) {
        _txtNumber.setText(String.valueOf(number));
        _txtNumber.setVisibility(_showNumber && number > 0 ? VISIBLE : GONE);
    }

    /**
     * Stored so that leaving search can restore the add button only when it was enabled.
     */
    public void showAdd(boolean _showAdd) {
        this._showAdd = _showAdd;
        _imgAdd.setVisibility(_showAdd ? VISIBLE : GONE);
    }

    /**
     * Stored for the same restore step in _showSearchView as the add flag.
     */
    public void showSearch(boolean _showSearch) {
        this._showSearch = _showSearch;
        _imgSearch.setVisibility(_showSearch ? VISIBLE : GONE);
    }

    /**
     * Shows the badge immediately whatever its current text; the positive-number check applies
     * only from the next setNumber.
     */
    public void showNumber(boolean showNumber) {
        _showNumber = showNumber;
        _txtNumber.setVisibility(showNumber ? VISIBLE : GONE);
    }

    public void showBack(boolean showBack) {
        _imgBack.setVisibility(showBack ? VISIBLE : GONE);
    }

    public void showIcon(boolean showIcon) {
        _imgIcon.setVisibility(showIcon ? VISIBLE : GONE);
    }

    public void setBackIcon(int resId) {
        _imgBack.setImageResource(resId);
    }

    public void setAddIcon(int resId) {
        _imgAdd.setImageResource(resId);
    }

    /**
     * A null action is allowed, since each click handler checks for null before calling.
     */
    public void setAddAction(Action0 action) {
        _addAction = action;
    }

    public void setBackAction(Action0 action) {
        _backAction = action;
    }

    public void setSearchAction(Action0 action) {
        _searchAction = action;
    }

    public void setBackSearchAction(Action0 action) {
        _backSearchAction = action;
    }

    /**
     * Receives the search text once DelayTextChangedWatcher calls onDelayChanged, subject to the
     * _isInSearch check.
     */
    public void setSearchChangedAction(Action1<String> action) {
        _searchChangedAction = action;
    }

}
