/*
 * Builds reactive streams of group posts for the UI by joining the group, social, temporary-people
 * and notification stores with RxJava combineLatest, so a change in any source recomputes the
 * result. Each combiner resolves the latest people map into the items, and if any reference fails
 * it starts a SyncPeopleListAction. The stores are looked up once, when the object is created.
 * checkInMyGroup supplies the group to the other streams, and filterItem applies the feed filter
 * to main items.
 */
package drataren.workmates.group.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.DateHelper;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupSocialItem;
import drataren.workmates.notification.models.OnlineModel;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.people.store.actions.SyncPeopleListAction;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.FeedFilter;
import drataren.workmates.social.models.SocialState;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.constants.FilterPostType;
import drataren.workmates.social.models.constants.PeoplePostType;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func3;
import rx.functions.Func5;

public class GroupSocialUISource {
	/**
	 * The user id is read once at creation, and filterItem compares authors against this stored
	 * value.
	 */
	private final String _userId = AuthenticationStore.getUserId();
	private final GroupStore _groupStore = StoreFactory.get(GroupStore.class);
	private final SocialStore _socialStore = StoreFactory.get(SocialStore.class);
	private final TempPeopleStore tempPeopleStore = StoreFactory.get(TempPeopleStore.class);
	private final NotificationStore _notificationStore = StoreFactory.get(NotificationStore.class);

	/**
	 * Maps each emission of the user's groups to the group with the given id. It yields null when
	 * the id is empty or no group matches, so a group that later leaves the set turns into null.
	 */
	public Observable<Group> checkInMyGroup(final String groupId) {
		if (_groupStore == null) return null;

		return _groupStore.obsMyGroups.map(new Func1<ImmutableSet<Group>, Group>() {
			@Override
			public Group call(ImmutableSet<Group> value) {
				if (!StringHelper.isEmpty(groupId)) {
					for (Group item : value) {
						if (StringHelper.equals(item.getId(), groupId)) {
							return item;
						}
					}
				}

				return null;
			}
		});
	}

	public Observable<Collection<SocialItemUIModel<SocialItem>>> dataSource(
			final String groupId, Observable<FeedFilter> obsFilter) {
		if (_socialStore == null || tempPeopleStore == null || _notificationStore == null) return null;

		// combineLatest waits until all five sources have emitted once, then rebuilds the whole
		// list on every later change to any of them.
		return Observable.combineLatest(obsFilter, checkInMyGroup(groupId), _socialStore.obsGroupSocialState, tempPeopleStore.obsTempPeople,
				_notificationStore.networkOnlineSource, new Func5<FeedFilter, Group, SocialState, Map<String, People>,
						OnlineModel, Collection<SocialItemUIModel<SocialItem>>>() {
					@Override
					public Collection<SocialItemUIModel<SocialItem>> call(FeedFilter filter,
																		  Group group, SocialState socialState,
																		  Map<String, People> people, OnlineModel networkState) {
						List<String> searchItemIds = new ArrayList<>();
						List<SocialItemUIModel<SocialItem>> result = new ArrayList<>();
						// State that belongs to another group yields an empty list instead of
						// posts from that group.
						if (!StringHelper.equals(groupId, socialState.groupId)) {
							return result;
						}

						boolean updateRefSuccess = true;
						// Search results are used only when the state's filterKey equals this
						// filter's hash, and a null key skips them. Their ids are recorded so the
						// same posts are not added again from the main items.
						if ((socialState.filterKey != null) && socialState.filterKey == filter.hashCode()) {
							for (SocialItem item : socialState.searchItems) {
								if (item.updateReference(people)) {
									searchItemIds.add(item.getId());
									// A reference update that returns true can still be
									// incomplete; isSuccessReference captures this and still
									// triggers the people sync below.
									updateRefSuccess = updateRefSuccess && item.isSuccessReference;
									result.add(new SocialItemUIModel<>(item, networkState, filter.search));
								} else {
									updateRefSuccess = false;
								}
							}
						}

						// True only when scopes is non-empty and contains the string form of
						// MyPosts. For example, scopes ["MyPosts"] limits the main items to the
						// current user's posts.
						boolean onlyCurrentUser = ((filter.scopes != null) ? filter.scopes.size() : 0) > 0
								&& filter.scopes.contains(PeoplePostType.MyPosts.toString());

						// Main items are added only when there is no search text, so a search
						// shows only search results. A search whose filterKey does not match
						// returns an empty list.
						if (StringHelper.isEmpty(filter.search)) {
							for (SocialItem item : socialState.mainItems) {
								// Main items pass through filterItem, but search items do not. An
								// item whose references fail to update is left out and sets the
								// sync flag.
								if (!searchItemIds.contains(item.getId())) {
									if (item.updateReference(people)) {
										if (filterItem(item, onlyCurrentUser, filter.types)) {
											result.add(new SocialItemUIModel<>(item, networkState, filter.search));
										}
									} else {
										updateRefSuccess = false;
									}
								}
							}
						}

						// At most one sync starts per recomputation, however many items failed.
						if (!updateRefSuccess)
							new SyncPeopleListAction().start();
						return result;
					}
				});
	}

