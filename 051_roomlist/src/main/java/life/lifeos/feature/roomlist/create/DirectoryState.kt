/*
 * Picks the people listing to show for the current query, from either a matching search result or
 * the locally filtered book.
 */
package life.lifeos.feature.roomlist.create

import life.lifeos.core.sync.PeopleQuery

data class DirectoryState(
    val query: String = "",
    val book: PeopleListing = PeopleListing.Loading,
    val found: Pair<String, PeopleListing>? = null,
) {
    val searching: Boolean get() = PeopleQuery.needsSearch(query)
    val listing: PeopleListing
        get() = when {
            // A result stored for an older query is ignored, so Loading shows until the matching
            // one arrives.
            searching -> found?.takeIf { it.first == query }?.second ?: PeopleListing.Loading
            book is PeopleListing.Ready -> book.people?.let {
                PeopleListing.Ready(PeopleQuery.filtered(it, query))
            } ?: book
            else -> book
        }
}
