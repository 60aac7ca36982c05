/*
 * Holds an optional label, search text and paging cursor, each defaulting to null.
 */
package life.lifeos.feature.mail

public data class ThreadQuery(
    val label: String? = null,
    val search: String? = null,
    val cursor: String? = null,
)
