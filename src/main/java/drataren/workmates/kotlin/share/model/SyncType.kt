/*
 * Three sync modes. Their ordinals follow declaration order, so reordering the constants changes
 * their ordinal values.
 */
package drataren.workmates.kotlin.share.model

enum class SyncType {
    LATEST, MORE, CHANGED
}
