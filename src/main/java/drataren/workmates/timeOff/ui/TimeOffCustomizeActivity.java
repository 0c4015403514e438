/*
 * Lets the user review or adjust a leave request date by date, either as day counts or as hour
 * ranges, and returns the edited CreateLeaveModel. onCreateContentView reads the intent extras and
 * adds one row per date entry: a CustomizeHourHolder when counting hours with a time frame,
 * otherwise a CustomizeDayHolder. Each row's callbacks open one shared CustomizeHourDialog.
 * Between opening the dialog and its apply callback, the pending edit lives in _currentModel,
 * _currentHolder and _isEditStart; applying writes into the entry, rebinds the row and recomputes
 * the total. _updateTotal sets _isValid and _totalBalance, which gate the Apply header action that
 * returns the model through setResult.
 */
package drataren.workmates.timeOff.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.ui.view.HeaderActionView;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.timeOff.business.TimeOffHelper;
import drataren.workmates.timeOff.model.CreateEntryModel;
import drataren.workmates.timeOff.model.CreateLeaveModel;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;

public class TimeOffCustomizeActivity extends SettingsObserverActivity {
    private ViewGroup _contentView;
    private HeaderActionView _headerView;
    /**
     * A single dialog instance serves every row, so only one edit can be pending at a time.
     */
    private CustomizeHourDialog _dialog;
    /**
     * True only while the dialog was opened for a start time; the apply callback resets it to
     * false.
     */
    private boolean _isEditStart;
    private boolean _byDay;
    /**
     * Comes from the intent extra; entries are modified in place and this same object is returned
     * on Apply.
     */
    private CreateLeaveModel _createLeaveModel;
    /**
     * Pending edit target, set when a row opens the dialog and cleared after apply; the apply
     * callback does nothing while either field is null.
     */
    private CreateEntryModel _currentModel;
    private CustomizeHolder _currentHolder;
    private TextView _txtTotal;
    /**
     * Starts true and is overwritten by each _updateTotal run that finds a model with entries.
     */
    private boolean _isValid = true;
    private boolean _enableTimeFrame;
    /**
     * Sum from the last _updateTotal: days when _byDay, otherwise hours.
     */
    private double _totalBalance;
    /**
     * When false the header action is hidden and all three row callbacks return without opening
     * the dialog.
     */
    private boolean _allowEdit;

    private final Action0 _dayAction = new Action0() {
        @Override
        public void call() {
            _updateTotal();
        }
    };

    /**
     * Opens the dialog to edit the end time of a time-frame row.
     */
    private final Action2<CustomizeHolder, CreateEntryModel> _toAction = new Action2<CustomizeHolder, CreateEntryModel>() {
        @Override
        public void call(CustomizeHolder holder, CreateEntryModel entryModel) {
            if (_allowEdit) {
                _showCustomizeDialog(holder, entryModel, false);
            }
        }
    };

    /**
     * Opens the dialog to edit the start time of a time-frame row.
     */
    private final Action2<CustomizeHolder, CreateEntryModel> _fromAction = new Action2<CustomizeHolder, CreateEntryModel>() {
        @Override
        public void call(CustomizeHolder holder, CreateEntryModel entryModel) {
            if (_allowEdit) {
                _showCustomizeDialog(holder, entryModel, true);
            }
        }
    };

