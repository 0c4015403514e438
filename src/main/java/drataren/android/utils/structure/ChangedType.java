/*
 * Tags a ChangedSet or ChangeInfo with the way its items changed.
 */
package drataren.android.utils.structure;

public enum ChangedType {
    INIT,
    ADDED,
    UPDATED,
    REMOVED
}
