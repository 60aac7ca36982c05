/*
 * List block of answer UI strings: "items" must be present when decoding, while a missing
 * "ordered" key becomes null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AnswerUiBlockList(
    @SerialName("items")
    val items: List<String>,
    @SerialName("ordered")
    val ordered: Boolean? = null,
) : AnswerUiBlock
