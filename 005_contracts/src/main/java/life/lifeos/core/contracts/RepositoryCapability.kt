/*
 * Records whether one repository operation is available, pairing local-policy and upstream
 * permission evidence with endpoint support, a state and an optional reason code; operation, state
 * and both evidence fields go through dedicated serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryCapability(
    @SerialName("checkedAt")
    val checkedAt: String,
    @SerialName("endpointSupported")
    val endpointSupported: Boolean,
    @SerialName("localPolicy")
    @Serializable(with = RepositoryPermissionEvidenceSerializer::class)
    val localPolicy: RepositoryPermissionEvidence,
    @SerialName("operation")
    @Serializable(with = RepositoryOperationSerializer::class)
    val operation: RepositoryOperation,
    @SerialName("reasonCode")
    @EncodeDefault
    val reasonCode: String? = null,
    @SerialName("state")
    @Serializable(with = RepositoryCapabilityStateSerializer::class)
    val state: RepositoryCapabilityState,
    @SerialName("upstreamPermissions")
    @Serializable(with = RepositoryPermissionEvidenceSerializer::class)
    val upstreamPermissions: RepositoryPermissionEvidence,
)
