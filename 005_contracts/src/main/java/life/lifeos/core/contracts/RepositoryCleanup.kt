/*
 * Holds a serializable record of a repository cleanup for one account, binding each property to a
 * fixed serial name and routing its three state fields through their own custom serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only reasonCode and trustExpiresAt have defaults, so input that lacks those keys still decodes
 * to null; a missing key for any other property fails decoding. trustExpiresAt stays a plain
 * string and is not parsed here.
 */
@Serializable
public data class RepositoryCleanup(
    @SerialName("accountGeneration")
    val accountGeneration: Long,
    @SerialName("accountId")
    val accountId: String,
    @SerialName("complete")
    val complete: Boolean,
    @SerialName("id")
    val id: String,
    @SerialName("providerState")
    @Serializable(with = RepositoryCleanupProviderStateSerializer::class)
    val providerState: RepositoryCleanupProviderState,
    @SerialName("reasonCode")
    val reasonCode: String? = null,
    @SerialName("signerState")
    @Serializable(with = RepositoryCleanupSignerStateSerializer::class)
    val signerState: RepositoryCleanupSignerState,
    @SerialName("tenantState")
    @Serializable(with = RepositoryCleanupTenantStateSerializer::class)
    val tenantState: RepositoryCleanupTenantState,
    @SerialName("trustExpiresAt")
    val trustExpiresAt: String? = null
)
