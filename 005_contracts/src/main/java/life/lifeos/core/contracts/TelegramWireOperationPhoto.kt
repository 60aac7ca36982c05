/*
 * Payload for a photo operation: a required file, with an optional caption and rows of buttons.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramWireOperationPhoto(
    @SerialName("buttons")
    val buttons: List<List<TelegramWireButton>>? = null,
    @SerialName("caption")
    @EncodeDefault
    val caption: TelegramWireText? = null,
    @SerialName("file")
    val file: TelegramWireFile,
) : TelegramWireOperation
