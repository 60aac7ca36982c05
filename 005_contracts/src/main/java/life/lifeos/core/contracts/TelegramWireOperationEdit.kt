/*
 * Serializable edit operation naming a message id, replacement text and optional nested button
 * lists.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Buttons defaults to null, so input without that key still decodes.
 */
@Serializable
data class TelegramWireOperationEdit(@SerialName("buttons") val buttons: List<List<TelegramWireButton>>? = null,
@SerialName("messageId") val messageId: Double,
@SerialName("text") val text: TelegramWireText) : TelegramWireOperation {

}
