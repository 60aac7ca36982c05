/*
 * Immutable value holding a Double before value, a loading flag that defaults to false and an
 * optional failure message that defaults to null.
 */
package life.lifeos.feature.telegramchat.model

data class SearchMore(
    val before: Double,
    val loading: Boolean = false,
    val failure: String? = null,
)
