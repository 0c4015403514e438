/*
 * A plain bag of mutable flags and a share type, passed to feed view holders when they are
 * constructed.
 */
package drataren.workmates.kotlin.feed.ui.holder

class ExtraFeedHolder {
    var hasAttachment = false
    var showReact = true
    var shareType: Int = 0
    var isStatic = false
    var hasMedia = false
    var emptyShare = false
    var hasShare = false
    var hasArticle = false
    var hasGifArticle = false
    var hasBundle = false
    var hasThankCongrats = false
}
