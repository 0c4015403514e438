package drataren.workmates.social.models;

/**
 * Body of an event attendance request, e.g. "Attending".
 */
public class GoingEventModel {
    public String action;

    public GoingEventModel(String action) {
        this.action = action;
    }
}
