/*
 * Serializable mailbox assignment request carrying an optional fromPrimary flag, offer id and room
 * id, plus a custom-serialized scope set.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only scopeSet must be present when decoding; the three nullable fields fall back to null when
 * absent.
 */
@Serializable
data class AssignMailbox(
    @SerialName("fromPrimary")
    val fromPrimary: Boolean? = null,
    @SerialName("offerId")
    val offerId: String? = null,
    @SerialName("roomId")
    val roomId: String? = null,
    @SerialName("scopeSet")
    @Serializable(with = ConnectorScopeSetSerializer::class)
    val scopeSet: ConnectorScopeSet,
)
