/*
 * UI state for editing an availability status post, keeping original and edited copies of the
 * content, create-post flag and leave event on top of PostUIModel. isDirty treats any difference
 * between those pairs as a change, as well as any attached images, tagged people, feeling, GIF or
 * check-in.
 */
package drataren.workmates.social.models;

import android.content.Context;

import java.util.Map;

import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.calendar.models.CalendarLeaveEvent;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.ContentType;

public class StatusUIModel extends PostUIModel {
    public boolean isCreatePost = true;
    public boolean originalCreatePost = true;
    public boolean isOnline = true;
    public boolean isContentSafe = true;
    public boolean isCoverExpanded = true;

    public Map<String, People> peopleMap;
    public CalendarLeaveEvent originalEvent;
    public CalendarLeaveEvent editingEvent;
    public String originalContent;

    public StatusUIModel(ApiSocialItem socialItem, Context context, int redirectActivityId) {
        super(socialItem, context, redirectActivityId);
        entity.contentType = ContentType.AvailabilityStatusPost;                // always post type
    }

    @Override
    public boolean isDirty() {
        // originalEvent and editingEvent must both be set before this runs, or reading their
        // status throws NullPointerException.
        return !StringHelper.equals(originalContent, entity.content)
                || originalCreatePost != isCreatePost
                || originalEvent.status != editingEvent.status
                || !editingEvent.rangeEqual(originalEvent)
                || !CollectionHelper.isEmpty(_attachImages)
                || hasTaggedPeople()
                || hasFeeling()
                || isGifAttached()
                || hasCheckIn();
    }
}
