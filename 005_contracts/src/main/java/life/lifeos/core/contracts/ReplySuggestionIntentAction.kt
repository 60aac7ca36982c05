/*
 * Suggested action of a given kind, with an artifact id that may be absent and defaults to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class ReplySuggestionIntentAction(
    val artifactId: String? = null,
    @Serializable(ReplySuggestionActionKindSerializer::class)
    val kind: ReplySuggestionActionKind,
) : ReplySuggestionIntent
