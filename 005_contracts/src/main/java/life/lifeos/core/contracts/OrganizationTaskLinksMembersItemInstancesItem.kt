/*
 * Describes one instance linked to a member: its instance id, its link state, and an optional
 * account name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes accountName appear in output even when it is null; instanceId and state have
 * no defaults, so they are required when decoding.
 */
@Serializable
public data class OrganizationTaskLinksMembersItemInstancesItem(
    @SerialName("accountName")
    @EncodeDefault
    val accountName: String? = null,
    @SerialName("instanceId")
    val instanceId: String,
    @SerialName("state")
    @Serializable(with = OrganizationTaskLinkStateSerializer::class)
    val state: OrganizationTaskLinkState,
)
