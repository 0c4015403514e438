package drataren.workmates.social.models;

import java.io.Serializable;

/**
 * A poll answer as sent when creating or editing a post.
 */
public class PollAnswerModel implements Serializable {
    public String id;
    public String content;
    public int sortIndex;
}
