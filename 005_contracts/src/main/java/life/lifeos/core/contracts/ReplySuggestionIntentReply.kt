/*
 * Suggestion variant that carries only the reply text.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class ReplySuggestionIntentReply(
    val text: String,
) : ReplySuggestionIntent
