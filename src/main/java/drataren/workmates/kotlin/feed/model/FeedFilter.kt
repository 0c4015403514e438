package drataren.workmates.kotlin.feed.model

import drataren.workmates.kotlin.share.model.FilterModel

/**
 * Post types, people scopes and search text of the feed. Any of them makes the feed a search,
 * whose results are kept apart from the main list.
 */
class FeedFilter : FilterModel() {
    var types: List<String> = ArrayList()
        private set
    var scopes: List<String> = ArrayList()
        private set
    var search: String? = null
        private set

    override val isSearch: Boolean
        get() = hasSearch() || types.isNotEmpty() || scopes.isNotEmpty()

    fun hasSearch(): Boolean = !search.isNullOrEmpty()

    fun updateTypes(list: List<String>) {
        types = ArrayList(list)
    }

    fun updateScopes(list: List<String>) {
        scopes = ArrayList(list)
    }

    fun updateSearch(value: String?) {
        search = value
    }
}
