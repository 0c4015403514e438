/*
 * Checks with the server whether a group name is already used by a group other than excludeId, and
 * passes the answer to GroupStore. Any failed or unreadable answer is turned into a model flagged
 * isError, so the store always receives a result.
 */
package drataren.workmates.group.action;

import java.net.URLEncoder;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.group.model.CheckGroupModel;
import drataren.workmates.group.store.GroupStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;
import rx.functions.Func1;

/**
 * Asks the server whether another group (not excludeId) already has this name, and publishes the
 * answer through GroupStore.obsGroupExit.
 */
public class CheckGroupAction extends AsyncActionBase<GroupStore.State, CheckGroupModel> {
    private final String _groupName;
    private final String _excludeId;

    public CheckGroupAction(String groupName, String excludeId) {
        _groupName = groupName;
        _excludeId = excludeId;
    }

    @Override
    protected StoreBase<GroupStore.State> getStore() {
        return StoreFactory.get(GroupStore.class);
    }

    @Override
    protected Observable<CheckGroupModel> backgroundExecutor() {
        String name;
        try {
            // A null name is sent as an empty string; encoding keeps characters such as spaces and
            // '&' from breaking the query, e.g. "R&D team" becomes "R%26D+team".
            name = URLEncoder.encode(_groupName == null ? "" : _groupName, "UTF-8");
        } catch (Exception e) {
            // If encoding throws, the raw name is sent unencoded.
            name = _groupName;
        }

        return NetworkHelper.rxNetwork.get(WebApiUrl.isGroupExists(name, _excludeId))
                .map(new Func1<HttpResult<String>, CheckGroupModel>() {
                    @Override
                    public CheckGroupModel call(HttpResult<String> result) {
                        // The body is parsed only for a successful response; a body that cannot be
                        // parsed gives null as well.
                        CheckGroupModel model = result.isSuccess()
                                ? JsonHelper.deSerialize(CheckGroupModel.class, result.data, (CheckGroupModel) null)
                                : null;

                        // isError with isExist false lets listeners tell "no answer" apart from
                        // "name is free".
                        if (model == null) {
                            model = new CheckGroupModel();
                            model.isError = true;
                        }

                        // Set to the name as typed (not the encoded one), overwriting any name
                        // from the server, so a listener can match the answer to the text it asked
                        // about.
                        model.groupName = _groupName;
                        return model;
                    }
                });
    }

    @Override
    protected void applyChangeOnBackground(GroupStore.State state, CheckGroupModel result) {
        state.updateCheckGroup(result);
    }
}
