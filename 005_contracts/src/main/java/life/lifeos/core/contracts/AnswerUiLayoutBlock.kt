package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Sealed layout block. Block types that are not known here
 * are kept as [Unknown] with their raw JSON.
 */
@Serializable(with = AnswerUiLayoutBlockSerializer::class)
sealed interface AnswerUiLayoutBlock {
    /**
     * raw is a JsonElement, so unrecognised blocks are kept without a fixed schema.
     */
    data class Unknown(val raw: JsonElement) : AnswerUiLayoutBlock
}
