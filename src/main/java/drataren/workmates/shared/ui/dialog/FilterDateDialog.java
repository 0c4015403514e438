/*
 * Runs a single-choice filter list of date-range types, backed by a second SelectDateDialog for
 * custom ranges. Picking a preset builds a range ending today, lets the subclass fill it in
 * through onSelected, makes that type current, clears any stored custom range and passes type and
 * range to the apply action. Picking CUSTOM opens the date dialog instead; only its apply callback
 * switches to the custom type, stores a copy of the range and reports it. The constructor calls
 * getDefaultType and addHolders before any subclass constructor body runs, so subclass overrides
 * must not rely on their own instance fields.
 */
package drataren.workmates.shared.ui.dialog;

import android.content.Context;

import java.util.Date;

import drataren.workmates.recruit.ui.RecruitDateDialog;
import drataren.workmates.recruit.ui.SelectDateDialog;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.timeOff.model.SelectTimeOffModel;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;

public abstract class FilterDateDialog<T> extends SingleFilterDialog<T> {
    /**
     * The type marked as selected in the list; it changes only after a preset is picked, a custom
     * range is applied, or reset runs.
     */
    protected T                                    currentType;
    /**
     * Copy of the last applied custom range; null whenever a preset type is current.
     */
    protected SelectTimeOffModel                   customModel;
    protected final SelectDateDialog               _dateDialog;
    /**
     * Receives each applied type and range; may stay null, in which case applying only dismisses.
     */
    protected Action2<T, SelectTimeOffModel>       _applyAction;

    public FilterDateDialog(Context context) {
        super(context);
        currentType = getDefaultType();
        addHolders();
        selectKey(currentType);
        UIHelper.setVisibility(txtBack, false);
        _dateDialog = new SelectDateDialog(context);
        _dateDialog.setBackAction(new Action0() {
            @Override
            public void call() {
                // Puts the last applied custom range back into the date dialog, then returns to
                // this list if it is not already showing.
                _dateDialog.setModel(customModel);
                if (!isShowing())
                    show();
            }
        });
        _dateDialog.setCancelAction(new Action0() {
            @Override
            public void call() {
                // Cancel also restores the last applied range before closing the list.
                _dateDialog.setModel(customModel);
                dismiss();
            }
        });
        _dateDialog.setApplyAction(new Action1<SelectTimeOffModel>() {
            @Override
            public void call(SelectTimeOffModel data) {
                // A null result from the date dialog changes nothing.
                if (data != null) {
                    currentType = getCustomType();
                    // The stored range holds new Date objects, so later changes to data's dates do
                    // not reach customModel.
                    customModel = new SelectTimeOffModel();
                    customModel.end = data.end != null ? new Date(data.end.getTime()) : null;
                    customModel.start = data.start != null ? new Date(data.start.getTime()) : null;

                    // Only the reported range has its end passed through getEndDate; customModel
                    // keeps the end exactly as picked, which is what the date dialog gets back on
                    // later opens.
                    SelectTimeOffModel applyModel = new SelectTimeOffModel(data.start, DateTimeHelper.getEndDate(data.end));
                    selectKey(currentType);
                    _apply(currentType, applyModel);
                    // Runs after _apply has dismissed the list, so the range text is shown the
                    // next time the list opens.
                    selectDesc(currentType,
                            String.format("%s - %s", DateTimeHelper.getNormalDate(applyModel.start), DateTimeHelper.getNormalDate(applyModel.end)));
                }
            }
        });
    }

    @Override
    protected final void onItemSelected(T value) {
        // The CUSTOM entry only opens the date picker; currentType stays as it is until a range is
        // applied there.
        if (value == RecruitDateDialog.DateType.CUSTOM) {
            _dateDialog.show();
        } else if (value != null && value != currentType) {
            SelectTimeOffModel model = new SelectTimeOffModel();
            // Only the end is set here, to today without its time; onSelected gets this same
            // object before it is applied, so the subclass can set the start.
            model.end = DateTimeHelper.getDateWithoutTime(new Date());
            onSelected(value, model);
            currentType = value;
            customModel = null;
            selectDesc(null, null);
            selectKey(currentType);
            _apply(currentType, model);
            // customModel is null at this point, so this clears any range left in the date dialog.
            _dateDialog.setModel(customModel);
        } else {
            dismiss();
        }
    }

    protected abstract void addHolders();

    /**
     * Calls the apply action when one is set and always closes the list afterwards.
     */
    private final void _apply(T value, SelectTimeOffModel model) {
        if (_applyAction != null) {
            _applyAction.call(value, model);
        }
        dismiss();
    }

    protected abstract T getCustomType();

    protected abstract T getDefaultType();

    /**
     * Goes back to the default type without calling the apply action or dismissing.
     */
    public void reset() {
        currentType = getDefaultType();
        _dateDialog.setModel(null);
        selectKey(currentType);
        customModel = null;
    }

    protected abstract void onSelected(T value, SelectTimeOffModel model);

    public void showDialog() {
        // When a custom range is current, the date picker opens directly instead of the list.
        if (currentType != getCustomType()) {
            show();
        } else {
            _dateDialog.show();
        }
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    public void setApplyAction(Action2<T, SelectTimeOffModel> applyAction) {
        _applyAction = applyAction;
    }
}
