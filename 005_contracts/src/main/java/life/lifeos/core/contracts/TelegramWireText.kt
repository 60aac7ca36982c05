/*
 * Holds a text string with its list of TelegramWireEntity items, serialized by kotlinx under the
 * keys "entities" and "text".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class TelegramWireText(
    @SerialName("entities")
    val entities: List<TelegramWireEntity>,
    @SerialName("text")
    val text: String,
)
