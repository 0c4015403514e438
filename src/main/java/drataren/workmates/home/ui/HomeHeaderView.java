/*
 * An app header bar with two modes. In normal mode it shows the menu, title, search and
 * notification icons; in search mode it shows an edit box with back and clear buttons. Each tap
 * forwards to an Action0 set by the caller, if one is set. The show* setters remember which icons
 * are enabled, so _showSearchView can restore only those when search closes. Typed search text
 * reaches _searchChangedAction only through DelayTextChangedWatcher's delayed callback. The
 * _isInSearch flag keeps the text reset done on opening search from firing that callback.
 */
package drataren.workmates.home.ui;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.workmates.R;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.shared.listener.DelayTextChangedWatcher;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action0;
import rx.functions.Action1;

public class HomeHeaderView extends LinearLayout {

    //region Fields
    private final ImageView _imgMenu;
    private final ImageView _imgSearch;

    private final EditText _edtSearch;
    private final ImageView _imgBackSearch;
    private final ImageView _imgClearSearch;

    private final TextView _txtTitle;
    private final ViewGroup _searchView;

    private final TextView _txtNotification;
    private final ImageView _imgNotification;
    private final ViewGroup _notificationView;

    private Action0 _backAction;
    private Action0 _menuAction;
    private Action0 _titleAction;
    private Action0 _searchAction;
    private Action0 _notificationAction;
    private Action1<String> _searchChangedAction;

    /**
     * These enabled flags are set by showMenu, showSearch and showNotification, and read by
     * _showSearchView when the normal header is restored.
     */
    private boolean _showMenu;
    private boolean _showSearch;
    /**
     * Set when search opens and cleared by the next delayed change or by typed non-empty text;
     * while it is set, the delayed search callback is skipped.
     */
    private boolean _isInSearch;
    private boolean _showNotification;
    //endregion

    public HomeHeaderView(Context context) {
        this(context, null);
    }

