/*
 * Reports provider access for a decommission as an overall state plus a list of unconfirmed
 * entries kept as plain strings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TenantDecommissionProviderAccess(
    @SerialName("state")
    val state: TenantDecommissionProviderAccessState,
    @SerialName("unconfirmed")
    val unconfirmed: List<String>,
)
