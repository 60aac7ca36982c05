/*
 * Sealed action type for answer UIs, serialized through AnswerUiActionSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = AnswerUiActionSerializer::class)
public sealed interface AnswerUiAction {
    /**
     * Holds the raw JSON of an action that no known variant matched.
     */
    public data class Unknown(val raw: JsonElement) : AnswerUiAction
}
