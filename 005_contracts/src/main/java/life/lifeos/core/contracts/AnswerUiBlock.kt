/*
 * Sealed block type for answer UIs, serialized through AnswerUiBlockSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = AnswerUiBlockSerializer::class)
public sealed interface AnswerUiBlock {
    /**
     * Holds the raw JSON of a block that no known variant matched.
     */
    public data class Unknown(val raw: JsonElement) : AnswerUiBlock
}
