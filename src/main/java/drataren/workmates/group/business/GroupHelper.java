/*
 * Static helpers for groups (channels): parsing colors, working out the current user's role,
 * filtering group lists, building observables over the group, social and notification stores, and
 * sending group requests to the server. Most request helpers first return early when offline or
 * without a context. They then show the working progress, send the call on a new thread and handle
 * the result on the main thread. Every request that shows progress hides it in both the result and
 * the error handler. On success they start store actions that update local state, often followed
 * by a feed resync. The open* helpers fetch a page URL from the server and hand a cookie-carrying
 * web request to a web activity.
 */
package drataren.workmates.group.business;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.network.HttpResult;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.group.action.DeleteGroupAction;
import drataren.workmates.group.action.DeletePendingMemberAction;
import drataren.workmates.group.action.UpdateDiscoverGroupAction;
import drataren.workmates.group.action.UpdateFollowAction;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupActionModel;
import drataren.workmates.group.model.GroupFilter;
import drataren.workmates.group.model.GroupInfoModel;
import drataren.workmates.group.model.GroupMember;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.group.model.PendingMemberItem;
import drataren.workmates.group.model.UpdateGroupModel;
import drataren.workmates.group.model.constants.GroupType;
import drataren.workmates.group.model.constants.MemberType;
import drataren.workmates.group.store.GroupStore;
import drataren.workmates.group.store.JoinGroupAction;
import drataren.workmates.group.store.SyncGroupDetailsAction;
import drataren.workmates.group.store.UpdateMembersAction;
import drataren.workmates.notification.models.OnlineModel;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.DetectLoadType;
import drataren.workmates.shared.model.WebRequest;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.dialog.ExecutingDialog;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;
import drataren.workmates.social.actions.DeletePendingPostAction;
import drataren.workmates.social.models.FeedFilter;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.timeline.store.SocialStore;
import drataren.workmates.social.timeline.store.actions.SyncFeedAction;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

