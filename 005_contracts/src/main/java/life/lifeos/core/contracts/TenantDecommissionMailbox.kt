/*
 * Models a decommission mailbox's state as a closed union: confirmed, unconfirmed, or Unknown,
 * which keeps unrecognised JSON.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = TenantDecommissionMailboxSerializer::class)
sealed interface TenantDecommissionMailbox {
    data object Confirmed : TenantDecommissionMailbox

    data class Unknown(
        val raw: JsonElement,
    ) : TenantDecommissionMailbox
}
