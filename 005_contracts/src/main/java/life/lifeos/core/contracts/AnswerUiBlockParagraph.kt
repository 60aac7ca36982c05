/*
 * Paragraph block of answer UI holding one "text" field, which decoding requires.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AnswerUiBlockParagraph(
    @SerialName("text")
    val text: String,
) : AnswerUiBlock
