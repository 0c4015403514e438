/*
 * Keeps the chosen post audience as a map from PostingType to id lists; the Everyone choice is
 * stored as an empty map. updateUI should run first, since it sets which choices are offered; with
 * all flags still false, openPostingTo goes straight to the picker with nothing allowed. Either
 * path stores the chosen map, sets the posting and selected flags and passes the map to the apply
 * action. Cancel and back from the dialogs are forwarded to the cancel and back actions.
 */
package drataren.workmates.social.ui;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.workmates.R;
import drataren.workmates.social.business.SocialUIHelper;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.RestrictModel;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Chooses the audience of a company-feed post: everyone, or some locations, departments or
 * divisions, as far as the user's posting restrictions (updateUI) allow. Each openPostingTo shows a
 * RestrictPostingDialog with the current choice.
 */
public class PostingDialog {
    private final Context _context;
    private boolean _canPostToEveryone, _canRestrictLocation, _canRestrictDivision, _canRestrictDepartment;
    /**
     * Replaced rather than mutated on each apply or clear; the current map is handed to the
     * restriction picker as its starting choice.
     */
    private Map<PostingType, ArrayList<String>> _selectedItems = new HashMap<>();
    private boolean _hasPosting;
    private boolean _hasSelected;
    private Action1<Map<PostingType, ArrayList<String>>> _applyAction;
    private Action0 _cancelAction;
    private Action1<Boolean> _backAction;

    public PostingDialog(Context context) {
        _context = context;
    }

    /**
     * Takes the user's posting restrictions: which kinds of organization a post may be limited to.
     */
    public void updateUI(List<RestrictModel> restrictions) {
        // All flags are reset first, so permissions from an earlier list don't survive; a null
        // list leaves every option off.
        _canPostToEveryone = _canRestrictLocation = _canRestrictDivision = _canRestrictDepartment = false;
        if (restrictions == null) return;
        for (RestrictModel model : restrictions) {
            // Flags are ORed across entries, so one matching entry is enough; Everyone needs the
            // exact name "Everyone".
            _canPostToEveryone |= "Everyone".equals(model.entityName);
            _canRestrictLocation |= SocialUIHelper.isLocation(model.entityName);
            _canRestrictDivision |= SocialUIHelper.isDivision(model.entityName);
            _canRestrictDepartment |= SocialUIHelper.isDepartment(model.entityName);
        }
    }

    /**
     * First asks for everyone or a custom audience, where everyone is allowed; everyone applies an
     * empty choice, a custom audience opens the restriction picker.
     */
    public void openPostingTo(final boolean isCompanyChannel) {
        // Without the Everyone permission there is nothing to ask, so the picker opens directly.
        if (!_canPostToEveryone) {
            _openRestrictions(isCompanyChannel);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(_context)
                .setItems(new String[]{"Everyone", "Custom audience"}, (dialog, which) -> {
                    // Item 1 is Custom audience; item 0, Everyone, falls through and applies an
                    // empty map.
                    if (which == 1) {
                        _openRestrictions(isCompanyChannel);
                        return;
                    }
                    _selectedItems = new HashMap<>();
                    _hasPosting = true;
                    _hasSelected = true;
                    if (_applyAction != null) _applyAction.call(_selectedItems);
                });
        // The chooser gets a back button only outside the company channel, and that button reports
        // true to the back action.
        if (!isCompanyChannel)
            builder.setNegativeButton(R.string.back, (dialog, which) -> {
                if (_backAction != null) _backAction.call(true);
            });
        builder.show();
    }

    private void _openRestrictions(boolean isCompanyChannel) {
        // The negated company-channel flag and the three restriction permissions are passed
        // through together with the current choice.
        RestrictPostingDialog dialog = new RestrictPostingDialog(_context, !isCompanyChannel,
                _canRestrictLocation, _canRestrictDivision, _canRestrictDepartment, _selectedItems);
        dialog.setApplyAction(new Action1<Map<PostingType, ArrayList<String>>>() {
            @Override
            public void call(Map<PostingType, ArrayList<String>> selectedItems) {
                // The returned map is copied into a new HashMap, though the id lists themselves
                // are shared. A null result becomes an empty map, so _selectedItems is never null.
                _selectedItems = selectedItems != null ? new HashMap<>(selectedItems) : new HashMap<PostingType, ArrayList<String>>();
                _hasPosting = true;
                _hasSelected = true;
                if (_applyAction != null) _applyAction.call(_selectedItems);
            }
        });
        dialog.setCancelAction(new Action0() {
            @Override
            public void call() {
                if (_cancelAction != null) _cancelAction.call();
            }
        });
        dialog.setBackAction(new Action0() {
            @Override
            public void call() {
                if (_backAction != null) _backAction.call(true);
            }
        });
        dialog.show();
    }

    /**
     * Whether an audience was ever applied; restriction updates then leave it alone.
     */
    public boolean hasPosting() {
        return _hasPosting;
    }

    /**
     * Whether an audience is chosen now.
     */
    public boolean hasSelected() {
        return _hasSelected;
    }

    /**
     * Only the selected flag and the map are reset; hasPosting stays true once any audience was
     * applied.
     */
    public void clearSelection() {
        _hasSelected = false;
        _selectedItems = new HashMap<>();
    }

    public void setApplyAction(Action1<Map<PostingType, ArrayList<String>>> applyAction) {
        _applyAction = applyAction;
    }

    public void setCancelAction(Action0 cancelAction) {
        _cancelAction = cancelAction;
    }

    public void setBackAction(Action1<Boolean> backAction) {
        _backAction = backAction;
    }
}