    /**
     * Used by day rows in hours mode without a time frame, where the dialog edits a length rather
     * than a clock time. _isEditStart is not set here, but apply ignores it when the time frame is
     * off and computes end = start + duration.
     */
    private final Action2<CustomizeHolder, CreateEntryModel> _timeAction = new Action2<CustomizeHolder, CreateEntryModel>() {
        @Override
        public void call(CustomizeHolder holder, CreateEntryModel entryModel) {
            if (_allowEdit && entryModel != null) {
                double tmpEndTime = entryModel.selectedEndHour;
                double tmpStartTime = entryModel.selectedStartHour;
                double tmpDurationOfDay = tmpEndTime - tmpStartTime;
                double tmpDuration = entryModel.localTmpEndHour - entryModel.localTmpStartHour;
                // A zero-length available window, for example a local start and end both at 9,
                // leaves nothing to choose, so the dialog is not shown.
                if (tmpDuration == 0) {
                    return;
                }

                int splitHour = (int) tmpDurationOfDay;
                // The fractional hour becomes minutes, truncated: 7.75 gives 7 h 45 min.
                int splitMinutes = (int) ((tmpDurationOfDay - splitHour) * 60);
                _currentModel = entryModel;
                _currentHolder = holder;

                // Passes 0 and the day's available length, with the current selected length as the
                // initial hours and minutes.
                _dialog.setDuration(0, tmpDuration, splitHour, splitMinutes);

                _dialog.show();
            }
        }
    };

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.time_off_customize_activity);

        // Keys match those written by getIntent; a missing boolean defaults to false.
        _byDay = getIntent().getBooleanExtra("$byDay", false);
        _allowEdit = getIntent().getBooleanExtra("$allowEdit", false);
        _enableTimeFrame = getIntent().getBooleanExtra("$enableTimeFrame", false);
        _createLeaveModel = (CreateLeaveModel) getIntent().getSerializableExtra("$leaveModel");

        boolean is24Format = DateFormat.is24HourFormat(TimeOffCustomizeActivity.this);
        _txtTotal = findViewById(R.id.txtTotal);
        _contentView = findViewById(R.id.contentView);
        _headerView = this.findViewById(R.id.headerActionView);
        if (!_allowEdit) {
            _headerView.hideAction();
        }
        // The first listener is Apply: it repeats the enableAction conditions and, when they pass,
        // returns the edited model with RESULT_OK. The second finishes without setting a result.
        _headerView.setActionListener(new Action0() {
            @Override
            public void call() {
                if (!_isValid || _totalBalance <= 0) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("$leaveModel", _createLeaveModel);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }, new Action0() {
            @Override
            public void call() {
                finish();
            }
        });
        _headerView.setActionText("Apply");
        _headerView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

        if (_allowEdit) {
            _headerView.setTitle(_byDay ? "Customize Days" : "Customize Hours");
        } else {
            _headerView.setTitle(_byDay ? "Days" : "Hours");
        }

        _dialog = new CustomizeHourDialog(this, is24Format);
        // A null duration is ignored. With the time frame on, the value is a clock time for the
        // start or end; with it off, it is a length.
        _dialog.setApplyAction(new Action1<Double>() {
            @Override
            public void call(Double duration) {
                if (duration != null) {
                    if (_currentModel != null && _currentHolder != null) {
                        // Example: start 9 and duration 4 give end 13.
                        if (!_enableTimeFrame) {
                            _currentModel.selectedEndHour = _currentModel.selectedStartHour + duration;
                        } else if (_isEditStart) {
                            _currentModel.selectedStartHour = duration;

                            if (_currentModel.selectedStartHour > _currentModel.selectedEndHour) {
                                _currentModel.selectedEndHour = _currentModel.selectedStartHour;
                            }
                        } else {
                            // Mirror case: an end set before the start pulls the start down to the
                            // end.
                            _currentModel.selectedEndHour = duration;

                            if (_currentModel.selectedEndHour < _currentModel.selectedStartHour) {
                                _currentModel.selectedStartHour = _currentModel.selectedEndHour;
                            }
                        }

                        // Rebinding before the total lets the row recolour its detail text using
                        // the same range rule that _updateTotal checks.
                        _currentHolder.bindModel(_currentModel);

                        _updateTotal();

                        // Clearing the pending target means a later apply changes nothing until a
                        // row opens the dialog again.
                        _currentModel = null;
                        _isEditStart = false;
                        _currentHolder = null;
                    }
                }
            }
        });

        if (_createLeaveModel != null && _createLeaveModel.dateEntries != null) {
            for (CreateEntryModel entryModel : _createLeaveModel.dateEntries) {
                // The hour-range layout is used only when counting hours with a time frame; every
                // other combination uses the day layout.
                int layoutId = !_byDay && _enableTimeFrame ? R.layout.time_off_customize_hour_item_view : R.layout.time_off_customize_item_view;
                // Inflated with attachToRoot false so the container's layout params apply, then
                // attached explicitly.
                View itemView = LayoutInflater.from(TimeOffCustomizeActivity.this).inflate(layoutId, _contentView, false);
                this._contentView.addView(itemView);

                CustomizeHolder holder;
                if (!_byDay && _enableTimeFrame) {
                    holder = new CustomizeHourHolder(itemView, is24Format);
                    ((CustomizeHourHolder) holder).bindData(entryModel, R.drawable.gray_border_bottom, R.drawable.gray_border_bottom_2);
                    ((CustomizeHourHolder) holder).setFromAction(_fromAction);
                    ((CustomizeHourHolder) holder).setToAction(_toAction);
                } else {
                    holder = new CustomizeDayHolder(itemView, _byDay);
                    ((CustomizeDayHolder) holder).bindData(entryModel, R.drawable.gray_border_bottom, R.drawable.gray_border_bottom_2);
                    ((CustomizeDayHolder) holder).setTimeAction(_timeAction);
                    ((CustomizeDayHolder) holder).setDayAction(_dayAction);
                }
            }
        }

        // Computes the initial total so the Apply action's enabled state matches the loaded data.
        _updateTotal();
    }

    /**
     * Recomputes the total over working days only. In days mode it sums selectedNumberOfDays. In
     * hours mode it sums each selected range and marks the whole set invalid if any range is
     * negative or longer than its available window: a window of 9 to 17 (8 h) with a selection of
     * 8 to 18 (10 h) is invalid. A null model or null entry list leaves the previous state
     * untouched.
     */
    private void _updateTotal() {
        if (_createLeaveModel != null && _createLeaveModel.dateEntries != null) {
            double localTotal = 0;
            boolean isValid = true;
            for (CreateEntryModel entryModel : _createLeaveModel.dateEntries) {
                if (!entryModel.isWorkingDay) {
                    continue;
                }

                if (_byDay) {
                    localTotal += entryModel.selectedNumberOfDays;
                } else {
                    double localDuration = entryModel.localTmpEndHour - entryModel.localTmpStartHour;
                    double tmpDuration = entryModel.selectedEndHour - entryModel.selectedStartHour;
                    // &= keeps one bad entry from being masked by later good ones.
                    isValid &= tmpDuration >= 0 && tmpDuration <= localDuration;
                    localTotal += tmpDuration;
                }
            }

            if (_byDay) {
                _txtTotal.setText(String.format("Total: %s", TimeOffHelper.getDayDetailText(localTotal)));
            } else {
                _txtTotal.setText(String.format("Total: %s", TimeOffHelper.getHourDetailText(0, localTotal)));
            }

            _isValid = isValid;
            _totalBalance = localTotal;

            // Apply is enabled only when every working entry is valid and the total is positive.
            _headerView.enableAction(isValid && localTotal > 0);
        }
    }

    /**
     * isEdit true means the start time is being edited. The dialog is pre-filled with the clock
     * time being changed, not a length, and receives the bounds shown in the comment above.
     */
    private void _showCustomizeDialog(CustomizeHolder holder, CreateEntryModel entryModel, boolean isEdit) {
        if (entryModel == null) {
            return;
        }

        // Editing the start is bounded by the selected end; editing the end is bounded by the selected start
        double tmpEndTime = isEdit ? entryModel.selectedEndHour : entryModel.localTmpEndHour;
        double tmpStartTime = isEdit ? entryModel.localTmpStartHour : entryModel.selectedStartHour;
        double tmpDuration;
        if (isEdit) {
            tmpDuration = entryModel.selectedStartHour;
        } else {
            tmpDuration = entryModel.selectedEndHour;
        }

        int splitHour = (int) tmpDuration;
        // Example: 13.25 splits into 13 hours and 15 minutes.
        int splitMinutes = (int) ((tmpDuration - splitHour) * 60);
        _currentModel = entryModel;
        _isEditStart = isEdit;
        _currentHolder = holder;

        _dialog.setTime(isEdit ? -1 : tmpStartTime, tmpEndTime, splitHour, splitMinutes);

        _dialog.show();
    }

    /**
     * Common base so the dialog callback can rebind whichever row type opened it.
     */
    private abstract static class CustomizeHolder {
        public abstract void bindModel(CreateEntryModel entryModel);
    }

    /**
     * Row with tappable from/to clock times plus a detail line; taps do nothing before a model is
     * bound or on non-working days.
     */
    private static class CustomizeHourHolder extends CustomizeHolder {
        private final View _contentView;
        private final TextView _txtFrom;
        private final TextView _txtTo;
        private final TextView _txtDay;
        private final TextView _txtDetail;
        private final boolean _is24Format;
        private Action2<CustomizeHolder, CreateEntryModel> _toAction;
        private Action2<CustomizeHolder, CreateEntryModel> _fromAction;
        private final int _errorColor;
        private final int _normalColor;
        private CreateEntryModel _entryModel;

        public CustomizeHourHolder(View itemView, boolean is24Format) {
            _contentView = itemView;
            _is24Format = is24Format;
            _txtTo = itemView.findViewById(R.id.txtTo);
            _txtDay = itemView.findViewById(R.id.txtDay);
            _txtFrom = itemView.findViewById(R.id.txtFrom);
            _txtDetail = itemView.findViewById(R.id.txtDetail);

            // Colours are resolved once here and chosen per bind.
            _errorColor = itemView.getResources().getColor(R.color.errorBackground);
            _normalColor = itemView.getResources().getColor(R.color.text_primary_color);

            _txtTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_entryModel == null || !_entryModel.isWorkingDay) {
                        return;
                    }

                    if (_toAction != null) {
                        _toAction.call(CustomizeHourHolder.this, _entryModel);
                    }
                }
            });

            _txtFrom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_entryModel == null || !_entryModel.isWorkingDay) {
                        return;
                    }

                    if (_fromAction != null) {
                        _fromAction.call(CustomizeHourHolder.this, _entryModel);
                    }
                }
            });
        }

        @Override
        public void bindModel(CreateEntryModel entryModel) {
            _entryModel = entryModel;

            double tmpDurationOfDay = entryModel.selectedEndHour - entryModel.selectedStartHour;
            double localDurationOfDay = entryModel.localTmpEndHour - entryModel.localTmpStartHour;

            _txtTo.setText(TimeOffHelper.getHourText(entryModel.selectedEndHour, _is24Format));
            _txtFrom.setText(TimeOffHelper.getHourText(entryModel.selectedStartHour, _is24Format));

            _txtDetail.setTextColor(tmpDurationOfDay < 0 || tmpDurationOfDay > localDurationOfDay ? _errorColor : _normalColor);
            _txtDetail.setText(TimeOffHelper.getHourDetailText(entryModel.selectedStartHour, entryModel.selectedEndHour));
        }

        public void bindData(CreateEntryModel entryModel, int workingBg, int nonWorkingBg) {
            _entryModel = entryModel;
            bindModel(entryModel);

            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            // Builds the label as the bold weekday, " - ", then the date in MMM dd, yyyy form.
            stringBuilder.append(StringHelper.getBoldText(DateTimeHelper.getDateOfWeek(entryModel.date))).append(" - ").append(DateTimeHelper.format(entryModel.date, "MMM dd, yyyy"));
            _txtDay.setText(stringBuilder);

            // Non-working days get the second background resource.
            _contentView.setBackgroundResource(!entryModel.isWorkingDay ? nonWorkingBg : workingBg);
        }

        public void setToAction(Action2<CustomizeHolder, CreateEntryModel> toAction) {
            this._toAction = toAction;
        }

        public void setFromAction(Action2<CustomizeHolder, CreateEntryModel> fromAction) {
            this._fromAction = fromAction;
        }
    }

    /**
     * Day-layout row: in days mode it shows the day count; in hours mode it shows the selected
     * length, which opens the duration dialog when tapped.
     */
    private static class CustomizeDayHolder extends CustomizeHolder {
        private final TextView _txtDay;
        private final TextView _txtTime;
        private final View _contentView;
        private final View _imgCustomDay;
        private final TextView _txtNumberDay;
        private final TextView _txtTimeFrame;
        private CreateEntryModel _entryModel;
        private Action0 _dayAction;
        private Action2<CustomizeHolder, CreateEntryModel> _timeAction;

        public CustomizeDayHolder(View itemView, boolean byDay) {
            _contentView = itemView;
            _txtDay = itemView.findViewById(R.id.txtDay);
            _txtTime = itemView.findViewById(R.id.txtTime);
            _imgCustomDay = itemView.findViewById(R.id.imgCustomDay);
            _txtNumberDay = itemView.findViewById(R.id.txtNumberDay);
            _txtTimeFrame = itemView.findViewById(R.id.txtTimeFrame);

            // Only one of the two value labels is visible, chosen by mode.
            UIHelper.setVisibility(_txtNumberDay, byDay);
            UIHelper.setVisibility(_txtTimeFrame, !byDay);

            if (byDay) {
                // Consumes the click without further action
                itemView.setOnClickListener(view -> {
                });
            } else {
                // There is no working-day check here; _timeAction still returns without a dialog
                // when the local window has zero length.
                _txtTimeFrame.setOnClickListener(view -> {
                    if (_timeAction != null) {
                        _timeAction.call(CustomizeDayHolder.this, _entryModel);
                    }
                });
            }

        }

        @Override
        public void bindModel(CreateEntryModel entryModel) {
            _entryModel = entryModel;

            _txtDay.setText(DateTimeHelper.getDateOfWeek(entryModel.date));
            _txtTime.setText(DateTimeHelper.format(entryModel.date, "MMM dd, yyyy"));
            // Shows the day count followed by D.
            _txtNumberDay.setText(String.format("%sD", StringHelper.getDecimalString(entryModel.selectedNumberOfDays)));

            // Passes the range length rather than a clock time, with the 24-hour flag forced to
            // true.
            _txtTimeFrame.setText(TimeOffHelper.getHourText(entryModel.selectedEndHour - entryModel.selectedStartHour, true));
        }

        public void bindData(CreateEntryModel entryModel, int workingBg, int nonWorkingBg) {
            bindModel(entryModel);

            _contentView.setBackgroundResource(!entryModel.isWorkingDay ? nonWorkingBg : workingBg);
        }

        public void setTimeAction(Action2<CustomizeHolder, CreateEntryModel> action) {
            this._timeAction = action;
        }

        public void setDayAction(Action0 action) {
            this._dayAction = action;
        }
    }

    /**
     * Builds the launch intent; the extra keys must stay in sync with those read in
     * onCreateContentView.
     */
    private static Intent getIntent(final Context context, CreateLeaveModel model, final boolean byDay, final boolean enableTimeFrame, final boolean allowEdit) {
        Intent intent = new Intent(context, TimeOffCustomizeActivity.class);
        intent.putExtra("$enableTimeFrame", enableTimeFrame);
        intent.putExtra("$allowEdit", allowEdit);
        intent.putExtra("$leaveModel", model);
        intent.putExtra("$byDay", byDay);
        return intent;
    }

    /**
     * Starts the screen without expecting a result, honouring the given allowEdit.
     */
    public static void startActivity(final Context context, CreateLeaveModel model, final boolean byDay, final boolean enableTimeFrame, final boolean allowEdit) {
        context.startActivity(getIntent(context, model, byDay, enableTimeFrame, allowEdit));
    }

    /**
     * Always editable; the edited model comes back in onActivityResult under the given request
     * code.
     */
    public static void startActivityResult(final Activity context, CreateLeaveModel model, final boolean byDay, final boolean enableTimeFrame, final int activityRequest) {
        context.startActivityForResult(getIntent(context, model, byDay, enableTimeFrame, true), activityRequest);
    }
}
