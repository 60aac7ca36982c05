package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Intent behind a reply suggestion. Unrecognised incoming values round-trip losslessly
 * via [Unknown].
 */
@Serializable(with = ReplySuggestionIntentSerializer::class)
sealed interface ReplySuggestionIntent {

    /** Open-enum escape hatch; [raw] preserves the unrecognised wire value verbatim. */
    data class Unknown(val raw: JsonElement) : ReplySuggestionIntent

    companion object {
    }
}