    public HomeHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.home_header_view, this);

        //region Mapping
        this._imgMenu = (ImageView) findViewById(R.id.imgMenu);
        this._imgSearch = (ImageView) findViewById(R.id.imgSearch);

        this._edtSearch = (EditText) findViewById(R.id.edtSearch);
        this._imgBackSearch = (ImageView) findViewById(R.id.imgBackSearch);
        this._imgClearSearch = (ImageView) findViewById(R.id.imgClearSearch);

        this._txtTitle = (TextView) findViewById(R.id.txtTitle);
        this._searchView = (ViewGroup) findViewById(R.id.searchView);

        this._txtNotification = (TextView) findViewById(R.id.txtNotification);
        this._imgNotification = (ImageView) findViewById(R.id.imgNotification);
        this._notificationView = (ViewGroup) findViewById(R.id.notificationView);
        //endregion

        //region Event
        this._imgMenu.setOnClickListener(this._onMenuClickListener);
        this._txtTitle.setOnClickListener(this._onTitleClickListener);
        this._imgSearch.setOnClickListener(this._onSearchClickListener);
        this._imgBackSearch.setOnClickListener(this._onBackClickListener);
        this._edtSearch.addTextChangedListener(this._onTextChangedWatcher);
        this._imgClearSearch.setOnClickListener(this._onClearSearchClickListener);
        this._imgNotification.setOnClickListener(this._onNotificationClickListener);
        this._edtSearch.setImeActionLabel("Search", EditorInfo.IME_ACTION_SEARCH);
        //endregion
    }

    //region Action
    private View.OnClickListener _onBackClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_backAction != null)
                _backAction.call();

            // The back action runs before the text is cleared, so it can still read getSearchText.
            _showSearchView(false);
            UIHelper.hideKeyboard(HomeHeaderView.this);
        }
    };

    private View.OnClickListener _onMenuClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_menuAction != null)
                _menuAction.call();
        }
    };

    private View.OnClickListener _onTitleClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_titleAction != null)
                _titleAction.call();
        }
    };

    private View.OnClickListener _onClearSearchClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            _edtSearch.setText(null);
            _imgClearSearch.setVisibility(GONE);
        }
    };

    private View.OnClickListener _onSearchClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Set before _showSearchView empties the box, so a delayed callback caused by that
            // reset is ignored instead of reporting an empty query.
            _isInSearch = true;

            _showSearchView(true);

            _edtSearch.requestFocus();
            // The keyboard is shown through the current activity from ApplicationState rather than
            // through this view's own context.
            UIHelper.showKeyboard(ApplicationState.getCurrentActivity(), HomeHeaderView.this._edtSearch);

            if (_searchAction != null)
                _searchAction.call();
        }
    };

    private View.OnClickListener _onNotificationClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The analytics event is sent on every tap, even when no notification action is set.
            new AnalyticAction(AnalyticType.Notifications, LocalizeUtil.localize.clickOnNotification()).start();

            if (_notificationAction != null)
                _notificationAction.call();
        }
    };

    private DelayTextChangedWatcher _onTextChangedWatcher = new DelayTextChangedWatcher() {
        @Override
        public void onAfterChanged(Editable s) {
            String text =  s != null ? s.toString() : null;
            // Non-empty text means real typing, so the flag is dropped and the next delayed change
            // is reported. Empty text keeps the flag, as happens after the reset on opening
            // search.
            if (!StringHelper.isEmpty(text))
                _isInSearch = false;

            _imgClearSearch.setVisibility(StringHelper.isEmpty(text) ? GONE : VISIBLE);
        }

        @Override
        protected void onDelayChanged(String value) {
            // The flag is cleared here whether or not the callback fired, so opening search
            // suppresses at most one delayed change.
            if (!_isInSearch && _searchChangedAction != null)
                _searchChangedAction.call(value);

            _isInSearch = false;
        }
    };
    //endregion

    private void _showSearchView(boolean visible) {
        // The text is cleared both when search opens and when it closes.
        _edtSearch.setText(null);
        _imgClearSearch.setVisibility(GONE);

        _txtTitle.setVisibility(visible ? GONE : VISIBLE);
        _searchView.setVisibility(visible ? VISIBLE : GONE);
        // In search mode all three icon groups hide. In normal mode each one returns only if its
        // flag is set; after showSearch(false), for example, the search icon stays gone when
        // search closes.
        _imgMenu.setVisibility(!visible && _showMenu ? VISIBLE : GONE);
        _imgSearch.setVisibility(!visible && _showSearch ? VISIBLE : GONE);
        _notificationView.setVisibility(!visible && _showNotification ? VISIBLE : GONE);
    }

    public String getSearchText() {
        final Editable editable = _edtSearch.getText();
        return editable == null ? null : editable.toString();
    }

    public void showMenu(boolean visible) {
        // Updates both the remembered flag and the icon's visibility at once, whatever mode the
        // header is in.
        _showMenu = visible;
        _imgMenu.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showSearch(boolean visible) {
        _showSearch = visible;
        _imgSearch.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showNotification(boolean visible) {
        _showNotification = visible;
        _notificationView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showHeaderDropDown(boolean visible) {
        // Adds 4 dp of padding between the title and the drop-down arrow, and removes the padding
        // together with the arrow.
        this._txtTitle.setCompoundDrawablePadding(visible ? UIHelper.convertDpToPx(this._txtTitle, 4) : 0);
        this._txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, visible ? R.drawable.ic_arrow_drop_down_white : 0, 0);
    }

    public void updateBadge(int total) {
        // The badge hides for 0 or negative totals and caps its text at "99"; a total of 150, for
        // example, displays "99".
        _txtNotification.setVisibility(total < 1 ? GONE : VISIBLE);
        _txtNotification.setText(total > 99 ? "99" : String.valueOf(total));
    }

    public void clearTextSearch() {
        _edtSearch.setText("");
    }

    public void setTitle(String value) {
        _txtTitle.setText(value);
    }

    public void setMenuIcon(int iconId) {
        _imgMenu.setImageResource(iconId);
    }

    public void setBackClickAction(Action0 backClickAction) {
        _backAction = backClickAction;
    }

    public void setMenuClickAction(Action0 menuClickAction) {
        _menuAction = menuClickAction;
    }

    public void setTitleClickAction(Action0 titleClickAction) {
        _titleAction = titleClickAction;
    }

    public void setSearchClickAction(Action0 searchClickAction) {
        _searchAction = searchClickAction;
    }

    public void setNotificationAction(Action0 notificationAction) { _notificationAction = notificationAction; }

    public void setSearchChangedAction(Action1<String> searchChangedAction) {
        this._searchChangedAction = searchChangedAction;
    }
}
