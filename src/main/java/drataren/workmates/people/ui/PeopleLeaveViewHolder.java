/*
 * Binds one leave entry into the shared row layout inherited from GeneralRecyclerViewHolder. The
 * full name goes in the main text and the formatted leave range in the sub text, while the
 * inherited extras (inactive label, info icon and selection box) are hidden. Dates arrive as
 * "yyyy-MM-dd" strings. _getLeaveDates formats both ends through _format and collapses the range
 * to one day when it can. The showLeave flag, fixed at construction, decides whether the status
 * icon is bound or hidden.
 */
package drataren.workmates.people.ui;

import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import drataren.android.common.ui.recyclerView.viewHolder.GeneralRecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.PeopleLeaveUIModel;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.UIHelper;

/**
 * A row of the upcoming leaves list: the person, and the dates of their leave ("Mar 05 - Mar 10").
 * A tap opens the person's profile.
 */
public class PeopleLeaveViewHolder extends GeneralRecyclerViewHolder<PeopleLeaveUIModel> {
    private final boolean _showLeave;

    public PeopleLeaveViewHolder(View itemView, boolean showLeave) {
        super(itemView);
        _showLeave = showLeave;
        itemView.setOnClickListener(v -> {
            // model stays null until the first bind, and its people can be null, so in either case
            // a tap does nothing.
            if (model != null && model.people != null)
                PeopleDetailActivity.startActivity(v.getContext(), model.people.getId());
        });
    }

    @Override
    public void onBindData(PeopleLeaveUIModel model) {
        txtMain.setText(model.people.fullName);
        txtSub.setText(_getLeaveDates(model.peopleLeave.leavingOn, model.peopleLeave.returningOn));
        txtSub.setVisibility(View.VISIBLE);
        txtInActive.setVisibility(View.GONE);
        imgInfo.setVisibility(View.GONE);
        // chkSelected may wrap no view in this layout, so it is hidden only when one is present.
        if (chkSelected.getView() != null) chkSelected.getView().setVisibility(View.GONE);
        UIHelper.setPeopleImageView(imgMain, PeopleHelper.getPeopleImageResourceUrl(model.people), null);
        // The small image shows presence from the UI model's online flag; the status-type icon
        // below is separate.
        imgSub.setImageResource(model.isOnline ? R.drawable.status_online : R.drawable.status_offline);
        if (_showLeave) {
            PeopleHelper.bindPeopleStatus(imgStatusType, model.people, false, false);
        } else {
            imgStatusType.setVisibility(View.GONE);
        }
    }

    private static String _getLeaveDates(String leavingOn, String returningOn) {
        String from = _format(leavingOn);
        String to = _format(returningOn);
        // The end is compared as formatted text. A null return date, which _format turns into "",
        // shows only the leaving day, and so does a return that formats like the leaving day.
        // Otherwise both are joined with " - ".
        return to.isEmpty() || to.equals(from) ? from : from + " - " + to;
    }

    private static String _format(String date) {
        if (date == null) return "";
        try {
            // A fresh parser per call avoids sharing a SimpleDateFormat, which is not thread-safe.
            // The US locale keeps parsing of the numeric pattern independent of the device locale.
            Date value = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            return DateTimeHelper.format(value, "MMM dd");
        } catch (ParseException e) {
            // Text that does not parse is shown as it came, rather than dropped.
            return date;
        }
    }
}
