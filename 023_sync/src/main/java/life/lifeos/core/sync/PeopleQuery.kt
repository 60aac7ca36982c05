package life.lifeos.core.sync

import life.lifeos.core.contracts.ContactSearchPage

/** Substring picking rules for the people pickers. */
object PeopleQuery {
    /** The shortest query, in code points, that needs a search. */
    const val searchFrom = 2

    /**
     * Counting code points makes one emoji, two UTF-16 chars, still too short to search.
     */
    fun needsSearch(query: String) = query.codePointCount(0, query.length) >=
        searchFrom

    /** Merges a search page's two sections, contacts before people. */
    fun found(page: ContactSearchPage): List<PersonChoice> =
        page.contacts.map(PersonChoice::of) + page.people.map(PersonChoice::of)

    /** Keeps the entries matching the lowercased query without a leading `@`; the empty term shows all. */
    fun filtered(book: List<PersonChoice>, query: String): List<PersonChoice> {
        // Only one leading `@` goes, so a query of just "@" shows the whole book.
        val term = query.lowercase().removePrefix("@")
        return if (term.isEmpty()) book else book.filter { it.matches(term) }
    }
}
