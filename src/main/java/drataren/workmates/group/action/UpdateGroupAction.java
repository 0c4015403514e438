/*
 * Creates or edits a group on the server, optionally uploading a header image first, then adds the
 * group to GroupStore state. An empty group.id selects create (POST) and a non-empty id selects
 * edit (PUT); the same test chooses the analytics label. The upload and the save are chained so
 * that the uploaded resource id is written into group.header before the group is serialized. A
 * single mutable group field is shared by every step and is what getGroup returns.
 */
package drataren.workmates.group.action;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.store.GroupStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.item.ResourceModel;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class UpdateGroupAction extends AsyncActionBase<GroupStore.State, Group> {
    protected Group         group;
    protected String        imgPath;

    public UpdateGroupAction(Group group, String imgPath) {
        this.group = group;
        this.imgPath = imgPath;
        // group must not be null, because its id is read here during construction.
        new AnalyticAction(AnalyticType.Channels, StringHelper.isEmpty(this.group.id) ? LocalizeUtil.localize.createChannel() : LocalizeUtil.localize.editChannel())
                .start();
    }

    @Override
    protected StoreBase<GroupStore.State> getStore() {
        return StoreFactory.get(GroupStore.class);
    }

    @Override
    protected Observable<Group> backgroundExecutor() {
        // With no image path, the save request runs on its own.
        if(StringHelper.isEmpty(imgPath)){
            return _obsActions();
        }
        // Upload the header image first, then save the group with the new resource id
        return Observable.create(new Observable.OnSubscribe<ResourceModel>() {
            @Override
            public void call(Subscriber<? super ResourceModel> subscriber) {
                // The image is posted with 2048 and 2048 as size arguments. A null or failed
                // result ends the chain with an error, so the save never runs.
                HttpResult<String> result = NetworkHelper.apiPostImage(WebApiUrl.getUploadOriginalResourceUrl(), null, imgPath, 2048, 2048);
                if(result != null && result.isSuccess()){
                    // JsonHelper.deSerialize is given an empty ResourceModel as its fallback
                    // value.
                    subscriber.onNext(JsonHelper.deSerialize(ResourceModel.class, result.data, new ResourceModel()));
                    subscriber.onCompleted();
                } else
                    subscriber.onError(new Throwable());
            }
        }).flatMap(new Func1<ResourceModel, Observable<Group>>() {
            @Override
            public Observable<Group> call(ResourceModel resource) {
                    // group.header must not be null whenever an image path is given.
                    group.header.headerResourceId = resource.resourceId;
                    return _obsActions();
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(GroupStore.State state, Group result) {
        // The field is stored rather than result; both refer to the same object, and after a
        // failed create its id is null here.
        state.addGroup(group);
    }

    private Observable<Group> _obsActions(){
        return (StringHelper.isEmpty(group.id) ?
                        NetworkHelper.rxNetwork.post(WebApiUrl.createGroup(), JsonHelper.serialize(group)) :
                        NetworkHelper.rxNetwork.put(WebApiUrl.editGroup(group.id), JsonHelper.serialize(group)))
                .map(new Func1<HttpResult<String>, Group>() {
                    @Override
                    public Group call(HttpResult<String> result) {
                        // A failed request sets the id to null when creating; an existing
                        // group keeps its id.
                        group.id = result != null && result.isSuccess() ? JsonHelper.getJsonValue(result.data, "id") : (StringHelper.isEmpty(group.id) ? null : group.id);

                        return group;
                    }
                });
    }

    /**
     * Lets callers read the id written back from the server reply once the action has run.
     */
    public Group getGroup() { return group; }
}
