/*
 * Holds the serializable record of one tenant decommission: state, step facts, retained items,
 * provider access, and an optional mailbox, failure, operation id and timestamps. The nullable
 * fields carry @EncodeDefault, so they are written as null rather than omitted. Mailbox and state
 * are encoded through custom serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fields without defaults (providerAccess, retained, revision, state, steps, tenantId) must be
 * present when decoding, or decoding fails. The timestamps are plain strings, so nothing here
 * checks their format.
 */
@Serializable
data class TenantDecommission(
    @SerialName("failure")
    @EncodeDefault
    val failure: TenantDecommissionFailure? = null,
    @SerialName("mailbox")
    @EncodeDefault
    @Serializable(with = TenantDecommissionMailboxSerializer::class)
    val mailbox: TenantDecommissionMailbox? = null,
    @SerialName("operationId")
    @EncodeDefault
    val operationId: String? = null,
    @SerialName("providerAccess")
    val providerAccess: TenantDecommissionProviderAccess,
    @SerialName("requestedAt")
    @EncodeDefault
    val requestedAt: String? = null,
    @SerialName("retained")
    val retained: List<String>,
    @SerialName("retiredAt")
    @EncodeDefault
    val retiredAt: String? = null,
    @SerialName("revision")
    val revision: String,
    @SerialName("state")
    @Serializable(with = TenantDecommissionStateSerializer::class)
    val state: TenantDecommissionState,
    @SerialName("steps")
    val steps: List<TenantDecommissionStepFact>,
    @SerialName("tenantId")
    val tenantId: String,
)
