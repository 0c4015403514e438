/*
 * Downloads the four organization lists and stores them. executeAsync fetches positions,
 * locations, divisions and departments, and applyAsyncChanged writes them into the
 * OrganizationState. The same maps are then sent to the people module through UpdateTempOrgAction.
 * The two steps pass data only through the OrganizationData that the observable emits.
 */
package drataren.workmates.kotlin.organization.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.organization.model.Organization
import drataren.workmates.kotlin.organization.model.OrganizationData
import drataren.workmates.kotlin.organization.store.OrganizationState
import drataren.workmates.kotlin.organization.store.OrganizationStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.PagingModel
import drataren.workmates.people.models.TempOrgData
import drataren.workmates.people.store.actions.UpdateTempOrgAction

class SyncOrgAction: AsyncAction<OrganizationState, OrganizationData>()
{
    override fun executeAsync(): Observable<OrganizationData>
    {
        // The four requests run one after another inside the create block, so nothing is emitted
        // until all have returned. One null response fails the whole sync, and no partial data is
        // emitted.
        return Observable.create<OrganizationData> { emitter ->

            // Fetch all four organization lists one after another
            val positionModel = NetworkHelper.get(UrlHelper.positionUrl(), object : TypeToken<PagingModel<Organization>>() {}.type)
                    as PagingModel<Organization>?

            val locationModel = NetworkHelper.get(UrlHelper.locationUrl(), object : TypeToken<PagingModel<Organization>>() {}.type)
                    as PagingModel<Organization>?

            val divisionModel = NetworkHelper.get(UrlHelper.divisionUrl(), object : TypeToken<PagingModel<Organization>>() {}.type)
                    as PagingModel<Organization>?

            val departmentModel = NetworkHelper.get(UrlHelper.departmentUrl(), object : TypeToken<PagingModel<Organization>>() {}.type)
                    as PagingModel<Organization>?

            if(positionModel != null && locationModel != null && divisionModel != null && departmentModel != null){
                emitter.onNext(OrganizationData(positionModel.items, locationModel.items, divisionModel.items, departmentModel.items))
                emitter.onComplete()
            }
            else {
                // The error has no message or cause, so subscribers cannot tell which request came
                // back null.
                emitter.onError(Throwable())
            }
        }
    }

    override fun applyAsyncChanged(state: OrganizationState?, updated: OrganizationData?): OrganizationState?
    {
        // Without downloaded data the state is returned untouched and UpdateTempOrgAction is not
        // started.
        if(updated == null){
            return state
        }

        // updateOrganization replaces the maps on the existing state and returns a new object
        // holding those same maps. If state is null, orgState is null and the TempOrgData below
        // gets all-null fields.
        val orgState = state?.updateOrganization(updated.positions, updated.locations, updated.divisions, updated.departments)

        val orgData = TempOrgData()
        orgData.positions = orgState?.positions
        orgData.locations = orgState?.locations
        orgData.divisions = orgState?.divisions
        orgData.departments = orgState?.departments

        UpdateTempOrgAction(orgData).start()
        return orgState
    }

    override fun getStore(): StoreBase<OrganizationState>? {
        return StoreFactory.getStore(OrganizationStore::class.java)
    }

    /**
     * Answers true only when the given action is another SyncOrgAction.
     */
    override fun cancelAfter(after: ActionBase<*>): Boolean
    {
        return after is SyncOrgAction
    }
}
