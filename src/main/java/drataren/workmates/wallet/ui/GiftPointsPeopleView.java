/*
 * Wires the picker's header controls to an IGiftPointsPeopleUIModel. The return button calls quit,
 * and typing in the search box shows or hides the clear button and sends the lower-cased text to
 * search. The clear button empties the box, which goes through the same watcher and searches for
 * the empty string.
 */
package drataren.workmates.wallet.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.wallet.model.IGiftPointsPeopleUIModel;

public class GiftPointsPeopleView {

    protected final IGiftPointsPeopleUIModel giftPointsPeopleUIModel;
    protected ImageView btnClear;
    protected ImageView btnReturn;
    protected EditText txtSearch;

    public GiftPointsPeopleView(View view, IGiftPointsPeopleUIModel UIModel) {
        this.giftPointsPeopleUIModel = UIModel;

        btnReturn = (ImageView) view.findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener(_onCancelListener);

        //Search
        txtSearch = (EditText) view.findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(_onSearchListener);

        //Clear button
        btnClear = (ImageView) view.findViewById(R.id.btnClear);
        btnClear.setOnClickListener(_onClearListener);
    }

    //WATCHER
    private View.OnClickListener _onCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            giftPointsPeopleUIModel.quit();
        }
    };

    private TextWatcher _onSearchListener = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // When the model reports searching, this change is skipped and the flag is cleared, so
            // a single text change is ignored after the flag is set.
            if (!giftPointsPeopleUIModel.getSearching() && s != null) {
                String value = s.toString();
                boolean show = !StringHelper.isEmpty(value);
                btnClear.setVisibility(show ? View.VISIBLE : View.GONE);
                // The text is lower-cased before filtering, so "ANN" searches for "ann".
                giftPointsPeopleUIModel.search(value.toLowerCase());
            } else {
                giftPointsPeopleUIModel.setSearching(false);
            }
        }
    };

    private View.OnClickListener _onClearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Setting the text fires afterTextChanged, which hides this button and reruns the
            // search with an empty value.
            txtSearch.setText("");
        }
    };

}
