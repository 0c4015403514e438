/*
 * Wraps a Job for change-detecting lists, with equality and hash code taken from the job alone.
 * The lead is looked up by leadId in the people map given at build time. It is null when the map,
 * the id or the entry is missing. The list date prefers openOn and falls back to createdOn before
 * converting from UTC.
 */
package drataren.workmates.recruit.model;

import java.util.Date;
import java.util.Map;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.DateTimeHelper;

/**
 * A job row with its status title, its lead and its opening date in local time.
 */
public class JobUIModel extends DetectableChangeEntity {
    public Job job;
    public String status;
    public People leadPeople;
    public Date createdOn;

    public JobUIModel(Job job, String status, Map<String, People> peopleMap) {
        this.job = job;
        this.status = status;
        this.leadPeople = peopleMap != null && job.leadId != null ? peopleMap.get(job.leadId) : null;
        this.createdOn = DateTimeHelper.utcToLocal(job.openOn != null ? job.openOn : job.createdOn);
        // Copies the job's stamp only when it is set, keeping the base value otherwise.
        if (job.lastChanged != null) lastChanged = job.lastChanged;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JobUIModel && job.equals(((JobUIModel) o).job);
    }

    @Override
    public int hashCode() {
        return job.hashCode();
    }
}
