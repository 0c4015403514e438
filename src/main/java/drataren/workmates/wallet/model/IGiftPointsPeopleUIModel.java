package drataren.workmates.wallet.model;

/**
 * What the gift recipient picker's header controls ask of the screen that hosts them.
 */
public interface IGiftPointsPeopleUIModel {
    void quit();

    void search(String value);

    boolean getSearching();

    void setSearching(boolean value);
}
