/*
 * Heading block of answer UI: "text" must be present when decoding, while a missing "level" key
 * becomes null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AnswerUiBlockHeading(
    @SerialName("level")
    val level: Double? = null,
    @SerialName("text")
    val text: String,
) : AnswerUiBlock
