/*
 * Serializable paragraph block for AnswerUiLayoutBlock, holding one required "text" string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class AnswerUiLayoutBlockParagraph(
    @SerialName("text")
    val text: String,
) : AnswerUiLayoutBlock
