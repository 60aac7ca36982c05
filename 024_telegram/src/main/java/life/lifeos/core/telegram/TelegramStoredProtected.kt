/*
 * Holds a serializable list of peer strings, visible only inside this module.
 */
package life.lifeos.core.telegram

import kotlinx.serialization.Serializable

@Serializable
internal data class TelegramStoredProtected(
    val peers: List<String>,
)
