/*
 * Records an attendance answer for an event post. applyChange builds one GoingEventResult and
 * hands the same object to the company-event action, to the social store's group slot (plus the
 * no-group slot when a group id is set) and to the feed event action. backgroundExecutor sends a
 * DELETE for None, or a PUT carrying the answer for the other two types. Both requests map to an
 * empty observable, so applyChangeOnBackground is never given a result; the local state set in
 * applyChange is what remains.
 */
package drataren.workmates.social.timeline.store.actions;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.home.action.UpdateCompanyEventAction;
import drataren.workmates.kotlin.feed.action.UpdateEventAction;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.GoingEventModel;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Func1;

public class GoingEventAction extends AsyncActionBase<SocialStore.State, GoingEventAction.GoingEventResult> {
    /**
     * Non-static inner class, so each result is tied to a GoingEventAction instance; it carries
     * only the post id and the chosen answer.
     */
    public class GoingEventResult {
        public String postId;
        public GoingType type;

        public GoingEventResult(String postId, GoingType type) {
            this.postId = postId;
            this.type = type;
        }
    }

    /**
     * Attending and NotAttending are sent by name; None is never sent as text and instead selects
     * the DELETE request.
     */
    public enum GoingType {
        Attending,
        NotAttending,
        None
    }

    private String _groupId;
    private String _postId;
    private GoingType _type;

    public GoingEventAction(String groupId, String postId, GoingType type) {
        this._groupId = groupId;
        this._postId = postId;
        this._type = type;
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        // One instance is shared by every store update below, so all of them see the same post id
        // and type.
        GoingEventResult goingEventResult = new GoingEventResult(_postId, _type);
        new UpdateCompanyEventAction(goingEventResult).start();
        state.setGoingEvent(_groupId, goingEventResult);
        // With a group id, the no-group list is updated as well; the company copy is reached only
        // through UpdateCompanyEventAction.
        if (!StringHelper.isEmpty(_groupId)) {
            state.setGoingEvent(null, goingEventResult);
        }
        new UpdateEventAction(_groupId, goingEventResult).start();
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, GoingEventResult goingEventResult) {

    }

    @Override
    protected Observable<GoingEventResult> backgroundExecutor() {
        // None clears the answer on the server by deleting the event action at the post's URL.
        if (this._type == GoingType.None)
            return NetworkHelper.rxNetwork.delete(WebApiUrl.getSocialEventActionUrl(this._postId)).flatMap(new Func1<HttpResult<String>, Observable<GoingEventResult>>() {
                @Override
                public Observable<GoingEventResult> call(HttpResult<String> stringHttpResult) {
                    // The reply is ignored and nothing is emitted, which is why the background
                    // apply step is empty.
                    return Observable.empty();
                }
            });

        // The body is built from the enum name, e.g. GoingType.Attending gives the text
        // "Attending".
        GoingEventModel eventAction = new GoingEventModel(this._type.toString());
        return NetworkHelper.rxNetwork.put(WebApiUrl.getSocialEventActionUrl(this._postId), JsonHelper.serialize(eventAction)).flatMap(new Func1<HttpResult<String>, Observable<GoingEventResult>>() {
            @Override
            public Observable<GoingEventResult> call(HttpResult<String> stringHttpResult) {
                return Observable.empty();
            }
        });
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }
}
