package drataren.workmates.kudos.models;

/**
 * What the people picker's header controls ask of the screen that hosts them.
 */
public interface IKudosPeopleUIModel {
    void quit();

    void giveKudos();

    void search(String keyword);

    boolean getSearching();

    void setSearching(boolean isSearching);
}