	/**
	 * Finds one post by id. It checks the group's changed items first, then the main items, then
	 * the search items, and stops at the first match.
	 */
	public Observable<SocialItemUIModel<SocialItem>> getGroupSocialItemById(final String groupId,
																			final String socialId) {
		if (_socialStore == null || tempPeopleStore == null || _notificationStore == null) return null;

		return Observable.combineLatest(checkInMyGroup(groupId), _socialStore.obsSocialState,
				_socialStore.groupSocialItemsChanged(groupId), tempPeopleStore.obsTempPeople,
				_notificationStore.networkOnlineSource,
				new Func5<Group, SocialState, GroupSocialItem,
						Map<String, People>, OnlineModel, SocialItemUIModel<SocialItem>>() {
					@Override
					public SocialItemUIModel<SocialItem> call(Group group, SocialState socialState,
															  GroupSocialItem groupSocialItem,
															  Map<String, People> people, OnlineModel networkState) {
						SocialItemUIModel<SocialItem> result = null;

						boolean updateRefSuccess = true;

						// The group's lastChanged, or the current time when the group is null, is
						// combined with the item's lastChanged through DateHelper.max, and the
						// later date is passed to the model.
						Date defaultDate = (group != null) ? group.lastChanged : new Date();

						if (groupSocialItem != null && groupSocialItem.socialItems != null) {
							for (SocialItem item : groupSocialItem.socialItems) {
								// Matches on getIdOrTempId here, while the fallbacks below compare
								// socialId with both getId and tempId.
								if (StringHelper.equals(socialId, item.getIdOrTempId())) {
									updateRefSuccess = item.updateReference(people);
									defaultDate = DateHelper.max(defaultDate, item.lastChanged);
									result = new SocialItemUIModel<>(group != null, item, defaultDate, networkState);
									break;
								}
							}
						}

						if (result == null) {
							for (SocialItem item : socialState.mainItems) {
								if (StringHelper.equals(socialId, item.getId())
										|| StringHelper.equals(socialId, item.tempId)) {
									updateRefSuccess = item.updateReference(people);
									result = new SocialItemUIModel<>(item, networkState);
									break;
								}
							}
						}

						if (result == null) {
							for (SocialItem item : socialState.searchItems) {
								if (StringHelper.equals(socialId, item.getId())
										|| StringHelper.equals(socialId, item.tempId)) {
									updateRefSuccess = item.updateReference(people);
									result = new SocialItemUIModel<>(item, networkState);
									break;
								}
							}
						}

						// Only the matched item's reference result counts; with no match the flag
						// stays true and no sync starts.
						if (!updateRefSuccess) {
							new SyncPeopleListAction().start();
						}

						return result;
					}
				});
	}

