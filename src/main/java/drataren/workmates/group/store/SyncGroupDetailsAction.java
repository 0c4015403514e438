/*
 * Fetches one group's details and stores them, recording how the request went so callers can read
 * the outcome from the getters afterwards. Success gives the parsed group; a not-found or other
 * failure gives null, which applyChangeOnBackground ignores.
 */
package drataren.workmates.group.store;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;
import rx.functions.Func1;

public class SyncGroupDetailsAction extends AsyncActionBase<GroupStore.State, Group> {

    private String _groupId;

    /**
     * Set inside the response mapping, so they hold values only after the request has answered;
     * before that they keep their defaults.
     */
    private String _errorCode;
    private boolean _isNotFound;
    private int _responseCode;

    //region constructor

    public SyncGroupDetailsAction(String groupId) {

        _groupId = groupId;
    }

    //endregion

    @Override
    protected StoreBase<GroupStore.State> getStore() {
        return StoreFactory.get(GroupStore.class);
    }

    @Override
    protected Observable<Group> backgroundExecutor() {

        // Company-feed ids are not fetched; null is returned in place of an observable.
        if (GroupHelper.isCompanyFeed(_groupId)) {
            return null;
        }

        return NetworkHelper.rxNetwork.get(WebApiUrl.getGroupDetailsUrl(_groupId))
                .map(new Func1<HttpResult<String>, Group>() {
                    @Override
                    public Group call(HttpResult<String> groupResult) {

                        // The response code is kept for every outcome, success or not.
                        _responseCode = groupResult.responseCode;

                        if (groupResult.isSuccess()) {

                            return JsonHelper.deSerialize(Group.class, groupResult.data, null);
                        } else if (groupResult.isNotFound()) {

                            // A not-found response sets only this flag; other failures read the
                            // server's error code from the body, left null when that body does not
                            // parse.
                            _isNotFound = true;
                        } else {

                            ErrorModel errorModel = JsonHelper.deSerialize(ErrorModel.class, groupResult.data, null);

                            _errorCode = errorModel != null ? errorModel.error : null;
                        }

                        return null;
                    }
                });
    }

    @Override
    protected void applyChangeOnBackground(GroupStore.State state, Group data) {

        if (data != null) {

            state.addGroupDetails(data);
        }
    }

    //region getter

    public String getGroupId() {
        return _groupId;
    }

    public boolean isNotFound() {
        return _isNotFound;
    }

    public String getErrorCode() {
        return _errorCode;
    }

    public int getResponseCode() {
        return _responseCode;
    }

    //endregion
}
