/*
 * Creates or edits a social post as a retrying asynchronous action on the social store. The
 * constructor builds a temporary SocialItem keyed by its tempId, copies any poll answers, logs
 * analytics and, unless approval is required, adds a pending feed entry. applyChange shows the
 * temporary item at once. backgroundExecutor checks the content, uploads media and sends the
 * create or edit request, and applyChangeOnBackground then replaces the temporary item with the
 * server's or removes it. A null result marks rejected content or a failed request.
 */
package drataren.workmates.social.actions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.group.action.GetPendingCountAction;
import drataren.workmates.group.action.UpdateLastPostedAction;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.kotlin.feed.action.AddPendingAction;
import drataren.workmates.kotlin.feed.action.DeleteFeedAction;
import drataren.workmates.kotlin.feed.action.UpdateFeedAction;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UrlHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.models.PollAnswerItem;
import drataren.workmates.social.models.PollAnswerModel;
import drataren.workmates.social.models.PollDetails;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.SocialPostCreateModel;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.item.ResourceModel;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;
import drataren.workmates.social.models.item.UserPostItem;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class CreatePostAction extends ReadyStateAsyncActionBase<SocialStore.State, SocialStore.Model, SocialItem> implements Serializable {
	private boolean _mustApprovePost;
	private String _groupId;
	private String _sharePostId;
	private String _rawContent;
	private String _postId;
	private ApiSocialItem _apiSocialItem;
	/**
	 * Files to attach. Each one either already carries a resourceId or is uploaded in
	 * backgroundExecutor.
	 */
	private List<ApiFileInfo> _pictures;
	private Map<PostingType, ArrayList<String>> _policies;
	private SocialItem _tmpSocialItem;
	/**
	 * Resource ids collected so far. The list lives on the action, so ids uploaded before an error
	 * are kept for the next run.
	 */
	private List<String> _resourceIds;
	private List<PollAnswerModel> _answers;

	public CreatePostAction(String groupId, String sharePostId, ApiSocialItem apiSocialItem, List<ApiFileInfo> pictures, boolean mustApprovePost,
                            String content, Map<PostingType, ArrayList<String>> policies, List<PollAnswerModel> answers) {
		// An empty id means a new post that is POSTed. A non-empty id means an edit of that post,
		// sent with PUT.
		_postId = apiSocialItem.id;
		_groupId = groupId;
		_answers = answers;
		_pictures = pictures;
		_policies = policies;
		_apiSocialItem = apiSocialItem;
		_sharePostId = sharePostId;
		_resourceIds = new ArrayList<>();
		_mustApprovePost = mustApprovePost;

		if (StringHelper.isEmpty(_postId)) {
			// A new post is stamped with the current time converted to UTC. An edit keeps the
			// item's own creation time.
			_apiSocialItem.createdOn = DateTimeHelper.localToUtc(new Date());
		}
		else {
			_apiSocialItem.id = _postId;
			_apiSocialItem.createdOn = apiSocialItem.createdOn;
		}

		// A plain text post with no media or article, whose content SocialItemHelper recognises as
		// a new-hire post, becomes an AnnounceHirePost. The first mentioned id in the content
		// becomes newHireId.
		if (CollectionHelper.isEmpty(apiSocialItem.media)
				&& apiSocialItem.articleDetails == null
				&& SocialItemHelper.isNewHirePost(content)) {
			_apiSocialItem.contentType = ContentType.AnnounceHirePost;
			_apiSocialItem.newHireId = SocialItemHelper.extractMentionIds(content).get(0);
		}

		_tmpSocialItem = SocialItemFactory.getSocialItem(_apiSocialItem);
		// Both the temporary item and the API item carry the tempId as their tag, tying the
		// request to the item shown locally.
		_tmpSocialItem.tag = _tmpSocialItem.tempId;
		_apiSocialItem.tag = _tmpSocialItem.tempId;

		if (_apiSocialItem.sharedPost != null) {
			_tmpSocialItem.sharedPost = SocialItemFactory.getSocialItem(_apiSocialItem.sharedPost);
		}

		_rawContent = content;
		((UserPostItem)_tmpSocialItem).content = content;
		((UserPostItem)_tmpSocialItem).mentionIds = SocialItemHelper.extractMentionIds(content);
		
		if(_answers != null){
			PollDetails pollDetails = new PollDetails();
			// The check guards against a PollDetails instance that arrives without an answers
			// list.
			if(pollDetails.answers == null){
				pollDetails.answers = new ArrayList<>();
			}
			
			// Only sortIndex and content are copied into each PollAnswerItem, in the given order.
			for(PollAnswerModel answer : _answers){
				PollAnswerItem pollAnswerItem = new PollAnswerItem();
				pollAnswerItem.sortIndex = answer.sortIndex;
				pollAnswerItem.content = answer.content;
				pollDetails.answers.add(pollAnswerItem);
			}
			
			_tmpSocialItem.pollDetails = pollDetails;
			// The temporary item and the API item share this one PollDetails object.
			_apiSocialItem.pollDetails = pollDetails;
		}		

		// Delay, in milliseconds, that the base class waits between retries.
		sleepForNextRetry = 5000; // 5 seconds

		// The event is logged under Feed when there is no group id and under Channels otherwise.
		new AnalyticAction(StringHelper.isEmpty(_groupId) ? AnalyticType.Feed : AnalyticType.Channels, LocalizeUtil.localize.createPost()).start();

		if (!_mustApprovePost) {
			FeedItem feedItem = FeedHelper.INSTANCE.createFeedItem(apiSocialItem);
			// Dates are converted to local time only when the feed item has an id, which is the
			// case for an edited post.
			if (!StringHelper.isEmpty(feedItem.getId())) {
				feedItem.setCreatedOn(DateTimeHelper.utcToLocal(feedItem.getCreatedOn()));
				feedItem.setLeavingOn(DateTimeHelper.utcToLocal(feedItem.getLeavingOn()));
				feedItem.setReturningOn(DateTimeHelper.utcToLocal(feedItem.getReturningOn()));
				feedItem.setPublishedDate(DateTimeHelper.utcToLocal(feedItem.getPublishedDate()));
				feedItem.setAcknowledgedOn(DateTimeHelper.utcToLocal(feedItem.getAcknowledgedOn()));
			}

			// The pending feed entry is keyed by tempId. Later Update/DeleteFeedAction calls find
			// it by the same tempId.
			new AddPendingAction(_groupId, feedItem, _tmpSocialItem.tempId).start();
		}
	}

	@Override
	protected StoreBase<SocialStore.State> getStore() {
		return StoreFactory.get(SocialStore.class);
	}

	@Override
	protected void applyChange(SocialStore.State state) {
		// A post awaiting approval is shown only in the group's pending list. Otherwise it goes
		// into the group feed and, for a real group, also the company feed stored under null.
		if (_mustApprovePost) {
			_tmpSocialItem.isPending = true;
			state.updatePendingPost(_groupId, _tmpSocialItem);
		}
		else {
			state.addSocialItem(_groupId, _tmpSocialItem);
			if (!StringHelper.isEmpty(_groupId)) {
				state.addSocialItem(null, _tmpSocialItem);
			}
		}
	}

	@Override
	protected Observable<SocialItem> backgroundExecutor(SocialStore.Model model) {
		// check post is exist or not
		SocialItem existingPost = _mustApprovePost
                ? model.getPendingPost(_groupId, _tmpSocialItem.getIdOrTempId())
                : model.getSocialItemById(_groupId, _tmpSocialItem.getIdOrTempId());

		// maybe it is pending post in Company feed
		if (existingPost == null && _groupId == null) {
			// With no group, the post may sit in the company's pending list, which is stored under
			// the company id.
			existingPost = model.getPendingPost(GroupHelper.getCompanyId(), _tmpSocialItem.getIdOrTempId());
		}

		final SocialItem socialItem = existingPost;

		// When the temporary item is no longer in the store, no request is made and null is
		// returned instead of an Observable.
		return socialItem == null
                ? null
                : UrlHelper.isSafeContent(_apiSocialItem.content).flatMap(new Func1<Boolean, Observable<SocialItem>>() {
			@Override
			public Observable<SocialItem> call(Boolean isSafe) {
				// Unsafe content ends without a request. The pending feed entry is deleted and
				// null is emitted, which applyChangeOnBackground treats as a failed post.
				if (!isSafe) {
					if (!_mustApprovePost) {
						new DeleteFeedAction(_groupId, null, _tmpSocialItem.tempId).start();
					}
					return Observable.create(new Observable.OnSubscribe<SocialItem>() {
						@Override
						public void call(Subscriber<? super SocialItem> subscriber) {
							subscriber.onNext(null);
							subscriber.onCompleted();
						}
					});
				}

				// if we have image then upload resources then create post
				if (CollectionHelper.isEmpty(_pictures)) {
					return _createPost(null, socialItem);
				}
				else {
					return Observable.create(new Observable.OnSubscribe<List<String>>() {
						@Override
						public void call(Subscriber<? super List<String>> subscriber) {
							// If the media cannot be converted, the post is abandoned the same way
							// as unsafe content, by emitting null.
							if (ShareHelper.convertVideoToMp4(_pictures)) {
								boolean isError = false;
								// Starting at the count of collected ids resumes after an earlier
								// failure. With 3 files and a failure on the second, one id is
								// kept and the next run starts at index 1.
								for (int i = _resourceIds.size(); i < _pictures.size(); i++) {
									ApiFileInfo pictureFile = _pictures.get(i);

									if (!StringHelper.isEmpty(pictureFile.resourceId)) {
										_resourceIds.add(pictureFile.resourceId);
									} else {
										HttpResult response = NetworkHelper.apiPostImage(WebApiUrl.getUploadResourceUrl(), null, pictureFile.path, pictureFile.extension, 2048, 2048);
										if (response == null || !response.isSuccess()) {
											isError = true;
											break;
										}
										ResourceModel respond = JsonHelper.deSerialize(ResourceModel.class, (String) response.data, new ResourceModel());
										_resourceIds.add(respond.resourceId);
									}
								}

								if (!isError) {
									subscriber.onNext(_resourceIds);
									subscriber.onCompleted();
								} else {
									// don't care about the params of onError
									subscriber.onError(new Throwable());
								}
							} else {
								if (!_mustApprovePost) {
									new DeleteFeedAction(_groupId, null, _tmpSocialItem.tempId).start();
								}
								subscriber.onNext(null);
								subscriber.onCompleted();
							}
						}
					}).flatMap(new Func1<List<String>, Observable<SocialItem>>() {
						@Override
						public Observable<SocialItem> call(List<String> resourceIds) {
							// A null list from a failed conversion turns into a null SocialItem
							// without creating the post.
							return resourceIds == null
									? Observable.just((SocialItem) null)
									: _createPost(resourceIds, socialItem);
						}
					});
				}
			}
		});
	}

	@Override
	protected void applyChangeOnBackground(SocialStore.State state, SocialItem newSocialItem) {
		// When approval is required, a null result deletes the pending post. A result that is
		// still pending updates the pending post, re-syncs the pending list and refreshes the
		// pending count. A result that is no longer pending falls through to the normal path
		// below.
		if (_mustApprovePost) {
			if (newSocialItem == null) {
				new DeletePendingPostAction(_groupId, _tmpSocialItem).start();
				return;
			}

			if (newSocialItem.isPending) {
				new UpdatePendingPostAction(_groupId, newSocialItem).start();
				new SyncPendingPostsAction(_groupId).start();
				new GetPendingCountAction(_groupId).start();
				return;
			}
		}

		if (newSocialItem != null) {
			new UpdateLastPostedAction(_groupId).start();

			// The stored temporary item is found by id or tempId and passed with the server item
			// to updateSocialItemByOld before the server item is added to the store.
			SocialItem oldSocialItem = state.model().getSocialItemById(_groupId, _tmpSocialItem.getIdOrTempId());
			SocialItemHelper.updateSocialItemByOld(oldSocialItem, newSocialItem);

			state.addSocialItem(_groupId, newSocialItem);
			// Posts in a real group also appear in the company feed, so that copy is updated too.
			if (!StringHelper.isEmpty(_groupId)) {
				oldSocialItem = state.model().getSocialItemById(null, _tmpSocialItem.getIdOrTempId());
				SocialItemHelper.updateSocialItemByOld(oldSocialItem, newSocialItem);

				state.addSocialItem(null, newSocialItem);
			}
		}
		else {
			// On failure the temporary item is removed from the group feed and, for a real group,
			// from the company feed.
			state.removeSocialItem(_groupId, _tmpSocialItem);
			if (!StringHelper.isEmpty(_groupId)) {
				state.removeSocialItem(null, _tmpSocialItem);
			}
		}
	}

	@Override
	protected AsyncActionBase.ErrorDecision onError(Throwable error, int count) {
		// Any non-null error, such as a failed upload, pauses the action instead of completing it.
		// Only a null error completes it.
		return error != null ? AsyncActionBase.ErrorDecision.PAUSE : AsyncActionBase.ErrorDecision.COMPLETE;
	}

	private Observable<SocialItem> _createPost(List<String> resources, SocialItem socialItem) {

		String imageUrl = "";
		// When article parsing did not complete, the details are loaded again, preferring
		// articleUrl and falling back to imageUrl.
		if (_apiSocialItem.articleDetails != null && (_apiSocialItem.articleDetails.parseResult == ArticleDetails.ParseResult.NotComplete)) {
			imageUrl = StringHelper.isEmpty(_apiSocialItem.articleDetails.articleUrl)
					? _apiSocialItem.articleDetails.imageUrl
					: _apiSocialItem.articleDetails.articleUrl;
		}

		// Otherwise the existing article details, possibly null, are passed through unchanged.
		return (!StringHelper.isEmpty(imageUrl)
				? UrlHelper.generateObsLoadArticleDetails(imageUrl)
				: Observable.create(new Observable.OnSubscribe<ArticleDetails>() {
					@Override
					public void call(Subscriber<? super ArticleDetails> subscriber) {
						subscriber.onNext(_apiSocialItem.articleDetails);
						subscriber.onCompleted();
					}
				}))
                .flatMap(new Func1<ArticleDetails, Observable<SocialItem>>() {
                    @Override
                    public Observable<SocialItem> call(ArticleDetails articleDetails) {
                        _apiSocialItem.articleDetails = articleDetails;

                        // normalize data
                        if (_apiSocialItem.articleDetails != null) {
                            _apiSocialItem.articleDetails.normalize();
                        }

                        // Posts to the company feed are sent with a null group id.
                        String groupId = GroupHelper.isCompanyFeed(_groupId) ? null : _groupId;

                        SocialPostCreateModel model = new SocialPostCreateModel(groupId, _apiSocialItem, _rawContent, _policies);
                        model.sharedPostId = _sharePostId;
                        model.media = resources;
                        model.answers = _answers;

                        String body = JsonHelper.serialize(model);
                        // A new post is created with POST. An existing id is updated with PUT on
                        // its edit URL.
                        Observable<HttpResult<String>> obs = StringHelper.isEmpty(_postId)
							? NetworkHelper.rx_2.post(WebApiUrl.getCreatePostUrl(), body)
							: NetworkHelper.rx_2.put(WebApiUrl.getEditPostUrl(_postId), body);

                        return obs.map(result -> {
							// A failed request removes the pending feed entry and yields null, so
							// the temporary item is dropped from the store.
							if (!result.isSuccess()) {
								new DeleteFeedAction(_groupId, null, _tmpSocialItem.tempId).start();
								return null;
							}

							ApiSocialItem apiSocialItem1 = JsonHelper.deSerialize(ApiSocialItem.class, result.data, null);
							if (apiSocialItem1 != null) {
								if (!_mustApprovePost) {
									// The same response body is also read as a FeedItem to replace
									// the pending feed entry, but only for posts that need no
									// approval.
									FeedItem feedItem = (FeedItem) drataren.android.framework.helper.JsonHelper.INSTANCE.deSerialize(FeedItem.class, result.data);
									if (feedItem != null) {
										new UpdateFeedAction(feedItem, _tmpSocialItem.tempId, true).start();
									}
								}

								SocialItem newSocialItem = SocialItemFactory.getSocialItem(apiSocialItem1);
								// The server item keeps the tempId, and the server id is copied to
								// both the temporary item and the stored item. Later lookups by id
								// or tempId therefore still match.
								newSocialItem.tempId = _tmpSocialItem.tempId;
								_tmpSocialItem.setId(newSocialItem.getId());
								newSocialItem.lastChanged = new Date();
								socialItem.setId(newSocialItem.getId());
								return newSocialItem;
							}

							// A successful response that does not parse as an ApiSocialItem is
							// handled like a failed request.
							new DeleteFeedAction(_groupId, null, _tmpSocialItem.tempId).start();
							return null;
						});
                    }
                });
	}
}
