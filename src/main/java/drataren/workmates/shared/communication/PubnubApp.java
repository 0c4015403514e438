/*
 * Keeps one real-time PubNub connection for the signed-in employee and turns its messages into app
 * actions. start builds a context that subscribes to a network-wide presence channel and three
 * per-employee timeline channels; incoming timeline events and join or leave notices are each
 * mapped to action objects that are started at once. The static methods share a single instance
 * guarded by the class lock, and stop or a new start shuts the previous connection down before it
 * is dropped.
 */
package drataren.workmates.shared.communication;

import com.google.gson.FieldNamingPolicy;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;
import com.pubnub.api.PubnubException;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.home.action.SyncUnSeenNotificationAction;
import drataren.workmates.kotlin.share.action.AddPresenceAction;
import drataren.workmates.kotlin.share.action.UpdatePresenceAction;
import drataren.workmates.notification.models.TimelineEvent;
import drataren.workmates.notification.store.actions.UpdateOnlineAction;
import drataren.workmates.people.store.actions.RealTimeNewItemAction;
import drataren.workmates.people.store.actions.RealTimeStatusAction;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.social.actions.RealTimeSyncPostAction;
import drataren.workmates.social.comment.store.actions.RealTimeDeleteCommentAction;
import drataren.workmates.social.comment.store.actions.RealTimeLikeCommentAction;
import drataren.workmates.social.comment.store.actions.RealTimeSyncCommentAction;
import drataren.workmates.social.timeline.store.actions.RealTimeDeleteSocialAction;
import drataren.workmates.social.timeline.store.actions.RealTimeReactAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PubnubApp
{
    //<editor-fold desc="Static">
    private static PubNubContext _instance;
    /**
     * Calling start again with other ids first unsubscribes and shuts down the old context, so two
     * connections never stay subscribed at once.
     */
    public synchronized static void start(String networkId, String employeeId)
    {
        if (_instance != null)
        {
            _instance.unregister();
        }

        _instance = new PubNubContext(networkId, employeeId);
    }

    /**
     * A no-op before start or after stop, as are subscribeOnline and stop.
     */
    public synchronized static void reconnect()
    {
        if (_instance != null)
        {
            _instance.reconnect();
        }
    }

    public synchronized static void subscribeOnline()
    {
        if (_instance != null)
        {
            _instance.getUserOnline();
        }
    }

    /**
     * Clearing the reference means later reconnect or subscribeOnline calls do nothing until start
     * runs again.
     */
    public synchronized static void stop()
    {
        if (_instance != null)
        {
            _instance.unregister();
            _instance = null;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Private class">
    private static class PubNubContext
    {
        //<editor-fold desc="Private fields">
        private volatile Pubnub _pubNub;
        /**
         * Set to false by unregister so the heartbeat error handler stops resubscribing a client
         * that was shut down on purpose.
         */
        private volatile boolean _isConnected = true;
        private String _presenceChannel;
        private String _timeLineChannel;
        private String _postSettingChannel;
        private String _groupTimelineChannel;
        //</editor-fold>

        //<editor-fold desc="Constructor">
        private PubNubContext(String networkId, String employeeId)
        {
            // Channel names are fixed here and reused by unregister, so a context always
            // unsubscribes exactly the channels it joined.
            _presenceChannel = String.format("Online-%s", networkId);
            _timeLineChannel = String.format("timeline-%s", employeeId);
            _postSettingChannel = String.format("post-settings-%s", employeeId);
            _groupTimelineChannel = String.format("groupfeed-timeline-%s", employeeId);

            _pubNub = new Pubnub("YOUR_PUBNUB_PUBLISH_KEY", "YOUR_PUBNUB_SUBSCRIBE_KEY");
            // When the property is set it is split at the last dot, so "host.example.com" gives
            // origin "host.example" and domain "com"; a value without a dot makes lastIndexOf
            // return -1 and substring throw.
            String origin = System.getProperty("pubnub.origin");
            if (origin != null)
            {
                _pubNub.setCacheBusting(false);
                _pubNub.setOrigin(origin.substring(0, origin.lastIndexOf('.')));
                _pubNub.setDomain(origin.substring(origin.lastIndexOf('.') + 1));
            }
            _pubNub.setHeartbeat(140, new Callback()
            {
                @Override
                public void successCallback(String channel, Object message)
                {
                    super.successCallback(channel, message);
                }

                @Override
                public void errorCallback(String channel, PubnubError error)
                {
                    super.errorCallback(channel, error);
                    // Copied to a local because unregister may null the volatile field on another
                    // thread between the check and the call.
                    Pubnub pubNub = _pubNub;
                    if (_isConnected && pubNub != null)
                    {
                        pubNub.disconnectAndResubscribe();
                    }
                }
            });

            // The interval of 120 stays below the heartbeat value of 140 set above, so a beat is
            // sent before that period runs out.
            _pubNub.setHeartbeatInterval(120);
            _pubNub.setResumeOnReconnect(true);
            _pubNub.setMaxRetries(500);
            _pubNub.setSubscribeTimeout(20000);
            // The uuid is the employee id, which is why hereNow uuids and presence events below
            // can be used directly as employee ids.
            _pubNub.setUUID(employeeId);

            // Presence is subscribed and its state set before the timeline channels, and the
            // current online list is fetched last, once all subscriptions are requested.
            _subscribeForPresence(employeeId);
            _subscribeForTimeline(_timeLineChannel);
            _subscribeForTimeline(_postSettingChannel);
            _subscribeForTimeline(_groupTimelineChannel);
            _registerPresence();
            getUserOnline();
        }
        //</editor-fold>

        //<editor-fold desc="Public methods">
        public void reconnect()
        {
            // Drops and re-establishes the current subscriptions without changing the channel set.
            if (_pubNub != null)
            {
                _pubNub.disconnectAndResubscribe();
            }
        }

        /**
         * Safe to call twice: the second call finds _pubNub null and only resets the flags again.
         */
        public void unregister()
        {
            if (_pubNub != null)
            {
                // Unsubscribes all four channels named in the constructor, then presence on the
                // network channel, before shutdown releases the client.
                _pubNub.unsubscribe(new String[]{_presenceChannel, _timeLineChannel, _postSettingChannel, _groupTimelineChannel});
                _pubNub.unsubscribePresence(_presenceChannel);
                _pubNub.shutdown();
            }

            _isConnected = false;
            _pubNub = null;
        }

        /**
         * Asks who is currently on the presence channel and replaces nothing locally itself;
         * results go out through two actions.
         */
        public void getUserOnline()
        {
            if (_pubNub != null)
            {
                _pubNub.hereNow(_presenceChannel, new Callback()
                {
                    @Override
                    public void successCallback(String channel, Object message)
                    {
                        try
                        {
                            // The response is expected to be a JSONObject with a "uuids" array; a
                            // different shape throws ClassCastException, which this catch does not
                            // handle.
                            JSONArray array = ((JSONObject) message).getJSONArray("uuids");
                            List<String> onlineUserList = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++)
                            {
                                onlineUserList.add(array.getString(i));
                            }

                            // The leave list is passed as null here because hereNow only reports
                            // who is present, unlike the presence handler, which sends both lists.
                            new UpdateOnlineAction(onlineUserList, null).start();
                            new UpdatePresenceAction(onlineUserList).start();
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void errorCallback(String channel, PubnubError error)
                    {
                    }
                });
            }
        }
        //</editor-fold>

        //<editor-fold desc="Private methods">
        private void _subscribeForPresence(String employeeId)
        {
            try
            {
                // The callback is empty: presence data arrives through the presence registration,
                // not through this subscription.
                _pubNub.subscribe(_presenceChannel, new Callback()
                {
                });

                // Attaches {"employeeId": id} as the state of this uuid on the presence channel.
                JSONObject state = new JSONObject().put("employeeId", employeeId);
                _pubNub.setState(_presenceChannel, employeeId, state, new Callback()
                {
                });
            }
            catch (PubnubException | JSONException e)
            {
                e.printStackTrace();
            }
        }

        private void _subscribeForTimeline(String channel)
        {
            try
            {
                _pubNub.subscribe(channel, _getTimelineCallback());
            }
            catch (PubnubException e)
            {
                e.printStackTrace();
            }
        }

        private void _registerPresence()
        {
            try
            {
                // Each join, leave or timeout event on the presence channel is turned into one
                // online update and one presence update for a single employee.
                _pubNub.presence(_presenceChannel, new Callback()
                {
                    @Override
                    public void successCallback(String channel, Object message)
                    {
                        try
                        {
                            JSONObject presenceObj = ((JSONObject) message);
                            String employeeId = presenceObj.getString("uuid");

                            List<String> joinList = new ArrayList<>();
                            List<String> leaveList = new ArrayList<>();
                            String action = presenceObj.getString("action");
                            // For {"action":"timeout","uuid":"e7"}, isJoinEvent is false, so e7
                            // goes to the leave list and AddPresenceAction gets (e7, false); a
                            // timeout is handled like a leave.
                            boolean isJoinEvent = action.equals("join");
                            // Any action other than join, leave or timeout returns here without
                            // starting an action.
                            if (!isJoinEvent && !action.equals("leave") && !action.equals("timeout"))
                            {
                                return;
                            }
                            if (isJoinEvent)
                            {
                                joinList.add(employeeId);
                            }
                            else
                            {
                                leaveList.add(employeeId);
                            }

                            // One of the two lists is always empty, never null, unlike the hereNow
                            // path.
                            new UpdateOnlineAction(joinList, leaveList).start();
                            new AddPresenceAction(employeeId, isJoinEvent).start();
                        }
                        catch (JSONException e)
                        {
                            //ignore
                        }
                    }

                    @Override
                    public void errorCallback(String channel, PubnubError error)
                    {
                        //ignore
                    }
                });
            }
            catch (PubnubException e)
            {
                //ignore
            }
        }

        /**
         * Returns a new callback on each call, so each of the three timeline channels gets its own
         * instance with the same handling.
         */
        private Callback _getTimelineCallback()
        {
            return new Callback()
            {
                @Override
                public void successCallback(String channel, Object message)
                {
                    JSONObject object = null;
                    // Messages that are not JSON objects, such as plain strings or arrays, are
                    // ignored.
                    if (message instanceof JSONObject)
                    {
                        object = (JSONObject) message;
                    }

                    if (object == null)
                    {
                        return;
                    }

                    // UPPER_CAMEL_CASE maps Java field eventType to the JSON key "EventType", so
                    // the payload must use capitalised keys to fill the fields.
                    final TimelineEvent evt = JsonHelper.deSerialize(TimelineEvent.class, object.toString(), null, FieldNamingPolicy.UPPER_CAMEL_CASE);
                    // The null check is required because switching on a null enum throws
                    // NullPointerException.
                    if (evt == null || evt.eventType == null)
                    {
                        return;
                    }

                    // Event types with no case here fall through without any action.
                    switch (evt.eventType)
                    {
                        // New content and new comments also resync the unseen notification count,
                        // as does a new reaction; deletions and likes do not.
                        case NewContent:
                            new RealTimeNewItemAction(evt.groupId).start();
                            new SyncUnSeenNotificationAction().start();
                            break;

                        case PostDeleted:
                            new RealTimeDeleteSocialAction(evt.groupId, evt.postId).start();
                            break;

                        case CommentCreated:
                            new RealTimeSyncCommentAction(evt.groupId, evt.postId, -1, true, false).start();
                            new SyncUnSeenNotificationAction().start();
                            break;

                        case CommentDeleted:
                            new RealTimeDeleteCommentAction(evt.groupId, evt.postId, evt.commentId).start();
                            break;

                        // Likes and unlikes share one action, differing only in the boolean that
                        // says whether the like was added.
                        case LikeCreated:
                            new RealTimeLikeCommentAction(evt.postId, evt.commentId, true).start();
                            break;

                        case LikeDeleted:
                            new RealTimeLikeCommentAction(evt.postId, evt.commentId, false).start();
                            break;

                        // A created reaction also resyncs unseen notifications, while a deleted
                        // one only updates the post's reactions.
                        case PostReactionCreated:
                            new SyncUnSeenNotificationAction().start();
                            new RealTimeReactAction(evt.groupId, evt.postId, evt.assignedReactions).start();
                            break;

                        case PostReactionDeleted:
                            new RealTimeReactAction(evt.groupId, evt.postId, evt.assignedReactions).start();
                            break;

                        case StatusUpdated:
                            new RealTimeStatusAction(evt.employeeId, evt.status).start();
                            break;

                        case PostSettingsChanged:
                            new RealTimeSyncPostAction(evt.groupId, evt.postId).start();
                            break;
                    }
                }

                @Override
                public void successCallback(String channel, Object message, String timetoken)
                {
                    super.successCallback(channel, message, timetoken);
                }

                @Override
                public void connectCallback(String channel, Object message)
                {
                    super.connectCallback(channel, message);
                }

                @Override
                public void disconnectCallback(String channel, Object message)
                {
                    super.disconnectCallback(channel, message);
                }

                @Override
                public void errorCallback(String channel, PubnubError error)
                {
                    //ignore
                }
            };
        }
        //</editor-fold>
    }
    //</editor-fold>
}
