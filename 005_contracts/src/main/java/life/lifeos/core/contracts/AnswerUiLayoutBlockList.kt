/*
 * Serializable list block for AnswerUiLayoutBlock, carrying its entries as plain strings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing "ordered" key decodes to null.
 */
@Serializable
public data class AnswerUiLayoutBlockList(
    @SerialName("items")
    val items: List<String>,
    @SerialName("ordered")
    val ordered: Boolean? = null,
) : AnswerUiLayoutBlock
