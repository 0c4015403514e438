/*
 * Serializable bag of nullable article fields: text, two URLs, image dimensions, an ArticleType
 * and a parse result string.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable

class ArticleDetail : Serializable{
    var title: String? = null
    var summary: String? = null
    var imageUrl: String? = null
    var articleUrl: String? = null
    /**
     * Both dimensions are nullable, so null means unset rather than zero.
     */
    var imageWidth: Int? = null
    var imageHeight: Int? = null
    var type: ArticleType? = null
    var parseResult: String? = null
}
