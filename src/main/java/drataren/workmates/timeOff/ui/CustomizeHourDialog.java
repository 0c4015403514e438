/*
 * Dialog for picking an hour value in quarter-hour steps on a TimePicker, reported as a decimal
 * number of hours. Before showing it, callers set the minimum and starting time with setDuration
 * or setTime and register a callback with setApplyAction. Apply converts the picker into hours and
 * passes them to that callback. Clear returns the picker to the starting values, and Cancel just
 * closes the dialog.
 */
package drataren.workmates.timeOff.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import drataren.workmates.R;

import rx.functions.Action1;

public class CustomizeHourDialog extends Dialog
{
	private final TextView _txtCancel;
	private final TextView _txtClear;
	private final TextView _txtApply;
	private final TimePicker _timePicker;
	private final boolean _is24Format;
	private int _selectHour = 0;
	private int _selectMinute = 0;
	private Action1<Double> _applyAction;
	private double _maxHour;
	private double _minHour;

	public CustomizeHourDialog(Context context, boolean is24Format)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		setContentView(R.layout.customize_hour_dialog);
		_is24Format = is24Format;

		_txtApply = (TextView) findViewById(R.id.txtApply);
		_txtClear = (TextView) findViewById(R.id.txtClear);
		_txtCancel = (TextView) findViewById(R.id.txtCancel);
		_timePicker = (TimePicker) findViewById(R.id.timePicker);
		_timePicker.setIs24HourView(is24Format);

		// The minute spinner is found through the platform's internal "minute" id and narrowed to
		// four entries, so getMinute() then returns an index from 0 to 3 rather than minutes. If
		// the lookup throws, the stack trace is printed and construction continues.
		try {
			Resources system = Resources.getSystem();
			int minuteId = system.getIdentifier("minute", "id", "android");
			NumberPicker npMinute = (NumberPicker) _timePicker.findViewById(minuteId);
			npMinute.setMinValue(0);
			npMinute.setMaxValue(3);
			npMinute.setDisplayedValues(new String[]{"00", "15", "30", "45"});
		}catch (Exception e) {
			e.printStackTrace();
		}

		_txtClear.setOnClickListener(v -> {
			_timePicker.setHour(_selectHour);
			_timePicker.setMinute(_selectMinute);
		});

		_txtApply.setOnClickListener(v -> {
			if (_applyAction != null)
			{
				// The minute index becomes a quarter fraction: hour 2 with index 2 gives 2 +
				// 2*15/60.0 = 2.5.
				double selectedHour = _timePicker.getHour() +_timePicker.getMinute() * 15/60.0f;
				_applyAction.call(selectedHour);
			}
			dismiss();
		});

		_txtCancel.setOnClickListener(v -> dismiss());

		_timePicker.setOnTimeChangedListener((view, hourOfDay, minute) -> {
			double selectedHour = view.getHour() + view.getMinute() * 15/60.0f;
			// Times below _minHour snap back to it. For _minHour 1.75 the hour becomes 1 and the
			// index becomes (0.75*60)/15 = 3, shown as 45.
			if (selectedHour < _minHour)
			{
				view.setHour((int) _minHour);
				view.setMinute((int) ((_minHour-(int)_minHour) * 60) / 15);
			}
		});
	}

	public void setDuration(double minHour, double maxHour, int selectedHour, int selectedMinute)
	{
		// Durations always use the 24-hour view so that values past 12 read directly, whereas
		// setTime keeps the format given to the constructor.
		_timePicker.setIs24HourView(true);
		_maxHour = maxHour;
		_minHour = minHour;
		_selectHour = selectedHour;
		// Minutes are floored to a quarter index: 40 minutes gives 2, which is shown as 30.
		_selectMinute = (int) (selectedMinute/15f);
		_timePicker.setHour(_selectHour);
		_timePicker.setMinute(_selectMinute);
	}

	public void setTime(double minHour, double maxHour, int selectedHour, int selectedMinute)
	{
		_timePicker.setIs24HourView(_is24Format);
		_maxHour = maxHour;
		_minHour = minHour;
		_selectHour = selectedHour;
		_selectMinute = (int) (selectedMinute/15f);
		_timePicker.setHour(_selectHour);
		_timePicker.setMinute(_selectMinute);
	}

	public void setApplyAction(Action1<Double> action1)
	{
		_applyAction = action1;
	}
}
