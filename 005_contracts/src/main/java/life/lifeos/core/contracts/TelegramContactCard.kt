/*
 * Serializable card pairing a name and phone with an optional peer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class TelegramContactCard(
    val name: String,
    @EncodeDefault val peer: String? = null,
    val phone: String,
)
