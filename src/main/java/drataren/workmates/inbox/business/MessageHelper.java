/*
 * Builds outgoing MessageItems and checks whether a text is a single emoji. Typed messages carry a
 * MessageInfo serialized into data, plus the fields MessageContext's send paths read: rename for
 * RENAME, joinIds for JOIN, and filePath with messageInfo for FILE.
 */
package drataren.workmates.inbox.business;

import android.text.TextUtils;

import java.util.List;

import drataren.workmates.inbox.model.MessageInfo;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.model.MessageType;
import drataren.workmates.shared.model.FileInfo;
import drataren.workmates.shared.utilities.JsonHelper;

public class MessageHelper
{
    public static boolean isOneEmojiIcon(String text)
    {
        // Strings longer than two chars are rejected first, so at most one surrogate pair can
        // pass.
        if (text == null || text.length() > 2) return false;

        if (text.length() == 1)
        {
            char temp = text.charAt(0);
            if ((temp > '\u20A0' && temp < '\u32ff') || (temp > 126976 && temp < 131071) || (temp > 1041637 && temp < 1041646))
            {
                return true;
            }

            return false;
        }

        // For two chars, each must be a surrogate half, so one pair forming one code point passes.
        // An empty string meets neither check and returns true.
        for (int i = 0; i < text.length(); ++i)
        {
            char chr = text.charAt(i);
            if (!Character.isHighSurrogate(chr) && !Character.isLowSurrogate(chr) && !Character.isSurrogate(chr))
            {
                return false;
            }
        }

        return true;
    }

    public static MessageItem getMessage(String message, String sendBy)
    {
        return new MessageItem(sendBy, message);
    }

    public static MessageItem getRenameMessage(String sendBy, String title)
    {
        MessageInfo messageInfo = new MessageInfo(MessageType.RENAME);
        messageInfo.data = title;
        MessageItem temp = new MessageItem(null, sendBy, JsonHelper.serialize(messageInfo));
        temp.type = MessageType.RENAME;
        temp.rename = title;
        return temp;
    }

    public static MessageItem getInviteMessage(String sendBy, List<String> joinIds)
    {
        // For example, ["a","b"] becomes "a,b"; a null list leaves data null.
        String joinIdData = joinIds != null ? TextUtils.join(",", joinIds) : null;
        MessageInfo messageInfo = new MessageInfo(MessageType.JOIN);
        messageInfo.data = joinIdData;
        MessageItem temp = new MessageItem(null, sendBy, JsonHelper.serialize(messageInfo));
        temp.type = MessageType.JOIN;
        temp.joinIds = joinIds;
        return temp;
    }

    public static MessageItem getGifMessage(String sendBy, String url, int width, int height)
    {
        MessageInfo messageInfo = new MessageInfo(MessageType.GIF);
        messageInfo.url = url;
        messageInfo.width = width;
        messageInfo.height = height;
        MessageItem temp = new MessageItem(null, sendBy, JsonHelper.serialize(messageInfo));
        temp.type = MessageType.GIF;
        return temp;
    }

    public static MessageItem getFileMessage(String sendBy, String path, String fileName, String fileType, int width, int height)
    {
        MessageInfo messageInfo = new MessageInfo(MessageType.FILE);
        messageInfo.mime = fileType;
        messageInfo.width = width;
        messageInfo.height = height;
        // The MessageInfo object is kept beside its JSON because the file upload later sets its
        // resource and serializes it again.
        MessageItem message = new MessageItem(null, sendBy);
        message.data = JsonHelper.serialize(messageInfo);
        message.messageInfo = messageInfo;
        message.fileInfo = new FileInfo();
        message.fileInfo.name = fileName;
        message.type = MessageType.FILE;
        message.filePath = path;
        return message;
    }
}
