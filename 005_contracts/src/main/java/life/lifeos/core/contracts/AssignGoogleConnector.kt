/*
 * Carries the offer and room ids needed to assign a Google connector, both required, with the
 * scope set encoded by ConnectorScopeSetSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AssignGoogleConnector(
    @SerialName("offerId")
    val offerId: String,
    @SerialName("roomId")
    val roomId: String,
    @SerialName("scopeSet")
    @Serializable(with = ConnectorScopeSetSerializer::class)
    val scopeSet: ConnectorScopeSet,
)
