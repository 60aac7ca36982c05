/*
 * The unconfirmed mailbox variant, carrying one string under the JSON key "code".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TenantDecommissionMailboxUnconfirmed(@SerialName("code") val code: String) : TenantDecommissionMailbox
