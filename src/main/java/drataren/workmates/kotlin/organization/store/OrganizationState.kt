/*
 * Holds the four organization categories as maps and serves as OrganizationStore's state.
 * updateOrganization rebuilds every map from fresh lists and returns a new state object.
 */
package drataren.workmates.kotlin.organization.store

import drataren.android.framework.database.store.IJsonState
import drataren.android.framework.helper.CollectionHelper
import drataren.workmates.kotlin.organization.model.Organization

class OrganizationState : IJsonState
{
    var positions:HashMap<String, Organization> = HashMap()
    var locations:HashMap<String, Organization> = HashMap()
    var divisions:HashMap<String, Organization> = HashMap()
    var departments:HashMap<String, Organization> = HashMap()

    // The copy shares the same HashMap instances as this state, so a change made through either
    // object shows in both.
    private fun cloneState(): OrganizationState {
        val state = OrganizationState()
        state.positions = positions
        state.locations = locations
        state.divisions = divisions
        state.departments = departments
        return state
    }

    // The receiver is changed before it is copied, so the original state also holds the new maps.
    fun updateOrganization(position:List<Organization>, location:List<Organization>,
                           division:List<Organization>, department:List<Organization>): OrganizationState
    {
        positions = CollectionHelper.listToMap(position)
        locations = CollectionHelper.listToMap(location)
        divisions = CollectionHelper.listToMap(division)
        departments = CollectionHelper.listToMap(department)
        return cloneState()
    }
}
