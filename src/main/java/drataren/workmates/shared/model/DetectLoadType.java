package drataren.workmates.shared.model;

/**
 * Which part of a list to load: the newest items, the next page, or the changes.
 */
public enum DetectLoadType {
    LATEST, MORE, CHANGE
}
