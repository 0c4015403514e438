/*
 * Lists six kinds of article, from plain websites to several video hosts.
 */
package drataren.workmates.kotlin.feed.model

enum class ArticleType {
    Website,
    Image,
    YoutubeVideo,
    VimeoVideo,
    VevoVideo,
    Giphy
}
