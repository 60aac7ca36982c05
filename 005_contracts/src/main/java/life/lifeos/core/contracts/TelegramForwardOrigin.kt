/*
 * Holds a forwarded message's source as kotlinx-serializable data, with an optional nested origin
 * that defaults to null when absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class TelegramForwardOrigin(
    val name: String,
    val origin: TelegramForwardOriginOrigin? = null,
    val sentAt: String,
)
