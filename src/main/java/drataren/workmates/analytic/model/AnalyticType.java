package drataren.workmates.analytic.model;

/**
 * The app area a usage metric belongs to; its name is sent as the metric type.
 */
public enum AnalyticType {
    General, Dashboard, Feed, People, Task, Inbox, Channels, Calendar, Notifications, Favourites, Settings, Share, Invite
}
