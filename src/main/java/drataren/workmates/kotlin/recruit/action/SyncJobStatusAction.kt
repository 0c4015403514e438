/*
 * Refreshes the job status list in the recruit store. executeAsync requests the list through
 * NetworkHelper.obsGet, and applyAsyncChanged passes the result to RecruitState.updateJobStatuses.
 */
package drataren.workmates.kotlin.recruit.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.recruit.model.JobStatus
import drataren.workmates.kotlin.recruit.store.RecruitState
import drataren.workmates.kotlin.recruit.store.RecruitStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class SyncJobStatusAction : AsyncAction<RecruitState, MutableList<JobStatus>>()
{
    override fun executeAsync(): Observable<MutableList<JobStatus>>
    {
        // The anonymous TypeToken keeps the List element type, which Gson cannot otherwise see at
        // runtime.
        return NetworkHelper.obsGet(UrlHelper.jobStatusUrl(), object : TypeToken<List<JobStatus>>() {}.type)
    }

    override fun applyAsyncChanged(state: RecruitState?, updated: MutableList<JobStatus>?): RecruitState? {
        // A null state yields null without calling updateJobStatuses, while a null result is still
        // passed on to it.
        return if (state == null) null else state.updateJobStatuses(updated)
    }

    override fun getStore(): StoreBase<RecruitState>? {
        return StoreFactory.getStore(RecruitStore::class.java)
    }
}
