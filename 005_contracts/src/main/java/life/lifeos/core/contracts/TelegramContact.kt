/*
 * Serializable contact record with two flags, a name, a peer and optional extras.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class TelegramContact(
    val listed: Boolean,
    val mutual: Boolean,
    val name: String,
    val peer: String,
    @EncodeDefault val photo: TelegramMediaRef? = null,
    @EncodeDefault val username: String? = null,
)
