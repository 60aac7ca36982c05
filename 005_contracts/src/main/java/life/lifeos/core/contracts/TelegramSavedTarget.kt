/*
 * Account-and-peer pair serialized with JSON keys pinned by SerialName, so renaming the properties
 * keeps the wire format.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramSavedTarget(
    @SerialName("accountId")
    val accountId: String,
    @SerialName("peer")
    val peer: String,
)
