/*
 * Wraps an Applicant for change-detecting lists. Equality and hash code come from the wrapped
 * applicant alone, so two models of the same applicant match even when their status titles differ.
 * Both dates are converted from UTC when the model is built.
 */
package drataren.workmates.recruit.model;

import java.util.Date;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.shared.utilities.DateTimeHelper;

/**
 * An applicant row with its status title; the dates are in local time.
 */
public class ApplicantUIModel extends DetectableChangeEntity {
    public Applicant applicant;
    public String status;
    public Date createdOn;
    public Date updatedOn;

    public ApplicantUIModel(Applicant applicant, String status) {
        this.applicant = applicant;
        this.status = status;
        this.createdOn = DateTimeHelper.utcToLocal(applicant.createdOn);
        this.updatedOn = DateTimeHelper.utcToLocal(applicant.updatedOn);
        // Only a set stamp is copied; otherwise the base class keeps its own lastChanged, so
        // changes are detected from the applicant's stamp when it exists.
        if (applicant.lastChanged != null) lastChanged = applicant.lastChanged;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ApplicantUIModel && applicant.equals(((ApplicantUIModel) o).applicant);
    }

    @Override
    public int hashCode() {
        return applicant.hashCode();
    }
}
