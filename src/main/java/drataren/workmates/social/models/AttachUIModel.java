/*
 * Immutable snapshot of which attachment kinds a post being composed carries: a GIF, an image and
 * an article, each a separate flag set once at construction.
 */
package drataren.workmates.social.models;

/**
 * Which kinds of attachment a post being written holds.
 */
public class AttachUIModel {
    public final boolean isGifAttached;
    public final boolean hasImageAttached;
    public final boolean hasArticleAttached;

    public AttachUIModel(boolean isGifAttached, boolean hasImageAttached, boolean hasArticleAttached) {
        this.isGifAttached = isGifAttached;
        this.hasImageAttached = hasImageAttached;
        this.hasArticleAttached = hasArticleAttached;
    }
}
