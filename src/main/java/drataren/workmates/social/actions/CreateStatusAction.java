/*
 * Creates a new status post, or updates an existing leave status, on the server, then reflects the
 * result in the social store. The background flow first checks the content, then uploads any
 * attached files, then reloads an incomplete link preview, and finally sends the create model with
 * PUT or POST. `_resourceIds` is kept on the instance across runs, so a repeated run resumes
 * uploading from the first file that has no id yet. When the server answers,
 * `applyChangeOnBackground` sets the user's status and leave message and inserts the returned post
 * into the feeds.
 */
package drataren.workmates.social.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.calendar.models.CalendarLeaveEvent;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.people.store.actions.UpdateCurrentUserStatusAction;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.ActionThrowable;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UrlHelper;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.ScheduledLeaveResponseModel;
import drataren.workmates.social.models.StatusPostCreateModel;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.item.ResourceModel;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class CreateStatusAction extends AsyncActionBase<SocialStore.State, ScheduledLeaveResponseModel> {
    private CalendarLeaveEvent _leaveEvent;
    private ApiSocialItem _apiSocialItem;
    private List<ApiFileInfo> _pictures;
    private String _rawContent;
    private boolean _isCreatePost;
    private List<String> _resourceIds;
    private boolean _mustApprovePost;
    private boolean _isUpdatingExistingLeave;
    private String _groupId;
    private Map<PostingType, ArrayList<String>> _policies;

    public CreateStatusAction(String groupId, ApiSocialItem apiSocialItem, List<ApiFileInfo> pictures,
                              boolean mustApprovePost, String rawContent, CalendarLeaveEvent leaveEvent,
                              Boolean isCreatePost, Map<PostingType, ArrayList<String>> policies) {
        super();
        _groupId = groupId;
        _leaveEvent = leaveEvent;
        _apiSocialItem = apiSocialItem;
        _pictures = pictures;
        _rawContent = rawContent;
        _isCreatePost = isCreatePost;
        _resourceIds = new ArrayList<>();
        _mustApprovePost = mustApprovePost;
        // True only for a leave event that already has a non-empty id; this picks a PUT on that id
        // instead of a POST later on.
        _isUpdatingExistingLeave = _leaveEvent != null && !StringHelper.isEmpty(_leaveEvent.getId());
        this._policies = policies;
        sleepForNextRetry = 2000;
    }

    @Override
    protected Observable<ScheduledLeaveResponseModel> backgroundExecutor() {
        return UrlHelper.isSafeContent(_apiSocialItem.content).flatMap(new Func1<Boolean, Observable<ScheduledLeaveResponseModel>>() {
            @Override
            public Observable<ScheduledLeaveResponseModel> call(Boolean ok) {
                if (!ok) {
                    return Observable.create(new Observable.OnSubscribe<ScheduledLeaveResponseModel>() {
                        @Override
                        public void call(Subscriber<? super ScheduledLeaveResponseModel> subscriber) {
                            subscriber.onError(new ActionThrowable("Unsafe"));
                            subscriber.onCompleted();
                        }
                    });
                } else if (!CollectionHelper.isEmpty(_pictures) && _isCreatePost) {
                    return Observable.create(new Observable.OnSubscribe<List<String>>() {
                        @Override
                        public void call(Subscriber<? super List<String>> subscriber) {
                            // Convert to mp4
                            if (ShareHelper.convertVideoToMp4(_pictures)) {
                                // Upload the files that have no resource id yet
                                boolean isFailed = false;
                                // The loop starts at the number of ids already collected, so each
                                // id lines up with the picture at the same index. For example,
                                // with 3 pictures where 2 uploaded before a failure, the next run
                                // starts at index 2 and uploads only the third.
                                for (int i = _resourceIds.size(); i < _pictures.size(); i++) {
                                    ApiFileInfo file = _pictures.get(i);
                                    HttpResult result = NetworkHelper.apiPostImage(WebApiUrl.getUploadResourceUrl(), null, file.path, file.extension, 2048, 2048);

                                    if (result == null || !result.isSuccess()) {
                                        isFailed = true;
                                        break;
                                    } else {
                                        // A fresh `ResourceModel` is passed as the default
                                        // argument to the deserializer, and its `resourceId` is
                                        // appended in upload order.
                                        ResourceModel model = JsonHelper.deSerialize(ResourceModel.class, (String) result.data, new ResourceModel());
                                        _resourceIds.add(model.resourceId);
                                    }
                                }

                                if (!isFailed) {
                                    subscriber.onNext(_resourceIds);
                                    subscriber.onCompleted();
                                } else {
                                    // Failing ends the chain with an error, but ids gathered
                                    // before the failed file stay in `_resourceIds` for the next
                                    // run.
                                    subscriber.onError(new Throwable());
                                }
                            } else {
                                // When conversion returns false, null is emitted and the next step
                                // yields a null response without sending the status, which
                                // `applyChangeOnBackground` then ignores.
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            }
                        }
                    }).flatMap(new Func1<List<String>, Observable<ScheduledLeaveResponseModel>>() {
                        @Override
                        public Observable<ScheduledLeaveResponseModel> call(List<String> resourceIds) {
                            return resourceIds != null ? _createStatus(resourceIds) : Observable.just((ScheduledLeaveResponseModel) null);
                        }
                    });
                } else {
                    // Reached when there are no pictures or `_isCreatePost` is false, so the
                    // request carries no media ids.
                    return _createStatus(null);
                }
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, ScheduledLeaveResponseModel responseModel) {
        if (responseModel != null) {
            // A leave event counts as a status only when it is present and not empty, and a
            // missing event is treated as today.
            boolean _isStatus = _leaveEvent != null && !_leaveEvent.isEmpty();
            boolean _isToday = _leaveEvent == null || DateTimeHelper.isToday(_leaveEvent.leavingOn);

            // The user's status changes at once when there is no leave, or when the leave starts
            // today; a leave starting tomorrow only sets the scheduled-leave message.
            if (!_isStatus || _isToday) {
                new UpdateCurrentUserStatusAction(responseModel.status).start();
                state.deactivateAllStatusPost();
                state.setLeaveMessage("You are now on a leave.");
            } else {
                state.setLeaveMessage("Your leave status will automatically update on the date of your leave.");
            }

            // A post in a non-empty group is added both to that group's list and to the null-keyed
            // feed, so it shows in both.
            if (responseModel.post != null) {
                SocialItem post = SocialItemFactory.getSocialItem(responseModel.post);
                state.addSocialItem(_groupId, post);
                if (!StringHelper.isEmpty(_groupId)) {
                    state.addSocialItem(null, post);
                }
            }
        }
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    private Observable<ScheduledLeaveResponseModel> _createStatus(List<String> resourceIds) {
        // Reload the article details when the link preview has not been parsed completely
        String articleUrl = "";
        // A reload URL is picked only for a preview marked `NotComplete`, and `imageUrl` is used
        // when `articleUrl` is empty.
        if (_apiSocialItem.articleDetails != null && _apiSocialItem.articleDetails.parseResult == ArticleDetails.ParseResult.NotComplete) {
            articleUrl = StringHelper.isEmpty(_apiSocialItem.articleDetails.articleUrl) ? _apiSocialItem.articleDetails.imageUrl : _apiSocialItem.articleDetails.articleUrl;
        }

        // Details are fetched again only when a URL was found and this is a new post; otherwise
        // the existing details are re-emitted, which may be null.
        return (!StringHelper.isEmpty(articleUrl) && _isCreatePost ?
                UrlHelper.generateObsLoadArticleDetails(articleUrl) :
                Observable.create(new Observable.OnSubscribe<ArticleDetails>() {
                    @Override
                    public void call(Subscriber<? super ArticleDetails> subscriber) {
                        subscriber.onNext(_apiSocialItem.articleDetails);
                        subscriber.onCompleted();
                    }
                })).flatMap(new Func1<ArticleDetails, Observable<ScheduledLeaveResponseModel>>() {
            @Override
            public Observable<ScheduledLeaveResponseModel> call(ArticleDetails articleDetails) {

                // The reloaded details replace the old ones before serializing, and they are
                // normalized only when non-null.
                _apiSocialItem.articleDetails = articleDetails;
                if (_apiSocialItem.articleDetails != null) {
                    _apiSocialItem.articleDetails.normalize();
                }

                // The company feed is sent as a null group id.
                String groupId = (GroupHelper.isCompanyFeed(_groupId) ? null : _groupId);
                // Leave status and both dates (formatted `yyyy-MM-dd`) are null when there is no
                // leave event.
                StatusPostCreateModel createModel = new StatusPostCreateModel(groupId, _apiSocialItem, _rawContent,
                        _leaveEvent != null ? _leaveEvent.status.name() : null, _isCreatePost,
                        _leaveEvent != null ? DateTimeHelper.format(_leaveEvent.leavingOn, "yyyy-MM-dd") : null,
                        _leaveEvent != null ? DateTimeHelper.format(_leaveEvent.returningOn, "yyyy-MM-dd") : null, _policies);

                createModel.media = resourceIds;

                String body = JsonHelper.serialize(createModel);

                Observable<HttpResult<String>> observable;
                if (_isUpdatingExistingLeave)
                    observable = NetworkHelper.rxNetwork.put(WebApiUrl.getUpdateStatusUrl(_leaveEvent.getId()), body, null);
                else
                    observable = NetworkHelper.rxNetwork.post(WebApiUrl.getUpdateStatusUrl(null), body, null);

                return observable.flatMap(new Func1<HttpResult<String>, Observable<ScheduledLeaveResponseModel>>() {
                    @Override
                    public Observable<ScheduledLeaveResponseModel> call(final HttpResult<String> httpResult) {
                        return Observable.create(new Observable.OnSubscribe<ScheduledLeaveResponseModel>() {
                            @Override
                            public void call(Subscriber<? super ScheduledLeaveResponseModel> subscriber) {
                                // A failed response errors with its response code as the message,
                                // for example 403 gives "403".
                                if (httpResult.isSuccess()) {
                                    ScheduledLeaveResponseModel model = JsonHelper.deSerialize(ScheduledLeaveResponseModel.class, httpResult.data, new ScheduledLeaveResponseModel());

                                    subscriber.onNext(model);
                                } else {
                                    subscriber.onError(new ActionThrowable(String.valueOf(httpResult.responseCode)));
                                }
                                subscriber.onCompleted();
                            }
                        });
                    }
                });
            }
        });
    }
}
