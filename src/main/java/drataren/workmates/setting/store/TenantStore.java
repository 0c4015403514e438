/*
 * Keeps the tenant's field-detail set in a store saved to file and sends every new version through
 * obsField. On start, onInitState rebuilds the set from the array that onSave wrote, emits it, and
 * only then reports that init is complete. SyncFieldAction later passes fetched lists to
 * State.updateFields, which merges them and emits again. The dispatching rule wraps
 * SyncFieldAction in a CancelDispatchingRule.
 */
package drataren.workmates.setting.store;

import java.util.Date;
import java.util.List;

import drataren.android.redux.rules.CancelDispatchingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.stores.FileStoreBase;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.people.models.FieldDetailModel;
import drataren.workmates.setting.store.actions.SyncFieldAction;
import drataren.workmates.shared.utilities.CollectionHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;

public class TenantStore extends FileStoreBase<TenantStore.State> {
    public final Observable<ImmutableSet<FieldDetailModel>> obsField;
    /**
     * A BehaviorSubject replays the latest set to each new subscriber, so late observers still get
     * the current fields.
     */
    private BehaviorSubject<ImmutableSet<FieldDetailModel>> fieldSource;

    public TenantStore(){
        fieldSource = BehaviorSubject.create();
        obsField = fieldSource.asObservable();
    }

    @Override
    protected Rule[] createDispatchingRules() {
        return new Rule[]{new CancelDispatchingRule(SyncFieldAction.class)};
    }

    @Override
    protected boolean hasChanged(Date timestamp) {
        return state.fields.hasChanged(timestamp);
    }

    @Override
    protected Object onSave() {
        return new Object[]{state.fields};
    }

    @Override
    protected void onInitState(Object initData, Action0 initCompleted) {
        state = new State();
        // Saved data is expected to be the Object[] built by onSave. Any other value is treated as
        // an empty array, so the new State keeps its empty default set.
        Object[] arr = initData instanceof Object[]?(Object[]) initData: new Object[0];

        // Index 0 matches the position onSave writes to. If that slot is missing or holds another
        // type, the empty set from the State constructor stays.
        state.fields = arr.length > 0 && arr[0] instanceof ImmutableSet?(ImmutableSet<FieldDetailModel>)arr[0]:state.fields;
        // The emit comes before initCompleted, so anything that waits for init finds the restored
        // set already published.
        fieldSource.onNext(state.fields);
        initCompleted.call();
    }

    public class State{
        ImmutableSet<FieldDetailModel> fields;

        public State(){
            // Starts as an empty set, not null, so hasChanged, onSave and addOrUpdate can be
            // called before any sync.
            fields = new ImmutableSet<>(new FieldDetailModel[0]);
        }
        public void updateFields(List<FieldDetailModel> fields){
            // An empty response leaves both the stored set and its observers untouched.
            if(CollectionHelper.isEmpty(fields)) return;
            // addOrUpdate returns a set, and that result replaces the stored one. The emit after
            // it sends this merged set, not only the new entries.
            this.fields = this.fields.addOrUpdate(fields);
            fieldSource.onNext(this.fields);
        }
    }
}
