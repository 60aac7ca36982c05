/*
 * Serializable operation carrying a label string and text, each mapped to a fixed serial name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramWireOperationLocationRequest(@SerialName("label") val label: String,
@SerialName("text") val text: TelegramWireText) : TelegramWireOperation {

}
