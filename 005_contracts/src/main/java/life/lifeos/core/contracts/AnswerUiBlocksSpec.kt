/*
 * Describes one answer's UI as content blocks plus an optional layout and a version.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault keeps version in the JSON even at its default of 1.
 */
@Serializable
data class AnswerUiBlocksSpec(
    @SerialName("blocks") val blocks: List<AnswerUiBlock>,
    @SerialName("layout") val layout: List<AnswerUiLayoutBlock>? = null,
    @SerialName("version") @EncodeDefault val version: Long = 1,
)
