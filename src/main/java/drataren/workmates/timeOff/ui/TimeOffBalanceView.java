/*
 * Row view for one time-off balance: it shows the type name and the available amount, and a click
 * opens TimeOffBalanceDetailActivity for that type. All constructors chain to the four-argument
 * one, which inflates the layout and wires the click.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.timeOff.business.TimeOffHelper;
import drataren.workmates.timeOff.model.BalanceItem;

public class TimeOffBalanceView extends LinearLayout
{
	private TextView _txtName;
	private TextView _txtHour;
	private View _separateLine;
	private BalanceItem _item;

	public TimeOffBalanceView(Context context)
	{
		this(context, null);
	}


	public TimeOffBalanceView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}


	public TimeOffBalanceView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		this(context, attrs, defStyleAttr, 0);
	}


	public TimeOffBalanceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		_initialize(context);
	}


	private void _initialize(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.time_off_balance_view, this);
		_txtName = (TextView) findViewById(R.id.txtName);
		_txtHour = (TextView) findViewById(R.id.txtHour);
		_separateLine = findViewById(R.id.separateLine);

		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clicks before the first bind do nothing.
				if (_item == null) return;
				// The unit is inferred from the item: a non-null usedDays sends byDay as true, and
				// otherwise hours are used.
				TimeOffBalanceDetailActivity.startActivity(getContext(), _item.typeId, _item.type, _item.usedDays != null);
			}
		});
	}

	/**
	 * Clears the two text views' backgrounds; the view holders call this once during initialize.
	 */
	public void finishLoading()
	{
		_txtName.setBackground(null);
		_txtHour.setBackground(null);
	}

	public void bindBalance(BalanceItem item)
	{
		_item = item;
		_txtName.setText(item.type);

		// TimeOffHelper formats the available amount from both the day value and the hour value.
		String timeValue = TimeOffHelper.getTimeString(item.availableDays, item.availableHours);
		_txtHour.setText(timeValue);
	}

	public void showSeparateLine(boolean shown)
	{
		_separateLine.setVisibility(shown ? VISIBLE : GONE);
	}
}
