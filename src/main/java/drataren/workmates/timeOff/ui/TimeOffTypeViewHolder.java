/*
 * Draws one time-off type row: the type name, a remaining-time line built from the available days
 * and hours, and a pair of checked and unchecked icons of which setSelected shows one. A row click
 * calls the action the adapter sets, passing this holder and the bound model's type id, so the
 * adapter, not the holder, decides selection.
 */
package drataren.workmates.timeOff.ui;

import android.view.View;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.timeOff.business.TimeOffHelper;
import drataren.workmates.timeOff.model.TimeOffTypeItem;

import rx.functions.Action2;

public class TimeOffTypeViewHolder extends RecyclerViewHolder<TimeOffTypeItem> {

    private TextView _txtName, _txtHour;
    private View _imgChecked, _imgUnChecked;
    private Action2<TimeOffTypeViewHolder, String> _clickAction;

    public TimeOffTypeViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInitialize() {

        _txtName = (TextView) findViewById(R.id.txtName);
        _txtHour = (TextView) findViewById(R.id.txtHour);
        _imgChecked = findViewById(R.id.imgChecked);
        _imgUnChecked = findViewById(R.id.imgUnChecked);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until both an action is set and a model is bound.
                if (_clickAction != null && model != null)
                    _clickAction.call(TimeOffTypeViewHolder.this, model.typeId);
            }
        });
    }

    @Override
    public void onBindData(TimeOffTypeItem model) {
        String timeValues = TimeOffHelper.getTimeString(model.availableDays, model.availableHours);
        // A null time string becomes empty, so the line below reads " remaining" and is then
        // hidden rather than showing "null remaining".
        if (timeValues == null) timeValues = "";
        // For a time string t the text reads "t remaining".
        String remaining = String.format("%s remaining", timeValues);

        _txtHour.setText(remaining);
        // Hidden whenever the time string is empty, so the word "remaining" never appears alone.
        UIHelper.setVisibility(_txtHour, !StringHelper.isEmpty(timeValues));
        _txtName.setText(model.typeName);
    }

    public void setSelected(boolean check) {
        // The two icons are toggled opposite each other, so exactly one is visible.
        _imgChecked.setVisibility(check ? View.VISIBLE : View.GONE);
        _imgUnChecked.setVisibility(check ? View.GONE : View.VISIBLE);
    }

    public void setClickAction(Action2<TimeOffTypeViewHolder, String> action) {
        _clickAction = action;
    }
}
