/*
 * Lists applicant rows inflated from recruit_applicant_item. onSort passes rhs before lhs to
 * compareDate, reversing the usual order so the latest updatedOn comes first. How null dates sort
 * depends on DateTimeHelper.compareDate.
 */
package drataren.workmates.recruit.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.recruit.model.ApplicantUIModel;
import drataren.workmates.shared.utilities.DateTimeHelper;

/**
 * Applicant rows, most recently updated first.
 */
public class ApplicantAdapter extends HeaderAndFooterRecyclerAdapter<ApplicantUIModel, ApplicantViewHolder> {
    @Override
    protected int onSort(ApplicantUIModel lhs, ApplicantUIModel rhs) {
        return DateTimeHelper.compareDate(rhs.updatedOn, lhs.updatedOn);
    }

    @Override
    protected ApplicantViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the RecyclerView attaches the row itself.
        return new ApplicantViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recruit_applicant_item, parent, false));
    }
}
