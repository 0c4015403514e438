package drataren.workmates.social.models;

import drataren.workmates.account.model.MessageModel;
import drataren.workmates.social.models.item.SocialItem;

/**
 * Result of confirming a mandatory-read post: the updated post, or the server's message.
 */
public class ConfirmModel {
    public final SocialItem socialItem;
    public final MessageModel messageModel;

    public ConfirmModel(SocialItem socialItem, MessageModel messageModel) {
        this.socialItem = socialItem;
        this.messageModel = messageModel;
    }
}
