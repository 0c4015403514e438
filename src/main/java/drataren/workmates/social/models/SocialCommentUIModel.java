/*
 * Combines a comment with its author and the people it mentions. It derives one lastChanged from
 * all of them, so change detection notices an update to any of them. Equality and hashing use only
 * the wrapped comment.
 */
package drataren.workmates.social.models;

import java.util.Collection;
import java.util.Date;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.android.utils.helper.DateHelper;
import drataren.workmates.people.models.People;

/**
 * A comment with its author and the people it mentions. allowAction is false when the viewer may
 * not act on it (a group post the viewer has not joined).
 */
public class SocialCommentUIModel extends DetectableChangeEntity {
    public final SocialComment comment;
    public final People people;
    public final Collection<People> taggedEmployees;
    public final boolean allowAction;

    public SocialCommentUIModel(SocialComment comment, People people, Collection<People> taggedEmployees) {
        this(comment, people, taggedEmployees, true);
    }

    public SocialCommentUIModel(SocialComment comment, People people, Collection<People> taggedEmployees, boolean allowAction) {
        this.comment = comment;
        this.people = people;
        this.taggedEmployees = taggedEmployees;
        this.allowAction = allowAction;
        // The newest timestamp wins, and a missing author passes null. For example, a comment
        // changed at 10:00, an author at 11:00 and one tagged person at 09:00 give 11:00.
        Date changed = DateHelper.max(comment.lastChanged, people != null ? people.lastChanged : null);
        // taggedEmployees is iterated directly, so it must not be null.
        for (People tagged : taggedEmployees) changed = DateHelper.max(changed, tagged.lastChanged);
        lastChanged = changed;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SocialCommentUIModel && comment.equals(((SocialCommentUIModel) obj).comment);
    }

    @Override
    public int hashCode() {
        return comment.hashCode();
    }
}
