/*
 * Replaces the skill model in the employee store state with the given one, which may be null.
 * Nothing is written to the database.
 */
package drataren.workmates.kotlin.employee.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.employee.model.SkillModel
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore

class UpdateSkillAction(private val skillModel: SkillModel?)
    : ActionBase<EmployeeState>() {

    override fun getStore(): StoreBase<EmployeeState>? {
        return StoreFactory.getStore(EmployeeStore::class.java)
    }

    /**
     * When state is null, null is returned and the model is dropped.
     */
    override fun applyChanged(state: EmployeeState?): EmployeeState? {
        return state?.updateSkillModel(skillModel)
    }
}
