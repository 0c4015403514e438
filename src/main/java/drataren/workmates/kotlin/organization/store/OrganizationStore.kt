/*
 * JSON store for OrganizationState; it starts from an empty state and gives OrganizationState as
 * its JSON class.
 */
package drataren.workmates.kotlin.organization.store

import drataren.android.framework.database.store.JsonStore

class OrganizationStore : JsonStore<OrganizationState>()
{
    override fun newState(): OrganizationState {
        return OrganizationState()
    }

    override fun jsonClass(): Class<OrganizationState> {
        return OrganizationState::class.java
    }
}
