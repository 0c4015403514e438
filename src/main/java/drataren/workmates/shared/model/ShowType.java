package drataren.workmates.shared.model;

/**
 * What a list screen shows.
 */
public enum ShowType {
    LOADING, LIST, NO_INTERNET, EMPTY, EMPTY_SEARCH
}
