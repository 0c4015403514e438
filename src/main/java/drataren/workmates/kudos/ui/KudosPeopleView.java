/*
 * Wraps the people-picker screen's buttons and search box and forwards every user action to an
 * IKudosPeopleUIModel, which does the actual work. Return and cancel taps call the model's quit,
 * next calls giveKudos, and typed search text is passed to search in lower case. The model's
 * searching flag is shared with the text watcher: while it is set, the next text change only
 * clears it and runs no search. The owner uses the public methods to toggle the next button, drop
 * focus and the keyboard, and swap return for cancel.
 */
package drataren.workmates.kudos.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.kudos.models.IKudosPeopleUIModel;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class KudosPeopleView
{
    private View.OnClickListener _onReturnListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            kudosPeopleUIModel.quit();
        }
    };

    private View.OnClickListener _onCancelListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            kudosPeopleUIModel.quit();
        }
    };

    private View.OnClickListener _onNextListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            kudosPeopleUIModel.giveKudos();
        }
    };

    private TextWatcher _onSearchListener = new TextWatcher()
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
        public void afterTextChanged(Editable s)
        {
            // A null Editable also resets the searching flag and returns, so neither case reaches
            // search.
            if(kudosPeopleUIModel.getSearching() || s == null)
            {
                kudosPeopleUIModel.setSearching(false);
                return;
            }

            String searchString = s.toString();
            // The clear button is shown only while the box holds text, as judged by
            // StringHelper.isEmpty.
            btnClear.setVisibility(StringHelper.isEmpty(searchString) ? View.GONE : View.VISIBLE);
            kudosPeopleUIModel.search(searchString.toLowerCase());
        }
    };

    private View.OnClickListener _onClearListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Setting empty text fires afterTextChanged, which hides the clear button and searches
            // with the empty string unless the searching flag is set.
            txtSearch.setText("");
        }
    };

    protected ImageView btnReturn;
    protected TextView btnCancel;
    protected TextView btnNext;
    protected EditText txtSearch;
    /**
     * Final and assigned first in the constructor, because every listener above calls into it.
     */
    protected final IKudosPeopleUIModel kudosPeopleUIModel;
    protected ImageView btnClear;

    public KudosPeopleView(View rootView, IKudosPeopleUIModel model, String searchHint)
    {
        kudosPeopleUIModel = model;
        btnReturn = rootView.findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener(_onCancelListener);

        btnCancel = rootView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(_onCancelListener);

        btnNext = rootView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(_onNextListener);

        txtSearch = rootView.findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(_onSearchListener);
        txtSearch.setHint(searchHint);
        btnClear = rootView.findViewById(R.id.btnClear);
        btnClear.setOnClickListener(_onClearListener);
    }

    public void enableNextButton(boolean enabled) {
        if(btnNext == null)
        {
            return;
        }

        btnNext.setEnabled(enabled);
        // A disabled next button is also dimmed to half alpha, so its state can be seen as well as
        // felt.
        btnNext.setAlpha(enabled ? 1f : 0.5f);
    }

    public void clearSearchFocus()
    {
        if(txtSearch == null)
        {
            return;
        }

        // The keyboard is hidden only when the field actually had focus, so repeated calls do
        // nothing extra.
        if(txtSearch.hasFocus())
        {
            txtSearch.clearFocus();
            UIHelper.hideKeyboard(txtSearch);
        }
    }

    public void enableReturnButton(boolean flag) {
        if(btnReturn == null || btnCancel == null)
        {
            return;
        }

        // Exactly one of the two is visible: true shows return and hides cancel, false does the
        // reverse.
        btnReturn.setVisibility(flag? View.VISIBLE : View.GONE);
        btnCancel.setVisibility(flag? View.GONE : View.VISIBLE);
    }
}
