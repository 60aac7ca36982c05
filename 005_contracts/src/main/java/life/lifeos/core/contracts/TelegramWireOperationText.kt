/*
 * Serializable text operation holding required text and optional nested button lists; when buttons
 * are missing from the input, they default to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramWireOperationText(
    @SerialName("buttons")
    val buttons: List<List<TelegramWireButton>>? = null,
    @SerialName("text")
    val text: TelegramWireText,
) : TelegramWireOperation
