/*
 * UI model for composing a kudos post. It extends the general post model, marks the entity's
 * content type as a kudos post, and keeps the chosen badge, recipient ids and points alongside it.
 */
package drataren.workmates.kudos.models;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import drataren.android.utils.helper.StringHelper;
import drataren.workmates.R;
import drataren.workmates.social.models.PostUIModel;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.ContentType;

public class KudosPostUIModel extends PostUIModel {

    protected final ArrayList<String> givenPeopleIds;
    protected KudosBadge kudosBadge;

    public KudosPostUIModel(ApiSocialItem apiSocialItem, Context context, int source) {
        super(apiSocialItem, context, source);
        givenPeopleIds = new ArrayList<>();
        entity.contentType = ContentType.KudosPost;
        iconHighlightColor = ContextCompat.getColor(context, R.color.white);
    }

    @Override
    public boolean isDirty() {
        // A kudos post counts as dirty only when its content text is non-empty and the base model
        // also reports changes.
        return !StringHelper.isEmpty(entity.content) && super.isDirty();
    }

    public void setKudosBadge(KudosBadge kudosBadge) {
        // A null badge is ignored, so the badge chosen earlier stays in place.
        if (kudosBadge != null) {
            this.kudosBadge = kudosBadge;
        }
    }

    public void setGivenPeopleIds(List<String> peopleIds) {
        // Replaces the recipients rather than appending to them. A null list simply empties them.
        givenPeopleIds.clear();
        if (peopleIds != null) {
            givenPeopleIds.addAll(peopleIds);
        }
    }

    public void setKudosModel(List<String> peopleIds, KudosBadge kudosBadge) {
        setGivenPeopleIds(peopleIds);
        setKudosBadge(kudosBadge);
    }

    public ArrayList<String> getGivenPeopleIds() {
        // Returns the internal list itself, so changes made by callers alter this model.
        return givenPeopleIds;
    }

    public KudosBadge getKudosBadge() {
        return kudosBadge;
    }

    protected int points;

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
