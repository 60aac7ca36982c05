/*
 * Holds one reply suggestion: an id, a label, an intent and an optional icon.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Icon defaults to null, so decoding accepts input without it; icon and intent use custom
 * serializers.
 */
@Serializable
public data class ReplySuggestion(
  @Serializable(with = ReplySuggestionIconSerializer::class) val icon: ReplySuggestionIcon? = null,
  val id: String,
  @Serializable(with = ReplySuggestionIntentSerializer::class) val intent: ReplySuggestionIntent,
  val label: String,
)
