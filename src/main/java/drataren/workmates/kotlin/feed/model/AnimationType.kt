/*
 * Enumerates four animation kinds and adds no behaviour of its own.
 */
package drataren.workmates.kotlin.feed.model

enum class AnimationType {
    RedPanda,
    Shark,
    Lion,
    Quokka
}
