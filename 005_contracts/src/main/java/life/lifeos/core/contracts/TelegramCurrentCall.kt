/*
 * Serializable wrapper for an optional call; @EncodeDefault writes the "call" key even when it is
 * null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramCurrentCall(
    @SerialName("call")
    @EncodeDefault
    val call: TelegramCall? = null,
)
