/*
 * Mirrors the organization store's current lists into the people module. When applied, it copies
 * positions, locations, divisions and departments from the OrganizationState into a TempOrgData
 * and starts an UpdateTempOrgAction with it. It then passes the state to the base implementation
 * without changing it.
 */
package drataren.workmates.kotlin.organization.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.organization.store.OrganizationState
import drataren.workmates.kotlin.organization.store.OrganizationStore
import drataren.workmates.people.models.TempOrgData
import drataren.workmates.people.store.actions.UpdateTempOrgAction

class LoadOrgAction : ActionBase<OrganizationState>()
{
    override fun getStore(): StoreBase<OrganizationState>? {
        return StoreFactory.getStore(OrganizationStore::class.java)
    }

    /**
     * A null state still produces a TempOrgData, with all four fields null.
     */
    override fun applyChanged(state: OrganizationState?): OrganizationState? {
        val orgData = TempOrgData()
        orgData.positions = state?.positions
        orgData.locations = state?.locations
        orgData.divisions = state?.divisions
        orgData.departments = state?.departments

        UpdateTempOrgAction(orgData).start()
        return super.applyChanged(state)
    }
}
