/*
 * Serializable receipt pairing a room id with its managementOwnerTenantId.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Explicit serial names keep the wire keys fixed even if the properties are renamed.
 */
@Serializable
public data class GroupOwnershipTransferReceipt(
    @SerialName("managementOwnerTenantId")
    public val managementOwnerTenantId: String,
    @SerialName("roomId")
    public val roomId: String,
)
