/*
 * Holds the retry callbacks for the people and messages sections.
 */
package life.lifeos.feature.telegram.search

internal class SearchRetries(
    val people: () -> Unit,
    val messages: () -> Unit
)