public class GroupHelper {
    /**
     * Accepts the color with or without a leading '#', so "3F51B5" is parsed as "#3F51B5". An
     * empty value returns 0, and so does any text Color.parseColor rejects, because the exception
     * is caught and only printed. As a color int, 0 is fully transparent black.
     */
    public static int getColorHex(String color) {
        if (!StringHelper.isEmpty(color)) {
            try {
                return Color.parseColor(color.startsWith("#") ? color : "#" + color);
            } catch (Throwable ex) {
                ex.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    /**
     * Return class include bool detect @group is admin, member of group, group size ...
     */
    public static GroupActionModel getGroupActionModel(Group group, String userId) {
        // Returns null when the group or its member list is missing, so callers must check for
        // null before reading the flags.
        if (group != null && group.memberList != null) {
            GroupActionModel groupActionModel = new GroupActionModel();
            int adminCount = 0;
            // A single pass over the members counts the admins and finds the user's own role. If
            // the user id appears more than once, the last matching entry sets isAdmin and
            // isModerator. If it never appears, both flags stay as the new model leaves them.
            for (GroupMember member : group.memberList) {
                if (member.memberType == MemberType.Admin)
                    adminCount++;

                if (StringHelper.equals(member.memberId, userId)) {
                    groupActionModel.isAdmin = member.memberType == MemberType.Admin;
                    groupActionModel.isModerator = member.memberType == MemberType.Moderator;
                }
            }

            groupActionModel.memberSize = group.memberList.size();
            // True when there are fewer than two admins, including none. For example, one admin
            // gives true and three give false. It does not check that the user is one of them, so
            // callers combine it with isAdmin, as executeLeaveChannel does.
            groupActionModel.isLastAdmin = adminCount < 2;
            return groupActionModel;
        }
        return null;
    }

    /**
     * Fixed id "0" that marks the user's own feed channel; isMyFeed compares a channel id against
     * it.
     */
    public static String getFeedId() {
        return "0";
    }

    public static boolean isMyFeed(String channelId) {
        return StringHelper.equals(channelId, getFeedId());
    }

    /**
     * Fixed id "1" that marks the company feed channel; isCompanyFeed compares a channel id
     * against it, and the open* helpers swap it for "0".
     */
    public static String getCompanyId() {
        return "1";
    }

    public static boolean isCompanyFeed(String channelId) {
        return StringHelper.equals(channelId, getCompanyId());
    }

    /**
     * Returns true at the first group whose id is neither the company id nor the feed id. A set
     * holding only "0" and "1" gives false, while {"0", "42"} gives true. A null or empty set also
     * gives false.
     */
    public static boolean hasJoinAnyGroup(ImmutableSet<Group> groups) {
        if (groups != null && groups.size() != 0) {
            for (Group group : groups) {
                if (StringHelper.equals(group.id, GroupHelper.getCompanyId()))
                    continue;

                //Ignore Feed channel
                if (StringHelper.equals(group.id, GroupHelper.getFeedId()))
                    continue;


                return true;
            }
        }
        return false;
    }

    /*
    * Return <true> if must show group else return <false>
    * */
    public static boolean filterChannel(GroupUIModel search, GroupFilter filter) {
        // A missing model, group or filter means the group is shown, so a null filter lets every
        // group through.
        if (search == null || search.group == null || filter == null)
            return true;

        // Starts as "show" and each active criterion can only narrow it. Example: with isJoining
        // and isOpen set, an open group with no pending request gets false from the joining check,
        // and the type block is then skipped.
        boolean isFiltered = true;

        //With 3 cases group type, if group type not filter, return true
        boolean isTypeFiltered = filter.isOpen || filter.isClosed || filter.isSecret;

        //Filter only group is pending
        if (filter.isJoining)
            isFiltered = search.group.hasPendingRequestToJoin;

        // The privacy check runs only if the joining check passed and at least one type flag is
        // set. With no type flags, any privacy type passes. Example: with isOpen and isSecret set,
        // a Closed group resets the result to false.
        if (isFiltered && isTypeFiltered) {
            isFiltered = false;
            if ((filter.isOpen && search.group.privacyType == GroupType.Open) ||
                    (filter.isClosed && search.group.privacyType == GroupType.Closed) ||
                    (filter.isSecret && search.group.privacyType == GroupType.Secret)) {
                /*Filter privacy type*/
                isFiltered = true;
            }
        }

        // The search is a case-insensitive substring match on the group name, ANDed with the
        // earlier result. So "dev" matches "Dev Team" only if the group also passed the type and
        // joining checks.
        if (!StringHelper.isEmpty(filter.search)) {
            /*Return result filter by search string*/
            isFiltered = isFiltered && search.group.name.toLowerCase().contains(filter.search.toLowerCase());
        }

        return isFiltered;
    }

    /**
     * Maps each emission of GroupStore.obsMyGroups to the group with the given id, or to null when
     * no group in the set has that id. onDataChanging then hands that value, which may be null, to
     * the callback.
     */
    public static SubscriptionInfo<Group> getSubscriptionInfoByGroupId(final String groupId, final Action1<Group> callback) {

        return new SubscriptionInfo<Group>() {
            @Override
            protected Observable<Group> createDataSource() {
                return StoreFactory.get(GroupStore.class).obsMyGroups.map(new Func1<ImmutableSet<Group>, Group>() {
                    @Override
                    public Group call(ImmutableSet<Group> groups) {
                        // Linear scan comparing ids through StringHelper.equals; the first match
                        // is returned.
                        for (Group group : groups) {
                            if (StringHelper.equals(group.getId(), groupId))
                                return group;
                        }
                        return null;
                    }
                });
            }

            @Override
            protected void onDataChanging(Group group) {
                callback.call(group);
            }
        };
    }

    /**
     * Returns null when offline or when there is no current activity. Otherwise it returns a
     * configured dialog without showing it, so the caller must show it. isFollowing decides
     * everything: the unfollow texts and a DELETE when already following, the follow texts and a
     * PUT when not. Both use the same follow-channel URL.
     */
    public static ExecutingDialog showFollowDialog(final Group model, final boolean isFollowing) {
        final Context context = ApplicationState.getCurrentActivity();
        if (NetworkMessageHelper.isShowOffline() || context == null)
            return null;

        final Resources resources = context.getResources();

        final ExecutingDialog executingDialog = new ExecutingDialog(context);
        if (isFollowing) {
            executingDialog.setTitle(resources.getString(R.string.unfollow_title));
            executingDialog.setExecute(resources.getString(R.string.unfollow_channel));
            // The group name is formatted into the HTML resource string and rendered with
            // Html.fromHtml, so markup in the resource shows as styled text.
            executingDialog.setDescription(Html.fromHtml(String.format(resources.getString(R.string.unfollow_description), model.name)));
        } else {
            executingDialog.setTitle(resources.getString(R.string.follow_title));
            executingDialog.setExecute(resources.getString(R.string.follow_channel));
            executingDialog.setDescription(Html.fromHtml(String.format(resources.getString(R.string.follow_description), model.name)));
        }

        // Runs only when the user confirms the dialog; the request is built inside so nothing is
        // sent for a dismissed dialog.
        executingDialog.setExecuteAction(new Action0() {
            @Override
            public void call() {
                UIHelper.showWorkingProgress(context);
                Observable<HttpResult<String>> obs;

                String followChannelUrl = WebApiUrl.getFollowChannelUrl(model.id);
                if (isFollowing)
                    obs = NetworkHelper.rxNetwork.delete(followChannelUrl);
                else
                    obs = NetworkHelper.rxNetwork.put(followChannelUrl);

                // The request runs on a new thread. The result is observed on the main thread
                // because the handler hides the progress and may show a snackbar.
                obs.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<HttpResult<String>>() {
                            @Override
                            public void call(HttpResult<String> result) {
                                UIHelper.hideProgress();
                                if (result.isSuccess()) {
                                    // The local follow flag is flipped only after the server
                                    // accepts the change. UpdateFollowAction then writes the
                                    // changed model to the store, and the feed is resynced for its
                                    // latest items.
                                    model.isFollowing = !isFollowing;
                                    /*Update follow status in local*/
                                    new UpdateFollowAction(model).start();
                                    /*Refresh social*/
                                    new SyncFeedAction(new FeedFilter(), DetectLoadType.LATEST).start();
                                } else
                                    SnackBarMessage.showGenericError();
                            }
                        }, new Action1<Throwable>() {
                            // A thrown error only hides the progress; unlike a failed result, it
                            // shows no message.
                            @Override
                            public void call(Throwable throwable) {
                                UIHelper.hideProgress();
                            }
                        });
            }
        });

        return executingDialog;
    }

    /**
     * PUTs to the group action URL. Nothing changes locally until the server reports success, and
     * a failure result only shows the generic error.
     */
    public static void joinChannel(final Context context, final Group group) {
        if (NetworkMessageHelper.isShowOffline() || context == null)
            return;

        UIHelper.showWorkingProgress(context);

        NetworkHelper.rxNetwork.put(WebApiUrl.getGroupActionUrl(group.id))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HttpResult<String>>() {
                               @Override
                               public void call(HttpResult<String> result) {
                                   UIHelper.hideProgress();
                                   if (result.isSuccess()) {
                                       // Set before JoinGroupAction so the joined group is stored
                                       // as followed; group details, the feed and the channel's
                                       // feed (whose posts were hidden before, so no change since
                                       // its last sync) are then resynced.
                                       group.isFollowing = true;
                                       /*Sync group results*/
                                       new JoinGroupAction(group).start();
                                       /*Sync group details*/
                                       new SyncGroupDetailsAction(group.id).start();
                                       /*Refresh social*/
                                       new SyncFeedAction(new FeedFilter(), DetectLoadType.LATEST).start();
                                       new drataren.workmates.kotlin.feed.action.SyncFeedAction(drataren.workmates.kotlin.share.model.SyncType.LATEST,
                                               new drataren.workmates.kotlin.feed.model.FeedFilter(), group.id, false).start();
                                   } else
                                       SnackBarMessage.showGenericError();
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                UIHelper.hideProgress();
                            }
                        });
    }

    /**
     * PUTs a join request. On success the response body is deserialized into a Group and passed to
     * UpdateDiscoverGroupAction. The server's copy of the group therefore replaces the local one,
     * instead of the pending state being set here.
     */
    public static void requestChannel(final Context context, final Group group) {
        if (NetworkMessageHelper.isShowOffline() || context == null)
            return;

        UIHelper.showWorkingProgress(context);

        NetworkHelper.rxNetwork.put(WebApiUrl.getRequestJoinChannelUrl(group.id))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HttpResult<String>>() {
                               @Override
                               public void call(HttpResult<String> result) {
                                   UIHelper.hideProgress();
                                   if (result.isSuccess()) {
                                       /*Update group results*/
                                       Group requestGroup = JsonHelper.deSerialize(Group.class, result.data, null);
                                       new UpdateDiscoverGroupAction(requestGroup).start();
                                   } else
                                       SnackBarMessage.showGenericError();
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                UIHelper.hideProgress();
                            }
                        });
    }

