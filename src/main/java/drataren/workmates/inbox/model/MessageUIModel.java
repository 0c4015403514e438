/*
 * Wraps a MessageItem with the sender's People record, invite ids and derived display flags for a
 * recycler view list. The constructor resolves a non-null MessageInfo and picks a nickname. It
 * also sets lastChanged to the later of the message and people change times, so change detection
 * sees updates to either. Equality and hash delegate to the wrapped item, so two models for the
 * same message compare equal even when their people data differ.
 */
package drataren.workmates.inbox.model;

import java.util.Collection;
import java.util.Date;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.android.utils.helper.DateHelper;
import drataren.workmates.inbox.business.InboxHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.DateTimeHelper;

public class MessageUIModel extends DetectableChangeEntity {
    public final MessageItem item;
    public final People people;
    public final Collection<String> invites;
    public final MessageInfo info;
    public final String nickName;
    public final Boolean isSurvey;

    public boolean isActiveUser;
    public boolean isGuestMessage;
    public boolean isGif;
    public boolean isFile;

    public MessageUIModel(MessageItem item, People people, Collection<String> invites, boolean isSurvey) {
        this.item = item;
        this.people = people;
        this.invites = invites;
        this.isSurvey = isSurvey;
        // Substitutes an empty MessageInfo so the type checks below and isSystemMessage never
        // dereference null.
        this.info = item.messageInfo == null ? new MessageInfo() : item.messageInfo;
        // Prefers the directory short name; without a People record it reads the sender name
        // stored on the message, which requires sentBy to be non-null.
        this.nickName = people != null ? people.getShortName() : item.sentBy.name;
        this.isGif = this.info.type == MessageType.GIF;
        this.isFile = this.info.type == MessageType.FILE;
        // Without a People record the current time is used, so the model counts as freshly changed
        // on every rebuild.
        this.lastChanged = DateHelper.max(
                item.lastChanged,
                people == null ? new Date() : people.lastChanged
        );
    }

    public Date getLocalSentDate() {
        // sentAt is treated as UTC and converted to local time for display.
        return DateTimeHelper.utcToLocal(item.sentAt);
    }

    /**
     * JOIN, RENAME and INACTIVE are system messages; GIF, FILE, SURVEY and a null type are not.
     */
    public boolean isSystemMessage() {
        return info.type == MessageType.JOIN
                || info.type == MessageType.RENAME
                || info.type == MessageType.INACTIVE;
    }

    public String getSystemMessage(String currentUserId) {
        return InboxHelper.getMessageText(item, currentUserId, invites);
    }

    @Override
    public int hashCode() {
        return item.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        MessageUIModel compare = obj instanceof MessageUIModel ? (MessageUIModel) obj : null;
        return compare != null && this.item.equals(compare.item);
    }
}
