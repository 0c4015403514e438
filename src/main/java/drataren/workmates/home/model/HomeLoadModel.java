package drataren.workmates.home.model;

/**
 * Which home widgets are loading.
 */
public class HomeLoadModel {
    public boolean announce;
    public boolean kudos;
    public boolean post;
    public boolean event;
    public boolean homeEvent;
}
