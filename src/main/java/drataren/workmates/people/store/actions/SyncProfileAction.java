/*
 * Fetches one employee's profile and spreads it across the stores that hold employee data. The
 * constructor keeps the employee id and starts a field sync. backgroundExecutor loads the profile
 * by that id. applyChangeOnBackground converts it into employee and detail models, writes position
 * and skills to them and to SQLite, and starts the follow-up actions. When the profile belongs to
 * the signed-in user, it also refreshes the auth store.
 */
package drataren.workmates.people.store.actions;

import java.util.ArrayList;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.action.UpdateCurrentUserAction;
import drataren.workmates.kotlin.auth.AuthStore;
import drataren.workmates.kotlin.employee.action.UpdateEmployeeAction;
import drataren.workmates.kotlin.employee.model.Employee;
import drataren.workmates.kotlin.employee.model.EmployeeDetail;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.kotlin.share.helper.SQLiteHelper;
import drataren.workmates.people.models.NewPeople;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.setting.store.actions.SyncFieldAction;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;

public class SyncProfileAction extends AsyncActionBase<PeopleStore.State,NewPeople> {

	/**
	 * Used only to build the profile URL in backgroundExecutor.
	 */
	private final String _employeeId;

	public SyncProfileAction(String employeeId){
		_employeeId = employeeId;
		new SyncFieldAction().start();
	}

	@Override
	protected void applyChangeOnBackground(PeopleStore.State state, NewPeople newPeople) {
		if (newPeople == null)  return;

		// Both conversions must yield a model for the position, skill and employee-store updates
		// to run; otherwise only the people store is updated below.
		Employee employee = EmployeeHelper.INSTANCE.getEmployee(newPeople);
		EmployeeDetail employeeDetail = EmployeeHelper.INSTANCE.getEmployeeDetail(newPeople);
		if (employeeDetail != null && employee != null) {//update store employee, employee detail & skill
			employeeDetail.setPositionId(newPeople.positionId);
			employee.setPositionId(newPeople.positionId);
			// A profile without a skills block counts as not allowed to update skills.
			employeeDetail.setCanUpdateSkill(newPeople.skills != null && newPeople.skills.canUpdate);

			//update skill
			List<String> tempSkillList = newPeople.skills != null ? newPeople.skills.skillIds : new ArrayList<>();
			List<String> skillList = tempSkillList != null ? tempSkillList : new ArrayList<>();
			SQLiteHelper.INSTANCE.updateSkill(employee.getId(), skillList);

			new LoadPeopleAction(newPeople).start();
			new UpdateEmployeeAction(employeeDetail, employee).start();
		}

		// Runs for every non-null profile, whether or not the conversions above succeeded.
		new UpdatePeopleAction(newPeople).start();

		Employee loggedinEmployee = AuthStore.Companion.getInstance().getEmployee();
		// Requires the converted employee; the auth store is then given the same instance whose
		// position was set above.
		if (loggedinEmployee != null && employee != null && StringHelper.equals(loggedinEmployee.getId(), employee.getId())) {
			AuthStore.Companion.getInstance().setEmployee(employee);
			new UpdateCurrentUserAction(newPeople).start();
		}
	}

	@Override
	protected Observable<NewPeople> backgroundExecutor() {
		return NetworkHelper.rx_2.get(NewPeople.class, WebApiUrl.getEmployeeByIdUrl(_employeeId), null);
	}

	@Override
	protected StoreBase<PeopleStore.State> getStore() {
		return StoreFactory.get(PeopleStore.class);
	}
}
