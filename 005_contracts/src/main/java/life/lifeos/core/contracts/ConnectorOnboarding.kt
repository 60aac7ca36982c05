/*
 * Holds a connector's onboarding order and scope set; the scope set is read and written by
 * ConnectorScopeSetSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class ConnectorOnboarding(
    @SerialName("order") val order: Double,
    @SerialName("scopeSet") @Serializable(with = ConnectorScopeSetSerializer::class) val scopeSet: ConnectorScopeSet,
)