	public Observable<SocialItemUIModel<SocialItem>> getPendingSocialItem(final String groupId,
																		  final String socialId) {
		return Observable.combineLatest(_socialStore.obsPendingPosts, PeopleHelper.obsOrgPeople(),
				_notificationStore.networkOnlineSource,
				new Func3<Map<String, ImmutableSet<SocialItem>>, Map<String, People>, OnlineModel, SocialItemUIModel<SocialItem>>() {
					@Override
					public SocialItemUIModel<SocialItem> call(Map<String, ImmutableSet<SocialItem>> pendingPosts,
															  Map<String, People> people, OnlineModel networkState) {
						SocialItemUIModel<SocialItem> result = null;
						boolean updateRefSuccess = true;

						// A null groupId reads the pending list stored under the company id.
						// Otherwise it returns the matching pending post, or null.
						String key = (groupId != null) ? groupId : GroupHelper.getCompanyId();
						ImmutableSet<SocialItem> items = pendingPosts.get(key);
						if (items != null) {
							for (SocialItem item : items) {
								if (StringHelper.equals(socialId, item.getIdOrTempId())) {
									updateRefSuccess = item.updateReference(people);
									result = new SocialItemUIModel<>(item, networkState);
									break;
								}
							}
						}

						if (!updateRefSuccess) {
							new SyncPeopleListAction().start();
						}

						return result;
					}
				});
	}

	/**
	 * An item passes only when both the author check and the type check pass. With onlyCurrentUser
	 * set, the author must be _userId. A null or empty types list accepts any type; otherwise one
	 * listed type that fits is enough.
	 */
	protected boolean filterItem(SocialItem socialItem, boolean onlyCurrentUser, List<String> types) {
		boolean isAuthorMatched = true;
		boolean isTypeMatched = false;


		if (onlyCurrentUser)
			isAuthorMatched = (StringHelper.equals(socialItem.authorId, _userId));

		// When the author check fails, the else branch sets isTypeMatched to true, but the result
		// is still false because isAuthorMatched is false.
		if (isAuthorMatched && !CollectionHelper.isEmpty(types)) {

			for (String type : types) {
				if (StringHelper.equals(type, FilterPostType.Kudos.toString())
						&& socialItem.contentType == ContentType.KudosPost) {
					isTypeMatched = true;
					break;
				} else if (StringHelper.equals(type, FilterPostType.Status.toString())
						&& socialItem.contentType == ContentType.AvailabilityStatusPost) {
					isTypeMatched = true;
					break;
				} else if (StringHelper.equals(type, FilterPostType.Photos.toString())) {
					isTypeMatched = SocialItemUIHelper.hasPicture(socialItem);
					if (isTypeMatched) break;
				} else if (StringHelper.equals(type, FilterPostType.Birthdays.toString())
						&& socialItem.contentType == ContentType.BirthdayPost) {
					isTypeMatched = true;
					break;
				} else if (StringHelper.equals(type, FilterPostType.Events.toString())
						&& socialItem.contentType == ContentType.CompanyEventPost) {
					isTypeMatched = true;
					break;
				} else if (StringHelper.equals(type, FilterPostType.Spotlights.toString())
						&& socialItem.contentType == ContentType.SpotlightPost) {
					isTypeMatched = true;
					break;
				} else if (StringHelper.equals(type, FilterPostType.RecentHires.toString())
						&& socialItem.contentType == ContentType.AnnounceHirePost) {
					isTypeMatched = true;
					break;
				} else if (StringHelper.equals(type, FilterPostType.Anniversaries.toString())
						&& socialItem.contentType == ContentType.WorkAnniversaryPost) {
					isTypeMatched = true;
					break;
				} else if (StringHelper.equals(type, FilterPostType.Announcements.toString())
						&& socialItem.isCompanyAnnouncement) {
					isTypeMatched = true;
					break;
				}
			}

		} else {
			isTypeMatched = true;
		}

		// For example, a matching author, types ["Kudos"] and a KudosPost give true; the same item
		// with types ["Events"] gives false.
		return (isAuthorMatched & isTypeMatched);
	}
}