    /**
     * Mirrors requestChannel on the same request-join URL but with DELETE, and the returned group
     * again replaces the discover entry.
     */
    public static void cancelRequestChannel(final Context context, final Group group) {
        if (NetworkMessageHelper.isShowOffline() || context == null)
            return;

        UIHelper.showWorkingProgress(context);

        NetworkHelper.rxNetwork.delete(WebApiUrl.getRequestJoinChannelUrl(group.id))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HttpResult<String>>() {
                               @Override
                               public void call(HttpResult<String> result) {
                                   UIHelper.hideProgress();
                                   if (result.isSuccess()) {
                                       /*Update group results*/
                                       Group requestGroup = JsonHelper.deSerialize(Group.class, result.data, null);
                                       new UpdateDiscoverGroupAction(requestGroup).start();
                                   } else
                                       SnackBarMessage.showGenericError();
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                UIHelper.hideProgress();
                            }
                        });
    }

    /**
     * This method has no offline or context check of its own; executeLeaveChannel runs those
     * checks before offering it. The member id is sent in the DELETE body as a JSON string built
     * with the key "memberId".
     */
    public static void leaveChannel(final Context context, final Group group, final String memberId, final Action0 callback) {
        UIHelper.showWorkingProgress(context);
        NetworkHelper.rxNetwork.delete(WebApiUrl.leaveGroupUrl(group.id), JsonHelper.getJsonString("memberId", memberId))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HttpResult<String>>() {
                               @Override
                               public void call(HttpResult<String> result) {
                                   UIHelper.hideProgress();
                                   // Not-found counts as left, because the membership no longer
                                   // exists on the server and the local copy should still go. The
                                   // caller's callback runs first, then the group is removed from
                                   // the store and the feed is resynced.
                                   if (result.isSuccess() || result.isNotFound()) {
                                       if (callback != null)
                                           callback.call();

                                       /*Remove group in local*/
                                       new DeleteGroupAction(group).start();

                                       /*Refresh social*/
                                       new SyncFeedAction(new FeedFilter(), DetectLoadType.LATEST).start();
                                   } else
                                       SnackBarMessage.showGenericError();
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                UIHelper.hideProgress();
                            }
                        });
    }

    /**
     * DELETEs the whole group. As in leaveChannel, not-found is treated as already deleted and the
     * group is removed locally. Unlike leaveChannel, no feed resync follows.
     */
    public static void deleteChannel(final Context context, final Group group) {
        if (NetworkMessageHelper.isShowOffline() || context == null)
            return;

        UIHelper.showWorkingProgress(context);

        NetworkHelper.rxNetwork.delete(WebApiUrl.deleteGroupUrl(group.id))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HttpResult<String>>() {
                               @Override
                               public void call(HttpResult<String> result) {
                                   UIHelper.hideProgress();
                                   if (result.isSuccess() || result.isNotFound()) {
                                       /*Remove group in local*/
                                       new DeleteGroupAction(group).start();
                                   } else
                                       SnackBarMessage.showGenericError();
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                UIHelper.hideProgress();
                            }
                        });
    }

    /**
     * Returns early when offline or when any argument is null. An empty collection passes the
     * guard and is still sent. The body is the serialized UpdateGroupModel of the ids.
     */
    public static void addMembersToChannel(Context context, final Group group, final Collection<String> memberIds) {
        if (NetworkMessageHelper.isShowOffline() || context == null || group == null || memberIds == null)
            return;

        UIHelper.showWorkingProgress(context);
        String addMemberUrl = WebApiUrl.updateGroupMembers(group.id);
        NetworkHelper.rxNetwork.put(addMemberUrl, JsonHelper.serialize(new UpdateGroupModel(memberIds)))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HttpResult<String>>() {
                               @Override
                               public void call(HttpResult<String> result) {
                                   UIHelper.hideProgress();
                                   if (result.isSuccess()) {
                                       // The store is updated with the same ids that were sent
                                       // rather than with anything read from the response.
                                       new UpdateMembersAction(group, memberIds).start();
                                   } else
                                       SnackBarMessage.showGenericError();
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                UIHelper.hideProgress();
                            }
                        });

    }

    /**
     * A two-step open. The GET returns a JSON string holding the page URL, and obsCookieRequest
     * turns that URL into a WebRequest. The chain is passed to openWebRequestActivity as an
     * observable along with the true flag, and that method decides when it runs.
     */
    public static void openCreateChannel(final Context context) {
        if (NetworkMessageHelper.isShowOffline() || context == null)
            return;

        Observable<WebRequest> obsOpenRequest = NetworkHelper.rxNetwork.get(WebApiUrl.getCreateChannelUrl())
                .flatMap(new Func1<HttpResult<String>, Observable<WebRequest>>() {
                    @Override
                    public Observable<WebRequest> call(HttpResult<String> result) {
                        // A failed result becomes an error with a bare Throwable. Downstream then
                        // sees an error instead of trying to deserialize a URL from a failed body.
                        if (!result.isSuccess())
                            return Observable.error(new Throwable());

                        String createChannelUrl = JsonHelper.deSerialize(String.class, result.data, null);
                        return WebRequestHelper.obsCookieRequest(createChannelUrl);
                    }
                });

        WebRequestHelper.openWebRequestActivity(context, true, obsOpenRequest);
    }

    public static void openChannelSettings(Context context, String channelId) {
        if (NetworkMessageHelper.isShowOffline() || context == null)
            return;

        // The company feed id is swapped for "0", the same value getFeedId returns, before the
        // settings URL is built. For example, "1" becomes "0", while "42" is used unchanged.
        if (isCompanyFeed(channelId))
            channelId = "0";

        final String finalChannelId = channelId;
        Observable<WebRequest> obsOpenRequest = NetworkHelper.rxNetwork.get(WebApiUrl.getChannelSettingsUrl(finalChannelId))
                .flatMap(new Func1<HttpResult<String>, Observable<WebRequest>>() {
                    @Override
                    public Observable<WebRequest> call(HttpResult<String> result) {
                        // Same failure handling as openCreateChannel: a non-success result is
                        // turned into an error before any URL is read.
                        if (!result.isSuccess())
                            return Observable.error(new Throwable());

                        String channelSettingsUrl = JsonHelper.deSerialize(String.class, result.data, null);
                        return WebRequestHelper.obsCookieRequest(channelSettingsUrl);
                    }
                });

        WebRequestHelper.openWebRequestActivity(context, true, obsOpenRequest);
    }

    /**
     * Same flow as openChannelSettings, using the channel history URL, including the
     * company-to-"0" swap and the error on a failed result.
     */
    public static void openChannelHistory(Context context, String channelId) {
        if (NetworkMessageHelper.isShowOffline() || context == null)
            return;

        if (isCompanyFeed(channelId))
            channelId = "0";

        final String finalChannelId = channelId;
        Observable<WebRequest> obsOpenRequest = NetworkHelper.rxNetwork.get(WebApiUrl.getChannelHistoryUrl(finalChannelId))
                .flatMap(new Func1<HttpResult<String>, Observable<WebRequest>>() {
                    @Override
                    public Observable<WebRequest> call(HttpResult<String> result) {
                        if (!result.isSuccess())
                            return Observable.error(new Throwable());

                        String channelHistoryUrl = JsonHelper.deSerialize(String.class, result.data, null);
                        return WebRequestHelper.obsCookieRequest(channelHistoryUrl);
                    }
                });

        WebRequestHelper.openWebRequestActivity(context, true, obsOpenRequest);
    }

    /**
     * Passes straight through to GroupStore.obsGroupInfo for the given id.
     */
    public static Observable<GroupInfoModel> obsGroupInfo(String groupId) {
        return StoreFactory.get(GroupStore.class).obsGroupInfo(groupId);
    }

    /**
     * Picks one post by id from the group's pending posts. It emits null when the list is null or
     * the post is not present, and re-emits whenever any of the combined sources changes.
     */
    public static Observable<SocialItemUIModel<SocialItem>> obsPendingPost(final String groupId, final String postId) {
        return obsPendingPosts(groupId).map(new Func1<Collection<SocialItemUIModel<SocialItem>>, SocialItemUIModel<SocialItem>>() {
            @Override
            public SocialItemUIModel<SocialItem> call(Collection<SocialItemUIModel<SocialItem>> pendingPosts) {
                if (pendingPosts != null) {
                    for (SocialItemUIModel<SocialItem> post : pendingPosts) {
                        if (StringHelper.equals(post.socialItem.getId(), postId))
                            return post;
                    }
                }
                return null;
            }
        });
    }


    /**
     * Get pending posts belong to group id
     */
    public static Observable<Collection<SocialItemUIModel<SocialItem>>> obsPendingPosts(final String groupId) {
        // combineLatest emits nothing until the people map, the pending-post stream and the online
        // source have each emitted once. After that it rebuilds the list on every change to any of
        // them.
        Observable<Map<String, People>> obsPeople = PeopleHelper.obsOrgPeople();
        Observable<ImmutableSet<SocialItem>> obsSocialItems = StoreFactory.get(SocialStore.class).obsPendingPosts.map(new Func1<Map<String, ImmutableSet<SocialItem>>, ImmutableSet<SocialItem>>() {
            @Override
            public ImmutableSet<SocialItem> call(Map<String, ImmutableSet<SocialItem>> socialItems) {
                // Looks the group up in the map of pending posts by group id; a group with no
                // entry yields a null set.
                return socialItems.get(groupId);
            }
        });
        Observable<OnlineModel> obsSocialOnline = StoreFactory.get(NotificationStore.class).networkOnlineSource;

        return Observable.combineLatest(obsPeople, obsSocialItems, obsSocialOnline,
                new Func3<Map<String, People>, ImmutableSet<SocialItem>, OnlineModel, Collection<SocialItemUIModel<SocialItem>>>() {
                    @Override
                    public Collection<SocialItemUIModel<SocialItem>> call(Map<String, People> people, ImmutableSet<SocialItem> socialItems, OnlineModel online) {
                        // Returns null when the group has no pending set, but an empty list when
                        // it has items and none pass the check below. Callers can tell "nothing
                        // loaded" from "nothing left" this way.
                        ArrayList<SocialItemUIModel<SocialItem>> results = null;
                        if (socialItems != null) {
                            results = new ArrayList<>();
                            for (SocialItem item : socialItems) {
                                // An item is kept only if isPending is set and
                                // updateReference(people) returns true. Because of the
                                // short-circuit, updateReference is never called for items that
                                // are not pending.
                                if (item.isPending && item.updateReference(people)) {
                                    // Each kept item is wrapped with the latest online model; the
                                    // third argument is passed as null.
                                    results.add(new SocialItemUIModel<>(item, online, null));
                                }
                            }
                        }
                        return results;
                    }
                }
        );
    }

    /**
     * Approving PUTs and rejecting DELETEs, both to the same URL with the member id in the body.
     * On success the member leaves the local pending list either way, since it is no longer
     * pending after either decision.
     */
    public static void executePendingMemberAction(Context context, final boolean isApprove, final String groupId, final PendingMemberItem item) {
        if (NetworkMessageHelper.isShowOffline() || context == null)
            return;

        UIHelper.showWorkingProgress(context);
        String url = WebApiUrl.getPendingMemberActionUrl(groupId);
        String body = JsonHelper.getJsonString("memberId", item.memberId);

        (isApprove ? NetworkHelper.rxNetwork.put(url, body) : NetworkHelper.rxNetwork.delete(url, body))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HttpResult<String>>() {
                               @Override
                               public void call(HttpResult<String> result) {
                                   UIHelper.hideProgress();
                                   if (result.isSuccess()) {
                                       new DeletePendingMemberAction(groupId, item).start();
                                   } else
                                       SnackBarMessage.showGenericError();
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                UIHelper.hideProgress();
                            }
                        });
    }

    /**
     * The URL is built from the post id alone; groupId is used only to find the item in the local
     * store. Approving sends PUT and rejecting sends DELETE.
     */
    public static void executePendingPostAction(final Context context, final boolean isApprove, final String groupId, final SocialItem item, final Action0 callback) {
        if (NetworkMessageHelper.isShowOffline() || context == null)
            return;

        UIHelper.showWorkingProgress(context);
        String url = WebApiUrl.getPendingPostActionUrl(item.postId);

        (isApprove ? NetworkHelper.rxNetwork.put(url) : NetworkHelper.rxNetwork.delete(url))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HttpResult<String>>() {
                               @Override
                               public void call(HttpResult<String> result) {
                                   UIHelper.hideProgress();
                                   // Only on full success does the callback run after the pending
                                   // post is removed locally.
                                   if (result.isSuccess()) {
                                       new DeletePendingPostAction(groupId, item).start();
                                       if (callback != null)
                                           callback.call();
                                   } else if (result.isNotFound()) {
                                       new DeletePendingPostAction(groupId, item).start();
                                       if (isApprove)
                                           SnackBarMessage.showWarning("Oops... This post has been deleted!");
                                   } else
                                       SnackBarMessage.showGenericError();
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                UIHelper.hideProgress();
                            }
                        });
    }

    /**
     * Builds and shows the dialog at once. The last admin gets a notice with no cancel button and
     * no execute action attached, so confirming sends no request. Everyone else gets a Leave
     * action that calls leaveChannel with the logged-in user's id.
     */
    public static void executeLeaveChannel(final Context context, final String loginUserId, final Group group, boolean isAdmin, boolean isLastAdmin, int memberCount, final Action0 callback) {
        if (NetworkMessageHelper.isShowOffline() || context == null)
            return;

        ExecutingDialog dialog = new ExecutingDialog(context);
        dialog.setTitle("Leave Channel");
        if (isAdmin && isLastAdmin) {
            /* Leave channel without another admin */
            dialog.showCancel(false);
            dialog.setExecute("Okay");
            dialog.setDescription(Html.fromHtml(String.format(context.getResources().getString(R.string.leave_channel_last_admin), group.name)));
        } else {
            /*Show message for delete group alert*/
            dialog.setDescription(Html.fromHtml(String.format(context.getResources().getString(memberCount < 2 ? R.string.leave_channel_last_member : R.string.leave_channel_admin), group.name)));
            dialog.setExecute("Leave");
            dialog.setExecuteAction(new Action0() {
                @Override
                public void call() {
                    // The logged-in user id is sent as the member to remove, and the caller's
                    // callback runs only after the server confirms or reports not-found.
                    GroupHelper.leaveChannel(context, group, loginUserId, new Action0() {
                                @Override
                                public void call() {
                                    if (callback != null)
                                        callback.call();
                                }
                            }
                    );
                }
            });
        }
        dialog.show();
    }

    /**
     * A linear scan by member id; a null list means the user is not a member.
     */
    public static boolean containInGroup(List<GroupMember> values, String userId) {
        if (values == null)
            return false;

        for (GroupMember item : values) {
            if (StringHelper.equals(item.memberId, userId))
                return true;
        }
        return false;
    }

    /**
     * Always returns a new list, empty for a null input. It keeps member order and copies
     * duplicate and null ids as they are.
     */
    public static List<String> getMemberIds(List<GroupMember> values) {
        final List<String> memberIds = new ArrayList<>();
        if (values == null)
            return memberIds;

        for (GroupMember member : values) {
            memberIds.add(member.memberId);
        }
        return memberIds;
    }

    public static void setAlphaBackground(View view, int hexColor) {
        /*Set 50% background from @hexColor*/
        if (view == null)
            return;

        Drawable memberTypeDrawable = view.getBackground();
        if (memberTypeDrawable != null) {
            // Halves the alpha and keeps the RGB. For 0xFF336699, alpha 255 becomes round(127.5) =
            // 128, giving 0x80336699. The color is applied to the existing background drawable
            // with MULTIPLY, so the view needs a background for this to have any effect.
            int colorReplace = Color.argb(Math.round(Color.alpha(hexColor) * 0.5f), Color.red(hexColor), Color.green(hexColor), Color.blue(hexColor));
            memberTypeDrawable.setColorFilter(colorReplace, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Returns false for a null group or member list. Admins and moderators never need approval.
     * Everyone else, including users missing from the list, needs it only when the group settings
     * exist and isPostApproval is set.
     */
    public static boolean mustApprovePost(String loginUserId, Group model) {
        if (model == null)
            return false;

        if (model.memberList == null)
            return false;

        /*Check is admin or moderator? If yes, could be post without approval social */
        boolean isAdminOrModerator = false;
        for (GroupMember member : model.memberList) {
            if (StringHelper.equals(loginUserId, member.memberId)) {
                // The flag is reassigned on each matching entry, so if the user id appears twice,
                // the last entry's role decides.
                isAdminOrModerator = member.memberType == MemberType.Admin;
                isAdminOrModerator = isAdminOrModerator || member.memberType == MemberType.Moderator;
            }
        }

        if (isAdminOrModerator)
            return false;

        return model.settings != null && model.settings.isPostApproval;
    }
}
