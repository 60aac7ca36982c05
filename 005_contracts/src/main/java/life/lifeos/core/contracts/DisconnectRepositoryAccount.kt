/*
 * Serializable request for disconnecting a repository account, with an expected generation and a
 * providerRevoke flag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class DisconnectRepositoryAccount(val clientRequestId: String, val expectedGeneration: Long, val providerRevoke: Boolean)
