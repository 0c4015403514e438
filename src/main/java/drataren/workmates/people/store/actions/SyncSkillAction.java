/*
 * Loads the full skill catalogue, stores it in the people store as received, and passes a copy
 * converted to the employee SkillModel on through UpdateSkillAction.
 */
package drataren.workmates.people.store.actions;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kotlin.employee.action.UpdateSkillAction;
import drataren.workmates.kotlin.employee.model.SkillModel;
import drataren.workmates.people.models.CreateSkillModel;
import drataren.workmates.people.models.SkillItem;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class SyncSkillAction extends AsyncActionBase<PeopleStore.State,CreateSkillModel> {
	@Override
	protected Observable<CreateSkillModel> backgroundExecutor() {
		return NetworkHelper.rx_2.get(CreateSkillModel.class, WebApiUrl.getAllSkillUrl(""), null);
	}

	@Override
	protected void applyChangeOnBackground(PeopleStore.State state, CreateSkillModel createSkillModel) {
		//update skill model in the people store
		state.updateSkillModel(createSkillModel);

		//pass the skills on as employee skill model
		SkillModel skillModel = null;
		// A null response leads to UpdateSkillAction(null); a response without a skills list
		// yields a model that carries only canCreate.
		if(createSkillModel != null){
			skillModel = new SkillModel();
			skillModel.setCanCreate(createSkillModel.canCreate);
			if(createSkillModel.skills != null)
				for(SkillItem item : createSkillModel.skills){
					// Each item is copied field by field because the people and employee SkillItem
					// classes are separate types that share a simple name.
					drataren.workmates.kotlin.employee.model.SkillItem employeeSkill = new drataren.workmates.kotlin.employee.model.SkillItem();
					employeeSkill.setId(item.id);
					employeeSkill.setName(item.name);
					skillModel.getSkills().add(employeeSkill);
				}
		}

		new UpdateSkillAction(skillModel).start();
	}

	@Override
	protected StoreBase<PeopleStore.State> getStore() {
		return StoreFactory.get(PeopleStore.class);
	}
}
